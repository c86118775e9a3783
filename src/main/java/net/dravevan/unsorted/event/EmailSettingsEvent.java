/*
 * Event carrying the email configuration entity that changed, with a Lombok getter and an
 * all-fields constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.notification.EmailConfigEntity;

@Getter
@AllArgsConstructor
public class EmailSettingsEvent extends AbstractDravevanEvent {

    private final EmailConfigEntity emailConfig;
}
