/*
 * Immutable value object describing one managed network device together with its owner, zone,
 * schedule, credentials, connections, history, backups, tags and push presets. Lombok's @Value
 * makes every field private and final and generates getters, equals, hashCode and toString, while
 * @Builder supplies the DeviceBuilder used to construct instances. The FIELD_ constants give the
 * property names as strings, and toBuilder lets callers derive a modified copy without mutating
 * the original.
 */
package software.pritanor.dravevan.persistence.spi.device;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.Value;

import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceJobStatus;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.backup.Backup;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsage;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnection;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJob;
import software.pritanor.dravevan.persistence.spi.job.push.PushPreset;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;
import software.pritanor.dravevan.persistence.spi.system.Group;
import software.pritanor.dravevan.persistence.spi.tag.Tag;
import software.pritanor.dravevan.persistence.spi.zone.Zone;

/**
 * Device object
 *
 * <p>
 * Device has builder.
 * Device has equals and hashcode.
 */
@Value
@Builder(toBuilder = true)
public class Device {

    /**
     * There are 29 constants, one for each instance field, and each holds that field's exact name.
     * Renaming a field therefore needs the matching constant changed too, or any lookup by that
     * string stops matching the property.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_REMOTE_UUID = "remoteUuid";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_TRACK_DEFAULT_SCHEDULE = "trackDefaultSchedule";
    public static final String FIELD_VENDOR = "vendor";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_MODEL = "model";
    public static final String FIELD_DEVICE_STATE = "deviceState";
    public static final String FIELD_HAS_ENABLE_MODE = "hasEnableMode";
    public static final String FIELD_HAS_CONFIGURE_MODE = "hasConfigureMode";
    public static final String FIELD_MANAGED = "managed";
    public static final String FIELD_LAST_JOB_STATUS = "lastJobStatus";
    public static final String FIELD_ZONE_NUMBER = "zoneNumber";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_OWNER = "owner";
    public static final String FIELD_ZONE = "zone";
    public static final String FIELD_SCHEDULE = "schedule";
    public static final String FIELD_BOUND_DEVICE_CREDENTIAL = "boundDeviceCredential";
    public static final String FIELD_BOUND_ENABLE_PASSWORD = "boundEnablePassword";
    public static final String FIELD_BOUND_CONFIGURE_PASSWORD = "boundConfigurePassword";
    public static final String FIELD_DEVICE_CONNECTIONS = "deviceConnections";
    public static final String FIELD_CREDENTIAL_USAGES = "credentialUsages";
    public static final String FIELD_HISTORY_JOBS = "historyJobs";
    public static final String FIELD_BACKUPS = "backups";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_PUSH_PRESETS = "pushPresets";

    /**
     * The id and createTime are boxed Longs, so a builder that never sets them leaves them null
     * rather than zero.
     */
    private final Long id;
    private final Long createTime;

    private final String uuid;
    private final String remoteUuid;

    private final String address;
    private final String description;

    /**
     * The boxed Boolean allows null as a third state beside true and false. The primitive flags
     * below instead become false when the builder omits them.
     */
    private final Boolean trackDefaultSchedule;

    private final DeviceVendor vendor;
    private final DeviceType type;
    private final String model;
    private final DeviceState deviceState;

    /**
     * These three primitives cannot be null. A Device built without calling hasEnableMode,
     * hasConfigureMode or managed reports false for each.
     */
    private final boolean hasEnableMode;
    private final boolean hasConfigureMode;

    private final boolean managed;

    private final DeviceJobStatus lastJobStatus;

    private final String zoneNumber;

    private final Group group;
    private final SystemAccount owner;
    private final Zone zone;
    private final Schedule schedule;

    private final DeviceCredential boundDeviceCredential;
    private final CliModeChangePassword boundEnablePassword;
    private final CliModeChangePassword boundConfigurePassword;

    private final List<DeviceConnection> deviceConnections;

    private final Set<DeviceCredentialUsage> credentialUsages;
    private final Collection<DeviceHistoryJob> historyJobs;

    private final List<Backup> backups;
    private final Set<Tag> tags;

    private final Set<PushPreset> pushPresets;

    /**
     * Returns new builder for device
     *
     * @return new builder for device
     */
    public static DeviceBuilder builder() {
        // Because this method is declared explicitly, Lombok does not generate its own. The result
        // is an empty builder, so every field starts at null or false until set.
        return new DeviceBuilder();
    }

    /**
     * Returns new builder based on existing device object
     *
     * @return new builder configured by chained method
     */
    public DeviceBuilder toBuilder() {
        // The fields are copied by hand, all 29 in declaration order, so a field added to the
        // class must also be added to this chain. Otherwise toBuilder().build() would quietly
        // reset it to null or false. The collection fields are passed as the same references, so
        // the derived device and this one share those collection instances.
        return new DeviceBuilder()
                .id(this.id)
                .createTime(this.createTime)
                .uuid(this.uuid)
                .remoteUuid(this.remoteUuid)
                .address(this.address)
                .description(this.description)
                .trackDefaultSchedule(this.trackDefaultSchedule)
                .vendor(this.vendor)
                .type(this.type)
                .model(this.model)
                .deviceState(this.deviceState)
                .hasEnableMode(this.hasEnableMode)
                .hasConfigureMode(this.hasConfigureMode)
                .managed(this.managed)
                .lastJobStatus(this.lastJobStatus)
                .zoneNumber(this.zoneNumber)
                .group(this.group)
                .owner(this.owner)
                .zone(this.zone)
                .schedule(this.schedule)
                .boundDeviceCredential(this.boundDeviceCredential)
                .boundEnablePassword(this.boundEnablePassword)
                .boundConfigurePassword(this.boundConfigurePassword)
                .deviceConnections(this.deviceConnections)
                .credentialUsages(this.credentialUsages)
                .historyJobs(this.historyJobs)
                .backups(this.backups)
                .tags(this.tags)
                .pushPresets(this.pushPresets);
    }
}
