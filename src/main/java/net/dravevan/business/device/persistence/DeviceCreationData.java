package net.dravevan.business.device.persistence;

import lombok.Builder;
import lombok.Data;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

/**
 * Data container class for the stored entities that new devices are attached to. The account is
 * null when the request names none.
 */
@Data
@Builder
public final class DeviceCreationData {

    // @formatter:off
    private final GroupEntity         group;
    private final ZoneEntity          zone;
    private final ScheduleEntity      schedule;
    private final SystemAccountEntity account;
    // @formatter:on

}
