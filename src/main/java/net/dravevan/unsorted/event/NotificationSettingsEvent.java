/*
 * Event carrying the notification configuration entity that changed, with a Lombok getter and an
 * all-fields constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.notification.NotificationConfigEntity;

@Getter
@AllArgsConstructor
public class NotificationSettingsEvent extends AbstractDravevanEvent {

    private final NotificationConfigEntity notificationConfig;
}
