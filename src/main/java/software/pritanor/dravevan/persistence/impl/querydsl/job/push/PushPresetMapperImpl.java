/*
 * Implements the preset mapping by copying thirteen scalar fields in each direction. Toward the
 * entity it uses setters on a new PushPresetEntity, and toward the model it fills locals and
 * passes them to the PushPreset constructor. No association is touched: toEntity never sets group,
 * settings, schedule, output groups or targets, and toModel passes null for each. Both methods
 * hold no state and return null for null input.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push;

import java.util.Set;

import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.job.push.PushAdvancedSettings;
import software.pritanor.dravevan.persistence.spi.job.push.PushOutputGroup;
import software.pritanor.dravevan.persistence.spi.job.push.PushPreset;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;
import software.pritanor.dravevan.persistence.spi.system.Group;
import software.pritanor.dravevan.persistence.spi.tag.Tag;

@Component
public class PushPresetMapperImpl implements PushPresetMapper {

    @Override
    public PushPresetEntity toEntity(PushPreset model) {
        if ( model == null ) {
            return null;
        }

        PushPresetEntity pushPresetEntity = new PushPresetEntity();

        pushPresetEntity.setId( model.getId() );
        pushPresetEntity.setCreateTime( model.getCreateTime() );
        pushPresetEntity.setUuid( model.getUuid() );
        pushPresetEntity.setStartTime( model.getStartTime() );
        pushPresetEntity.setFinishTime( model.getFinishTime() );
        // regular and the two require flags come through is-getters as primitive booleans, so they
        // always have a value.
        pushPresetEntity.setRegular( model.isRegular() );
        pushPresetEntity.setName( model.getName() );
        pushPresetEntity.setDescription( model.getDescription() );
        pushPresetEntity.setRequireEnableMode( model.isRequireEnableMode() );
        pushPresetEntity.setRequireConfigureMode( model.isRequireConfigureMode() );
        pushPresetEntity.setLastTimeExecution( model.getLastTimeExecution() );
        // trackDefaultSchedule is a boxed Boolean, so null passes through to the entity unchanged
        // instead of becoming false.
        pushPresetEntity.setTrackDefaultSchedule( model.getTrackDefaultSchedule() );
        // The commands are copied as a single String, with no parsing or splitting here.
        pushPresetEntity.setCommands( model.getCommands() );

        return pushPresetEntity;
    }

    @Override
    public PushPreset toModel(PushPresetEntity entity) {
        if ( entity == null ) {
            return null;
        }

        // The scalar locals are declared first, filled from the entity below, then handed to the
        // constructor in one call.
        Long id = null;
        Long createTime = null;
        String uuid = null;
        Long startTime = null;
        Long finishTime = null;
        boolean regular = false;
        String name = null;
        String description = null;
        boolean requireEnableMode = false;
        boolean requireConfigureMode = false;
        Long lastTimeExecution = null;
        // This stays a boxed Boolean so that a null from the entity survives into the model. The
        // primitive flags above start at false only until they are overwritten.
        Boolean trackDefaultSchedule = null;
        String commands = null;

        id = entity.getId();
        createTime = entity.getCreateTime();
        uuid = entity.getUuid();
        startTime = entity.getStartTime();
        finishTime = entity.getFinishTime();
        regular = entity.isRegular();
        name = entity.getName();
        description = entity.getDescription();
        requireEnableMode = entity.isRequireEnableMode();
        requireConfigureMode = entity.isRequireConfigureMode();
        lastTimeExecution = entity.getLastTimeExecution();
        trackDefaultSchedule = entity.getTrackDefaultSchedule();
        commands = entity.getCommands();

        // Associations are set to null rather than mapped. For example, a preset entity with three
        // device targets still yields a model whose deviceTargets is null, not an empty set.
        Group group = null;
        PushAdvancedSettings pushAdvancedSettings = null;
        Schedule schedule = null;
        Set<PushOutputGroup> outputGroups = null;
        Set<Device> deviceTargets = null;
        Set<Tag> tagTargets = null;

        // Argument order must match PushPreset's nineteen-parameter constructor. Several
        // neighbouring parameters share the type Long or String, such as startTime and finishTime,
        // so a swapped pair would still compile.
        PushPreset pushPreset = new PushPreset( id, createTime, uuid, startTime, finishTime, regular, name, description, requireEnableMode, requireConfigureMode, lastTimeExecution, trackDefaultSchedule, commands, group, pushAdvancedSettings, schedule, outputGroups, deviceTargets, tagTargets );

        return pushPreset;
    }
}
