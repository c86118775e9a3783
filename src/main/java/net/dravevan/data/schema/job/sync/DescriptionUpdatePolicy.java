/*
 * Decides, for each policy, whether a remote device description should replace the local one, and
 * gives each policy a display label.
 */
package net.dravevan.data.schema.job.sync;

import java.util.Objects;

import org.springframework.util.StringUtils;

public enum DescriptionUpdatePolicy {

    ALWAYS("Always") {
        @Override
        public boolean shouldUpdate(String localDeviceDescription, String remoteDeviceDescription) {
            // Any difference counts, including null against an empty string.
            return !Objects.equals(localDeviceDescription, remoteDeviceDescription);
        }
    },
    IF_EMPTY("If empty") {
        @Override
        public boolean shouldUpdate(String localDeviceDescription, String remoteDeviceDescription) {
            // StringUtils.hasText treats null, empty and whitespace-only text as empty; a local "
            // " with a remote "edge router" returns true, while a blank remote replaces nothing.
            return !StringUtils.hasText(localDeviceDescription) && StringUtils.hasText(remoteDeviceDescription);
        }
    },
    NEVER("Never") {
        @Override
        public boolean shouldUpdate(String localDeviceDescription, String remoteDeviceDescription) {
            return false;
        }
    };

    private final String humanizedValue;

    DescriptionUpdatePolicy(String humanizedValue) {
        this.humanizedValue = humanizedValue;
    }

    public abstract boolean shouldUpdate(String localDeviceDescription, String remoteDeviceDescription);

    public String getHumanizedValue() {
        return humanizedValue;
    }
}
