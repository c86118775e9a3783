/*
 * State-change event carrying a license key and whether it equals the key stored on a group,
 * decided once when the event is built.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.system.GroupEntity;

@Getter
public class PropertyLicenseKeyChangedEvent extends AbstractDravevanEvent implements StateChangeEvent {

    private final String licenseKey;
    private final boolean keysEquals;

    public PropertyLicenseKeyChangedEvent(GroupEntity group, @NonNull String licenseKey) {
        this.licenseKey = licenseKey;
        // Calling equals on the non-null new key gives false when the group has no key; a null
        // group throws NullPointerException.
        this.keysEquals = licenseKey.equals(group.getLicenseKey());
    }

    @Override
    public String toString() {
        return "PropertyLicenseKeyChangedEvent{" +
                "licenseKey='" + licenseKey + '\'' +
                ", keysEquals=" + keysEquals +
                '}';
    }

}
