/*
 * Event carrying the system settings that changed, with a Lombok getter and an all-fields
 * constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.system.SystemSettings;

@Getter
@AllArgsConstructor
public class SystemSettingsEvent extends AbstractDravevanEvent {

    private final SystemSettings systemSettings;
}
