/*
 * Immutable key/value variable of one device with a validity flag; two shared sentinels, one
 * invalid and one not applicable, carry no device identifier. Instances come from of() or the
 * Lombok builder, and both go through the private constructor.
 */
package software.pritanor.dravevan.persistence.spi.device.variable;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;

@ToString
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@Value
@NonFinal
public class DeviceVariable implements Serializable {

    private static final long serialVersionUID = -5300200423031845157L;

    private static final char EQUALS_CHAR = '=';

    public static final DeviceVariable INVALID_INSTANCE = ofInvalid();
    public static final DeviceVariable NOT_APPLICABLE_INSTANCE = ofNotApplicable();

    DeviceIdentifier deviceIdentifier;
    String key;
    // equality is decided by device and key only
    @EqualsAndHashCode.Exclude
    String value;
    /**
     * isValid still takes part in equals and hashCode, so a valid and an invalid variable with the
     * same device and key differ, while two that differ only in value are equal.
     */
    boolean isValid;

    private static DeviceVariable ofInvalid() {
        return new DeviceVariable(null, "INVALID", "INVALID", false);
    }

    private static DeviceVariable ofNotApplicable() {
        return new DeviceVariable(
                null,
                "NOT_APPLICABLE_INSTANCE",
                "NOT_APPLICABLE_INSTANCE",
                true);
    }

    /**
     * Key "port" with value "22" gives "port=22"; a null value prints as "port=null".
     */
    public String toConsoleStringLineForm() {
        return key + EQUALS_CHAR + value;
    }

    @Builder
    @NonNull
    private DeviceVariable(
            final DeviceIdentifier deviceIdentifier,
            final String key,
            final String value,
            final boolean isValid
    ) {

        this.deviceIdentifier = deviceIdentifier;
        this.key = key;
        this.value = value;
        this.isValid = isValid;
    }

    public static DeviceVariable of(
            final DeviceIdentifier deviceIdentifier,
            final String key,
            final String value,
            final boolean isValid
    ) {
        return new DeviceVariable(deviceIdentifier, key, value, isValid);
    }
}
