/*
 * Holds one key/value reading for a device, together with the flag that says whether the reading
 * is valid. Instances are created through of() or the builder, and both pass through the same
 * four-argument constructor. Two shared constants cover the invalid and not-applicable cases.
 * Lombok generates the getters, toString and equals/hashCode, and equality ignores the value.
 */
package net.dravevan.dto.variable;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Device Variable Data class encapsulating a device variable key and value
 */
@Data
public class DeviceVariable implements Serializable {

    private static final long serialVersionUID = -5300200423031845157L;

    private static final char EQUALS_CHAR = '=';

    /**
     * Both constants are built during class initialization and have a null deviceIdentifier, so
     * callers must not dereference their identifier.
     */
    public static final DeviceVariable INVALID_INSTANCE = ofInvalid();
    public static final DeviceVariable NOT_APPLICABLE_INSTANCE = ofNotApplicable();

    private final DeviceIdentifier deviceIdentifier;

    private final String key;

    // the value does not take part in equality
    @EqualsAndHashCode.Exclude
    private final String value;

    private final boolean isValid;

    private DeviceVariable() {

        this.deviceIdentifier = null;
        this.key = null;
        this.value = null;
        this.isValid = false;
    }

    @NonNull
    private DeviceVariable(final DeviceIdentifier deviceIdentifier, final String key, final String value,
            final boolean isValid) {

        this.deviceIdentifier = deviceIdentifier;
        this.key = key;
        this.value = value;
        this.isValid = isValid;
    }

    /**
     * Factory for the invalid flagged instance
     *
     * @return {@code DeviceVariable with isValid == false}
     */
    private static DeviceVariable ofInvalid() {

        return new DeviceVariable(null, "INVALID", "INVALID", false);
    }

    /**
     * Factory for the NOT_APPLICABLE_INSTANCE
     *
     * @return {@code DeviceVariable with isValid == true and NOT_APPLICABLE values }
     */
    private static DeviceVariable ofNotApplicable() {

        // Unlike INVALID_INSTANCE, this one reports isValid true, which lets callers tell "nothing
        // to read" apart from a failed read.
        return new DeviceVariable(null, "NOT_APPLICABLE_INSTANCE", "NOT_APPLICABLE_INSTANCE", true);
    }

    public static DeviceVariable of(final DeviceIdentifier deviceIdentifier, final String key, final String value,
            final boolean isValid) {

        return new DeviceVariable(deviceIdentifier, key, value, isValid);
    }

    public String toConsoleStringLineForm() {

        // The String on the left makes '+' concatenate the char as text, so key "temp" and value
        // "21" give "temp=21", and a null value prints as "null".
        return this.key + EQUALS_CHAR + this.value;
    }

    public static DeviceVariableBuilder builder() {

        return new DeviceVariableBuilder();
    }

    public static class DeviceVariableBuilder {

        private DeviceIdentifier deviceIdentifier;

        private String key;

        private String value;

        /**
         * Left unset, this stays false, so a built instance is invalid unless isValid(true) is
         * called.
         */
        private boolean isValid;

        DeviceVariableBuilder() {

        }

        public DeviceVariableBuilder deviceIdentifier(final DeviceIdentifier deviceIdentifier) {

            this.deviceIdentifier = deviceIdentifier;
            return this;
        }

        public DeviceVariableBuilder key(final String key) {

            this.key = key;
            return this;
        }

        public DeviceVariableBuilder value(final String value) {

            this.value = value;
            return this;
        }

        public DeviceVariableBuilder isValid(final boolean isValid) {

            this.isValid = isValid;
            return this;
        }

        public DeviceVariable build() {

            return new DeviceVariable(this.deviceIdentifier, this.key, this.value, this.isValid);
        }

        public String toString() {

            return "DeviceVariable.DeviceVariableBuilder(deviceIdentifier=" + this.deviceIdentifier + ", key=" + this.key
                    + ", value=" + this.value + ", " + "isValid="
                    + this.isValid + ")";
        }
    }
}
