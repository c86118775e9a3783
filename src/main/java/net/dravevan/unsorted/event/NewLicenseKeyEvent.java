/*
 * Event carrying a newly supplied license key string; it also implements StateChangeEvent.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.data.AbstractDravevanEvent;

@Getter
@AllArgsConstructor
public class NewLicenseKeyEvent extends AbstractDravevanEvent implements StateChangeEvent {

    private final String licenseKey;

}
