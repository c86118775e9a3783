/*
 * Mutable holder for one device's summary values, with Lombok generating getters, setters, a
 * public no-argument constructor, and equality based only on uuid. The static factory builds an
 * instance carrying just a uuid, which is enough to compare equal to a fully populated instance
 * with the same uuid.
 */
package net.dravevan.data.repository.device;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceJobStatus;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Since equals and hashCode read only uuid, changing uuid after adding an instance to a hash-based
 * collection makes it unfindable there; two instances with null uuids compare equal.
 */
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PUBLIC)
@EqualsAndHashCode(of = {"uuid"})
public final class DeviceProjection {

    private Long id;
    private Long createTime;
    private String uuid;
    private String address;
    private String description;
    private DeviceVendor vendor;
    private DeviceType type;
    private String model;
    private String zoneNumber;
    private DeviceJobStatus lastJobStatus;
    private Boolean managed;
    private Boolean tagged;
    private Boolean hasDynamicBackupFilters;
    private Boolean hasComments;
    private DeviceState deviceState;
    private Boolean hasAllDeviceVariables;
    private Long deviceVariablesCount;

    @Override
    public String toString() {

        // Null fields print as "null"; type is wrapped in single quotes like the string fields.
        return "DeviceProjection{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", uuid='" + uuid + '\'' +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                ", vendor=" + vendor +
                ", type='" + type + '\'' +
                ", model='" + model + '\'' +
                ", zoneNumber='" + zoneNumber + '\'' +
                ", lastJobStatus=" + lastJobStatus +
                ", managed=" + managed +
                ", tagged=" + tagged +
                ", hasDynamicBackupFilters=" + hasDynamicBackupFilters +
                ", hasComments=" + hasComments +
                ", deviceState=" + deviceState +
                ", hasAllDeviceVariables=" + hasAllDeviceVariables +
                ", deviceVariablesCount=" + deviceVariablesCount +
                '}';
    }

    // Every field except uuid stays null, so from("abc") equals any projection whose uuid is
    // "abc".
    public static DeviceProjection from(String uuid) {

        final DeviceProjection deviceProjection =
                new DeviceProjection();

        deviceProjection.setUuid(uuid);

        return deviceProjection;
    }
}
