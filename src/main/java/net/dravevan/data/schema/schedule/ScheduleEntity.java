/*
 * Maps one row of the schedule table: a cron expression, a name, a default flag, the owning group
 * and the devices that point back at it. The four usedOn counts are read-only subquery columns
 * that Hibernate works out when it loads the row. Each one counts the rows in another table whose
 * schedule_id matches this id, so a schedule named by three device rows loads with usedOnDevices
 * 3, and one with no such rows loads with 0. copy() builds a detached duplicate of the loaded
 * state.
 */
package net.dravevan.data.schema.schedule;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.GroupEntity;

import org.hibernate.annotations.Formula;

/**
 * Equality and hash code use only cronExpression. Two schedules with the same cron text but
 * different names or groups are therefore equal, and only one of them survives in a HashSet.
 */
@Data
@Entity
@Table(name = "schedule")
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "cronExpression", callSuper = false)
public class ScheduleEntity extends AbstractEntity implements Copyable {

    private static final long serialVersionUID = 2336580635803901167L;

    /**
     * Leaves group null, and group is mapped as non-optional, so it must be set before the entity
     * is persisted. isDefault keeps its FALSE initializer.
     */
    public ScheduleEntity(String cronExpression, String name) {
        this.cronExpression = cronExpression;
        this.name = name;
    }

    /**
     * Property names spelled as strings, one per mapped field below. If a field is renamed, its
     * constant must change with it.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_CRON_EXPRESSION = "cronExpression";
    public static final String FIELD_IS_DEFAULT = "isDefault";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_USED_ON_DEVICES = "usedOnDevices";
    public static final String FIELD_USED_ON_IMPORTERS = "usedOnImporters";
    public static final String FIELD_USED_ON_NETWORK_SCANS = "usedOnNetworkScans";
    public static final String FIELD_USED_ON_CONFIG_PUSH = "usedOnConfigPush";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_DEVICES = "devices";

    /**
     * Cron expression for the schedule
     */
    @Column(name = "cron_expression", nullable = false)
    private String cronExpression;

    /**
     * Is the Schedule default
     */
    @Column(name = "is_default", nullable = false)
    private Boolean isDefault = Boolean.FALSE;

    /**
     * Name of the Schedule
     */
    @Column(name = "name", nullable = false)
    private String name;

    /**
     * Count of devices with the schedule
     */
    @Formula(value = "(select count(*) from device d where d.schedule_id = id)")
    private int usedOnDevices;

    /**
     * Count of sync presets with the schedule
     */
    @Formula(value = "(select count(*) from sync_preset p where p.schedule_id = id)")
    private int usedOnImporters;

    /**
     * Count of network scans with the schedule
     */
    @Formula(value = "(select count(*) from network_scan_config n where n.schedule_id = id)")
    private int usedOnNetworkScans;
    /**
     * Count of config push with the schedule
     */
    @Formula(value = "(select count(*) from push_preset n where n.schedule_id = id)")
    private int usedOnConfigPush;

    /**
     * Group of the Schedule
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private GroupEntity group;

    /**
     * Devices using the schedule
     */
    @OneToMany(mappedBy = "schedule")
    private Set<DeviceEntity> devices;

    @Override
    public String toString() {
        // Lists only the scalar columns and the counts and leaves out group and devices. Printing
        // an entity therefore never touches its lazy associations.
        return new StringBuilder("Schedule{")
                .append("cronExpression='").append(cronExpression).append('\'')
                .append(", isDefault=").append(isDefault)
                .append(", usedOnDevices=").append(usedOnDevices)
                .append(", usedOnImporters=").append(usedOnImporters)
                .append(", usedOnNetworkScans=").append(usedOnNetworkScans)
                .append(", usedOnConfigPush=").append(usedOnConfigPush)
                .append(", name='").append(name).append('\'')
                .append(", id=").append(id)
                .append(", createTime=").append(createTime)
                .append('}')
                .toString();
    }

    @Override
    public ScheduleEntity copy() {
        // Copies field by field. The group reference is shared rather than duplicated, and devices
        // is not carried over, so the copy's devices stays null.
        ScheduleEntity schedule = new ScheduleEntity(cronExpression, name);
        schedule.setId(id);
        schedule.setCreateTime(createTime);
        schedule.setGroup(group);
        schedule.setIsDefault(isDefault);
        schedule.setUsedOnDevices(usedOnDevices);
        schedule.setUsedOnImporters(usedOnImporters);
        schedule.setUsedOnNetworkScans(usedOnNetworkScans);
        schedule.setUsedOnConfigPush(usedOnConfigPush);
        return schedule;
    }
}
