package software.pritanor.dravevan.persistence.spi.job.push;

import java.util.Set;

import lombok.Value;

import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;
import software.pritanor.dravevan.persistence.spi.system.Group;
import software.pritanor.dravevan.persistence.spi.tag.Tag;

/**
 * Persistence layer representation of a push preset: the commands to push and the devices and
 * tags they are pushed to.
 */
@Value
public class PushPreset {

    Long id;
    Long createTime;
    String uuid;
    Long startTime;
    Long finishTime;
    boolean regular;
    String name;
    String description;
    boolean requireEnableMode;
    boolean requireConfigureMode;
    Long lastTimeExecution;
    Boolean trackDefaultSchedule;
    String commands;
    Group group;
    PushAdvancedSettings pushAdvancedSettings;
    Schedule schedule;
    Set<PushOutputGroup> outputGroups;
    Set<Device> deviceTargets;
    Set<Tag> tagTargets;
}
