/*
 * Implements the output group mapping by copying id, create time, name, output, error and devices
 * count field by field. The entity is built through setters and the model through its builder. The
 * raw output bytes are duplicated with Arrays.copyOf in both directions, so the model and the
 * entity never share one array.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push;

import java.util.Arrays;

import net.dravevan.data.schema.job.push.PushOutputGroupEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.job.push.PushOutputGroup;

@Component
public class PushOutputGroupMapperImpl implements PushOutputGroupMapper {

    @Override
    public PushOutputGroupEntity toEntity(PushOutputGroup model) {
        if ( model == null ) {
            return null;
        }

        PushOutputGroupEntity pushOutputGroupEntity = new PushOutputGroupEntity();

        pushOutputGroupEntity.setId( model.getId() );
        pushOutputGroupEntity.setCreateTime( model.getCreateTime() );
        pushOutputGroupEntity.setName( model.getName() );
        // A null output is skipped rather than copied, so the entity keeps whatever default it
        // has. An array of length 0 is copied as a new empty array.
        byte[] output = model.getOutput();
        if ( output != null ) {
            pushOutputGroupEntity.setOutput( Arrays.copyOf( output, output.length ) );
        }
        pushOutputGroupEntity.setError( model.getError() );
        pushOutputGroupEntity.setDevicesCount( model.getDevicesCount() );

        return pushOutputGroupEntity;
    }

    @Override
    public PushOutputGroup toModel(PushOutputGroupEntity entity) {
        if ( entity == null ) {
            return null;
        }

        // The builder never receives the preset or device links, which matches the properties
        // ignored in the interface.
        PushOutputGroup.PushOutputGroupBuilder pushOutputGroup = PushOutputGroup.builder();

        pushOutputGroup.id( entity.getId() );
        pushOutputGroup.createTime( entity.getCreateTime() );
        pushOutputGroup.name( entity.getName() );
        // The same defensive copy as in toEntity, so later changes to the entity's array do not
        // show through in the model.
        byte[] output = entity.getOutput();
        if ( output != null ) {
            pushOutputGroup.output( Arrays.copyOf( output, output.length ) );
        }
        pushOutputGroup.error( entity.getError() );
        pushOutputGroup.devicesCount( entity.getDevicesCount() );

        return pushOutputGroup.build();
    }
}
