/*
 * Implements the job mapper's two conversions as a Spring component. Each method returns null for
 * null input, copies the scalar fields, and then calls the interface's default device hook.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.history_job;

import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJob;

/**
 * Mapper implementation for {@link DeviceHistoryJob}.
 */
@Component
public class DeviceHistoryJobMapperImpl implements DeviceHistoryJobMapper {

    @Override
    public DeviceHistoryJobEntity toEntity(DeviceHistoryJob model) {
        if ( model == null ) {
            return null;
        }

        DeviceHistoryJobEntity deviceHistoryJobEntity = new DeviceHistoryJobEntity();

        deviceHistoryJobEntity.setId( model.getId() );
        deviceHistoryJobEntity.setCreateTime( model.getCreateTime() );
        deviceHistoryJobEntity.setJobType( model.getJobType() );
        deviceHistoryJobEntity.setInfo( model.getInfo() );
        deviceHistoryJobEntity.setErrorLog( model.getErrorLog() );
        deviceHistoryJobEntity.setSuccessful( model.isSuccessful() );

        // Called after the scalar copy so the device hook works on a fully populated entity. Group
        // is never set here.
        toEntityDevice( model, deviceHistoryJobEntity );

        return deviceHistoryJobEntity;
    }

    @Override
    public DeviceHistoryJob toModel(DeviceHistoryJobEntity entity) {
        if ( entity == null ) {
            return null;
        }

        DeviceHistoryJob.DeviceHistoryJobBuilder deviceHistoryJob = DeviceHistoryJob.builder();

        deviceHistoryJob.id( entity.getId() );
        deviceHistoryJob.createTime( entity.getCreateTime() );
        deviceHistoryJob.jobType( entity.getJobType() );
        deviceHistoryJob.info( entity.getInfo() );
        deviceHistoryJob.errorLog( entity.getErrorLog() );
        deviceHistoryJob.successful( entity.isSuccessful() );

        // Must run before build() below. The hook writes the device into the builder, and anything
        // set after build() would not reach the returned model.
        toModelDevice( deviceHistoryJob, entity );

        return deviceHistoryJob.build();
    }
}
