/*
 * Implements ScheduleMapper as a Spring component by copying the nine scalar schedule properties
 * field by field in each direction. Group and devices are never touched, matching the interface's
 * ignore rules. Entities built here therefore hold only what their constructor sets for those
 * relations, and models get the builder's defaults. Null input returns null from both methods.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.schedule;

import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.schedule.Schedule;

@Component
public class ScheduleMapperImpl implements ScheduleMapper {

    @Override
    public ScheduleEntity toEntity(Schedule model) {
        if ( model == null ) {
            return null;
        }

        ScheduleEntity scheduleEntity = new ScheduleEntity();

        scheduleEntity.setId( model.getId() );
        scheduleEntity.setCreateTime( model.getCreateTime() );
        scheduleEntity.setCronExpression( model.getCronExpression() );
        // isDefault and the usedOn values are copied as returned. There is no null check here like
        // the one the notification mappers apply to enabled.
        scheduleEntity.setIsDefault( model.getIsDefault() );
        scheduleEntity.setName( model.getName() );
        scheduleEntity.setUsedOnDevices( model.getUsedOnDevices() );
        scheduleEntity.setUsedOnImporters( model.getUsedOnImporters() );
        scheduleEntity.setUsedOnNetworkScans( model.getUsedOnNetworkScans() );
        scheduleEntity.setUsedOnConfigPush( model.getUsedOnConfigPush() );

        return scheduleEntity;
    }

    @Override
    public Schedule toModel(ScheduleEntity scheduleEntity) {
        if ( scheduleEntity == null ) {
            return null;
        }

        Schedule.ScheduleBuilder schedule = Schedule.builder();

        schedule.id( scheduleEntity.getId() );
        schedule.createTime( scheduleEntity.getCreateTime() );
        schedule.cronExpression( scheduleEntity.getCronExpression() );
        schedule.isDefault( scheduleEntity.getIsDefault() );
        schedule.name( scheduleEntity.getName() );
        schedule.usedOnDevices( scheduleEntity.getUsedOnDevices() );
        schedule.usedOnImporters( scheduleEntity.getUsedOnImporters() );
        schedule.usedOnNetworkScans( scheduleEntity.getUsedOnNetworkScans() );
        schedule.usedOnConfigPush( scheduleEntity.getUsedOnConfigPush() );

        return schedule.build();
    }
}
