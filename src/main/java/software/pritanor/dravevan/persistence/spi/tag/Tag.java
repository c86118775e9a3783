/*
 * An immutable tag record that links devices, zones, push presets and accounts, with stored counts
 * and a connector config group. Lombok makes every field private and final and adds getters,
 * equals, hashCode and toString. A builder is used for creation, and toBuilder for altered copies.
 * Each FIELD_ constant's value equals one field's name, so renaming a field means updating its
 * constant too.
 */
package software.pritanor.dravevan.persistence.spi.tag;

import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

import software.pritanor.dravevan.persistence.spi.account.account_to_tag.SystemAccountToTag;
import software.pritanor.dravevan.persistence.spi.connector.ConnectorConfigGroup;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.job.push.PushPreset;
import software.pritanor.dravevan.persistence.spi.zone.Zone;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Data
@Builder(toBuilder = true)
public final class Tag {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_STRIP_SENSITIVE_DATA_POLICY = "stripSensitiveDataPolicy";
    public static final String FIELD_CONNECTOR_CONFIG_GROUP = "connectorConfigGroup";
    public static final String FIELD_DEVICES = "devices";
    public static final String FIELD_ZONES = "zones";
    public static final String FIELD_PUSH_PRESETS = "pushPresets";
    public static final String FIELD_ACCOUNTS = "accounts";
    public static final String FIELD_DIRECTLY_TAGGED_DEVICES_COUNT = "directlyTaggedDevicesCount";
    public static final String FIELD_BY_ZONE_TAGGED_DEVICES_COUNT = "byZoneTaggedDevicesCount";
    public static final String FIELD_ACCOUNTS_COUNT = "accountsCount";
    public static final String FIELD_PUSH_PRESET_COUNT = "pushPresetsCount";
    public static final String FIELD_SOURCE = "source";

    Long id;

    Long createTime;

    String uuid;

    String name;

    BackupStrippingPolicy stripSensitiveDataPolicy;

    ConnectorConfigGroup connectorConfigGroup;

    Set<Device> devices;

    Set<Zone> zones;

    Set<PushPreset> pushPresets;

    Set<SystemAccountToTag> accounts;

    /**
     * These counts are separate fields, and nothing in this class keeps them in step with the
     * sizes of the sets above.
     */
    Integer directlyTaggedDevicesCount;

    Integer byZoneTaggedDevicesCount;

    Integer accountsCount;

    Integer pushPresetsCount;

    String source;
}
