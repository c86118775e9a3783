/*
 * Holds one schedule as an immutable value: Lombok's @Builder creates instances and @Data adds
 * getters, equals, hashCode and toString, with no setters because every field is final. Each
 * FIELD_ constant holds the exact name of one field, so code can refer to a property by string.
 */
package software.pritanor.dravevan.persistence.spi.schedule;

import java.util.Set;

import lombok.Builder;
import lombok.Data;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.system.Group;

/**
 * Persistence layer representation of a schedule.
 */
@Builder
@Data
public final class Schedule {

    /**
     * Each value must stay equal to its field's name, so renaming a field means updating its
     * constant too.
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

    private final Long id;
    private final Long createTime;
    private final String cronExpression;
    private final Boolean isDefault;
    private final String name;
    /**
     * These counters are primitive int, so the builder leaves an unset one at 0, while unset Long,
     * Boolean and object fields stay null.
     */
    private final int usedOnDevices;
    private final int usedOnImporters;
    private final int usedOnNetworkScans;
    private final int usedOnConfigPush;
    private final Group group;
    private final Set<Device> devices;

}
