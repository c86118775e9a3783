/*
 * Limits this filter to the Transition switch device type through an immutable one-element set and
 * returns that device's backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.transition;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class TransitionBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.TRANSITION_SWITCH);
    }

    @Override
    public String filterDynamicContent(final String original) {
        // Returns the input string as is.
        return original;
    }
}
