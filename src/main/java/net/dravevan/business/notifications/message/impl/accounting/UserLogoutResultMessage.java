/*
 * Builds the notification for a logout event. The title names the application with a logout
 * suffix, and the text is a sentence with the username from the event, followed by the system FQDN
 * on a new line when the format options request it.
 */
package net.dravevan.business.notifications.message.impl.accounting;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;
import net.dravevan.unsorted.ApplicationName;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;

public class UserLogoutResultMessage extends AbstractEventNotificationMessage<DravevanUserLogoutEvent> {

    public UserLogoutResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                   @NonNull String lineSeparator,
                                   @NonNull FQDN fqdn,
                                   @NonNull DravevanUserLogoutEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - user logout", ApplicationName.VALUE);
    }

    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("User '%s' has logged out of %s.", getEvent().getUsername(), ApplicationName.VALUE));

        // The lineSeparator given at construction separates the sentence from the FQDN instead of
        // a fixed newline, so the caller picks the line ending for its channel.
        if (getFormatOptions().isFqdnInNotificationText()) {
            builder.append(getLineSeparator());
            builder.append(getFormattedSystemFQDN());
        }

        return builder.toString();
    }
}
