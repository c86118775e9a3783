/*
 * Identifies a device by its numeric ID or by its address and zone, plus an optional description,
 * built from raw values, a device projection or a device entity. Every factory goes through the
 * private all-args constructor, where Lombok rejects a null address or zone. Every factory leaves
 * the cached pair empty, and asPair fills it on first call.
 */
package net.dravevan.data.repository.device.device_variable;

import java.io.Serializable;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.schema.device.DeviceEntity;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

@Data
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(staticName = "of", access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class DeviceIdentifier implements Serializable {

    private static final long serialVersionUID = -7452408123012495735L;

    @NonNull
    private final String deviceAddress;

    @NonNull
    private final String deviceZone;

    /**
     * Nullable and part of equals and hashCode; rank 1 makes Lombok compare it before the
     * default-rank string fields.
     */
    @EqualsAndHashCode.Include(rank = 1)
    @Setter
    @Getter(AccessLevel.NONE)
    @Nullable
    private Long deviceID;

    @Setter
    @Getter(AccessLevel.NONE)
    @Nullable
    private String deviceDescription;

    /**
     * Excluded from equals and hashCode, so filling this cache never changes equality; only asPair
     * assigns it.
     */
    @EqualsAndHashCode.Exclude
    @Setter(AccessLevel.NONE)
    private Pair<String, String> selfAddressZonePair;

    /**
     *
     * @return deviceID wrapped into {@link Optional}
     */
    public Optional<Long> getDeviceID() {
        return Optional.ofNullable(this.deviceID);
    }

    public static DeviceIdentifier of(@NonNull String deviceAddress, @NonNull String deviceZone,
            @Nullable String deviceDescription, @Nullable Long deviceID) {
        // Argument order differs from the constructor's, with description before ID: of("A1", "3",
        // "hall", 7L) stores ID 7 and description "hall".
        return new DeviceIdentifier(deviceAddress, deviceZone, deviceID, deviceDescription, null);
    }

    /**
     * Quick check whether device who uses this object is valid.
     * ID - or - ADDRESS AND ZONE - must be present based on current properties.
     * @return if object is valid based on current properties
     */
    public boolean isValid() {
        if (getDeviceID().isPresent()) {
            return true;
        }

        // Without an ID, address and zone must both be non-null and not whitespace-only, so
        // address "A1" with zone " " gives false. A present ID gives true even when the address is
        // blank.
        return StringUtils.isNoneBlank(deviceAddress, deviceZone);
    }

    /**
     * Fetch device description wrapped into {@link Optional}
     * @return wrapped device description
     */
    public Optional<String> getDeviceDescription() {
        return Optional.ofNullable(this.deviceDescription);
    }

    // address and zone pair, created on first use and cached afterwards
    public Pair<String, String> asPair() {
        if (selfAddressZonePair != null) {
            return selfAddressZonePair;
        }

        // Address and zone are final, so the cached pair cannot go stale.
        this.selfAddressZonePair = Pair.of(this.getDeviceAddress(), this.getDeviceZone());
        return this.selfAddressZonePair;
    }

    public static DeviceIdentifier from(@NonNull DeviceProjection device) {
        // The zone number becomes deviceZone, and a null address or zone number throws
        // NullPointerException from the constructor's Lombok checks.
        return new DeviceIdentifier(device.getAddress(), device.getZoneNumber(), device.getId(), device.getDescription(), null);
    }

    public static DeviceIdentifier from(@NonNull DeviceEntity device) {
        return new DeviceIdentifier(device.getAddress(), device.getZoneNumber(), device.getId(), device.getDescription(), null);
    }
}
