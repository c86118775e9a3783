/*
 * Event carrying the Pushover configuration entity that changed, with a Lombok getter and an
 * all-fields constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.notification.PushoverConfigEntity;

@Getter
@AllArgsConstructor
public class PushoverSettingsEvent extends AbstractDravevanEvent {

    private final PushoverConfigEntity pushoverConfig;
}
