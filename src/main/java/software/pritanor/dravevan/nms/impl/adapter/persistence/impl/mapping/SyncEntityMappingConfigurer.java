/*
 * Registers ModelMapper type maps that translate sync presets in both directions between the
 * domain models and the persistence entities. Nested settings, connection details and credentials
 * use plain property matching, while schedule and rule references go through custom converters.
 * Going to entities, IDs become bare ScheduleEntity and ZoneEntity objects, and going back to
 * models, those entities collapse to their IDs again. The entity-to-model preset map uses a
 * provider that builds the model with its builder and calls back into the same mapper for nested
 * parts, so configure must run on that mapper before any mapping.
 */
package software.pritanor.dravevan.nms.impl.adapter.persistence.impl.mapping;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.preset.NmsAdvancedSettings;
import net.dravevan.data.schema.job.sync.preset.NmsConnectionDetails;
import net.dravevan.data.schema.job.sync.preset.NmsCredentials;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.job.sync.preset.SyncRule;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;
import org.modelmapper.Provider;

import software.pritanor.dravevan.nms.spi.domain.NmsAdvancedSettingsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsConnectionDetailsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsCredentialsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;

/**
 * Configurer of {@link SyncPreset} entity mapping by {@link ModelMapper}
 */
public final class SyncEntityMappingConfigurer {

    /**
     * A null schedule ID maps to no schedule at all; otherwise a new ScheduleEntity holding only
     * the ID serves as a reference, so ID 7 becomes an entity whose only set field is id 7.
     */
    private static final Converter<Long, ScheduleEntity> SCHEDULE_ID_TO_ENTITY_CONVERTER = context ->
    {
        final Long scheduleId = context.getSource();
        if (scheduleId != null) {
            final ScheduleEntity schedule = new ScheduleEntity();
            schedule.setId(scheduleId);
            return schedule;
        } else {
            return null;
        }
    };

    /**
     * Collects into a LinkedHashSet so the rules keep the source set's iteration order.
     */
    private static final Converter<Set<SyncRuleModel>, Set<SyncRule>> SYNC_RULE_MODEL_TO_ENTITY_CONVERTER = context ->
            context.getSource().stream()
                    .map(SyncEntityMappingConfigurer::createAndInitializeSyncRule)
                    .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Reduces the rule's target zone to its ID, which dereferences toZone, so each rule needs a
     * target zone.
     */
    private static final Converter<SyncRule, SyncRuleModel> SYNC_RULE_TO_MODEL_CONVERTER = context ->
    {
        final SyncRule source = context.getSource();
        return SyncRuleModel.internalBuilder()
                .id(source.getId())
                .createTime(source.getCreateTime())
                .syncFrom(source.getSyncFrom())
                .toZoneId(source.getToZone().getId())
                .build();
    };

    /**
     * Configure {@link ModelMapper} with required mappings of {@link SyncPresetModel} and {@link SyncPreset} classes
     *
     * @param modelMapper {@link ModelMapper} to configure
     */
    public static void configure(@NonNull ModelMapper modelMapper) {
        // Calling this twice on one mapper fails, because createTypeMap rejects a source and
        // destination pair that already has a type map.
        configureModelToEntityMapping(modelMapper);
        configureEntityToModelMapping(modelMapper);
    }

    private static void configureModelToEntityMapping(@NonNull ModelMapper modelMapper) {
        modelMapper.createTypeMap(NmsConnectionDetailsModel.class, NmsConnectionDetails.class);
        modelMapper.createTypeMap(NmsAdvancedSettingsModel.class, NmsAdvancedSettings.class);
        modelMapper.createTypeMap(NmsCredentialsModel.class, NmsCredentials.class);

        modelMapper.createTypeMap(SyncPresetModel.class, SyncPreset.class)
                .addMappings(mapping -> mapping.using(SCHEDULE_ID_TO_ENTITY_CONVERTER)
                        .map(SyncPresetModel::getScheduleId, SyncPreset::setSchedule)
                )
                .addMappings(mapping -> mapping.using(SYNC_RULE_MODEL_TO_ENTITY_CONVERTER)
                        .map(SyncPresetModel::getSyncRules, SyncPreset::setSyncRules)
                );
    }

