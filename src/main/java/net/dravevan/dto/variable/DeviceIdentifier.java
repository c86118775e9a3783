package net.dravevan.dto.variable;

import java.io.Serializable;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.repository.device.DeviceProjection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Class wraps device information which provide necessary device identification data
 * 
 * It comes with a factory method, supplying service like lookup specific methods, with:
 * - device address and zone number (necessary)
 * - device ID (optional)
 * - device description (optional, can be null)
 */
@Data
@EqualsAndHashCode
public class DeviceIdentifier implements Serializable {

    private static final long serialVersionUID = -7452408123012495735L;

    @NonNull
    private final String deviceAddress;

    @NonNull
    private final String deviceZone;

    /**
     * Settable after construction and part of equals and hashCode, so changing it on an instance
     * already held in a hash-based set or map makes that entry unreachable by lookup.
     */
    @Nullable
    private Long deviceID;

    /**
     * Same rule as the ID: settable later and part of equality.
     */
    @Nullable
    private String deviceDescription;

    // lazily built cache for asPair(), not part of the identity
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    private Pair<String, String> selfAddressZonePair;

    //
    // customs
    //

    public Optional<Long> getDeviceID() {
        // Wraps the nullable field, so callers get an empty Optional rather than null when no ID
        // was given.
        return Optional.ofNullable(deviceID);
    }

    //
    // factories
    //

    /**
     * Factory method to create fully initialized instance of {@link DeviceIdentifier}.
     * 
     * @param deviceAddress of given device, valid value required
     * @param deviceZone of given device, valid value required
     * @param deviceDescription of given device, optional
     * @param deviceID of given device, optional
     * 
     * @return valid instance of DeviceIdentifier
     */
    public static DeviceIdentifier of(@NonNull String deviceAddress, @NonNull String deviceZone,
            @Nullable String deviceDescription, @Nullable Long deviceID) {

        // The constructor takes the ID before the description, the reverse of this method's
        // parameter order.
        return new DeviceIdentifier(deviceAddress, deviceZone, deviceID, deviceDescription, null);
    }

    /**
     * Convenience factory method to initialize basic fields of {@link DeviceIdentifier} from {@link DeviceProjection}
     *
     * @param device {@link DeviceProjection} source to be used for the {@link DeviceIdentifier} creation
     * @return valid instance of {@link DeviceIdentifier}
     */
    public static DeviceIdentifier from(@NonNull DeviceProjection device) {

        // Lombok's null checks on the constructor parameters throw NullPointerException if the
        // projection has no address or zone.
        return new DeviceIdentifier(device.getAddress(), device.getZoneNumber(), device.getId(),
                device.getDescription(), null);
    }

    /**
     * Convenience factory method to initialize basic fields of {@link DeviceIdentifier} from {@link DeviceEntity}
     *
     * @param device {@link DeviceEntity} source to be used for the {@link DeviceIdentifier} creation
     * @return valid instance of {@link DeviceIdentifier}
     */
    public static DeviceIdentifier from(@NonNull DeviceEntity device) {

        // Same null checks apply: a Device without address or zone makes this throw
        // NullPointerException.
        return new DeviceIdentifier(device.getAddress(), device.getZoneNumber(), device.getId(),
                device.getDescription(), null);
    }

    /**
     * Checks if this instance contains enough of data to allow querying / identification of a device model object, based
     * on the {@link DeviceIdentifier}.
     *
     *
     * @return {@code true} if this instance contains enough data to allow querying / identification of a device model
     *         object, based on the {@link DeviceIdentifier}. {@code false} if not.
     */
    public boolean isValid() {

        // having a valid deviceID makes this instance valid
        if (this.getDeviceID().isPresent()) {
            // An ID alone is enough, even with empty address and zone. Without one,
            // whitespace-only values are rejected too: address "host1" with zone " " is invalid.
            return true;
        }

        // having a valid deviceAddress AND zoneNumber makes this instance valid
        return StringUtils.isNoneBlank(deviceAddress, deviceZone);
    }

    public Optional<String> getDeviceDescription() {
        return Optional.ofNullable(deviceDescription);
    }

    /**
     * A method that provides caching pattern, to allow direct comparison and hashing of two {@link DeviceIdentifier}
     * 
     * @see {@link org.apache.commons.lang3.tuple.Pair}
     */
    public Pair<String, String> asPair() {

        // Address and zone are final, so the cached pair never goes stale. There is no locking, so
        // concurrent first calls may each build a pair, and those pairs are equal.
        if (selfAddressZonePair != null) {
            return selfAddressZonePair;
        }

        selfAddressZonePair = Pair.of(getDeviceAddress(), getDeviceZone());

        return selfAddressZonePair;
    }

    /**
     * Bypasses the parameter null checks and leaves address and zone null, so an instance made
     * this way is valid only once an ID is set.
     */
    private DeviceIdentifier() {

        this.deviceAddress = null;
        this.deviceZone = null;
    }

    /**
     * Constructor for a fully initialized instance of the class
     * 
     * @param deviceAddress of given device, valid value required
     * @param deviceZone of given device, valid value required
     * @param deviceDescription of given device, optional
     * @param deviceID of given device, optional
     */
    private DeviceIdentifier(@NonNull final String deviceAddress, @NonNull final String deviceZone,
            @Nullable final Long deviceID, @Nullable final String deviceDescription,
            final Pair<String, String> selfAddressZonePair) {

        this.deviceAddress = deviceAddress;
        this.deviceZone = deviceZone;
        this.deviceID = deviceID;
        this.deviceDescription = deviceDescription;
        this.selfAddressZonePair = selfAddressZonePair;
    }

    /**
     * Constructor for an instance with only the required fields set
     * 
     * @param deviceAddress
     * @param deviceZone
     */
    private DeviceIdentifier(@NonNull final String deviceAddress, @NonNull final String deviceZone) {

        // ID, description and the pair cache stay null here; asPair() builds the pair on first
        // use.
        this.deviceAddress = deviceAddress;
        this.deviceZone = deviceZone;
    }

    /**
     * Factory method to create an instance of {@link DeviceIdentifier} with only address and zone set.
     * 
     * This factory method creates and setups an instance of {@link DeviceIdentifier} but does not initialize
     * {@code deviceID} and {@code deviceDescription}, which have setters. That can be used on the final instance if you
     * have the data. Setters and lomboked constructor are marked for {@code null} safety
     * 
     * @param deviceAddress of given device, valid value required
     * @param deviceZone of given device, valid value required
     * @return valid instance of DeviceIdentifier
     */
    public static DeviceIdentifier of(@NonNull final String deviceAddress, @NonNull final String deviceZone) {

        return new DeviceIdentifier(deviceAddress, deviceZone);
    }

    /**
     * These setters accept null to clear the value, which then reads back as an empty Optional.
     */
    public void setDeviceID(@Nullable final Long deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceDescription(@Nullable final String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }
}
