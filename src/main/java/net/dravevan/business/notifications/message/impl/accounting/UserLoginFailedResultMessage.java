/*
 * Builds the notification for a failed login event. The title names the application, and the text
 * is one sentence with the username and IP address taken from the event, optionally followed by
 * the system FQDN on its own line.
 */
package net.dravevan.business.notifications.message.impl.accounting;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;
import net.dravevan.unsorted.ApplicationName;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginFailedEvent;

public class UserLoginFailedResultMessage extends AbstractEventNotificationMessage<DravevanUserLoginFailedEvent> {

    public UserLoginFailedResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                        @NonNull String lineSeparator,
                                        @NonNull FQDN fqdn,
                                        @NonNull DravevanUserLoginFailedEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - user login", ApplicationName.VALUE);
    }

    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();
        // String.format's %s writes the username and address as they come from the event, so a
        // null value prints as the text null instead of failing.
        builder.append(String.format("User '%s' failed to log in to %s from '%s'.", getEvent().getUsername(), ApplicationName.VALUE, getEvent().getIpAddress()));

        // The FQDN line is added only when the format options ask for it, after one line
        // separator; without it the text is a single sentence.
        if (getFormatOptions().isFqdnInNotificationText()) {
            builder.append(getLineSeparator());
            builder.append(getFormattedSystemFQDN());
        }

        return builder.toString();
    }
}