    private static void configureEntityToModelMapping(@NonNull ModelMapper modelMapper) {
        // The converter replaces the whole SyncRule mapping, and buildSyncPresetModel reaches it
        // through modelMapper.map for each rule.
        modelMapper.createTypeMap(SyncRule.class, SyncRuleModel.class).setConverter(SYNC_RULE_TO_MODEL_CONVERTER);
        modelMapper.createTypeMap(NmsConnectionDetails.class, NmsConnectionDetailsModel.class);
        modelMapper.createTypeMap(NmsAdvancedSettings.class, NmsAdvancedSettingsModel.class);
        modelMapper.createTypeMap(NmsCredentials.class, NmsCredentialsModel.class);

        // The provider supplies the destination object already filled in by buildSyncPresetModel.
        modelMapper.createTypeMap(SyncPreset.class, SyncPresetModel.class)
                .setProvider(request -> buildSyncPresetModel(modelMapper, request));
    }

    /**
     * Copies the scalar fields and wraps the target zone ID in a new ZoneEntity that carries
     * nothing else.
     */
    private static SyncRule createAndInitializeSyncRule(SyncRuleModel syncRuleModel) {
        SyncRule syncRule = new SyncRule();
        syncRule.setId(syncRuleModel.getId());
        syncRule.setCreateTime(syncRuleModel.getCreateTime());

        ZoneEntity zone = new ZoneEntity();
        zone.setId(syncRuleModel.getToZoneId());
        syncRule.setToZone(zone);

        syncRule.setSyncFrom(syncRuleModel.getSyncFrom());

        return syncRule;
    }

    private static SyncPresetModel buildSyncPresetModel(final @NonNull ModelMapper modelMapper, final Provider.ProvisionRequest<SyncPresetModel> request) {
        final SyncPreset source = (SyncPreset) request.getSource();
        final SyncPresetModel.SyncPresetModelBuilder syncPresetModelBuilder = SyncPresetModel.internalBuilder();

        // Advanced settings and connection details may be null on the entity, and in that case
        // they are left unset on the builder instead of being mapped.
        if (source.getAdvancedSettings() != null) {
            syncPresetModelBuilder.advancedSettings(modelMapper.map(source.getAdvancedSettings(), NmsAdvancedSettingsModel.class));
        }
        if (source.getConnectionDetails() != null) {
            syncPresetModelBuilder.connectionDetails(modelMapper.map(source.getConnectionDetails(), NmsConnectionDetailsModel.class));
        }
        // Credentials and sync rules are mapped without a null check, and the rules keep their
        // order through the LinkedHashSet. A missing schedule becomes a null scheduleId, the
        // inverse of the schedule converter.
        syncPresetModelBuilder
                .importerType(source.getImporterType())
                .credentials(modelMapper.map(source.getCredentials(), NmsCredentialsModel.class))
                .syncRules(source.getSyncRules()
                        .stream()
                        .map(syncRule -> modelMapper.map(syncRule, SyncRuleModel.class))
                        .collect(Collectors.toCollection(LinkedHashSet::new))
                )
                .id(source.getId())
                .createTime(source.getCreateTime())
                .version(source.getVersion())
                .lastSyncTime(source.getLastSyncTime())
                .scheduleId(source.getSchedule() == null ? null : source.getSchedule().getId())
                .trackDefaultSchedule(source.getTrackDefaultSchedule());

        return syncPresetModelBuilder.build();
    }

    /**
     * Private so the class cannot be instantiated; all use goes through configure.
     */
    private SyncEntityMappingConfigurer() {
    }
}
