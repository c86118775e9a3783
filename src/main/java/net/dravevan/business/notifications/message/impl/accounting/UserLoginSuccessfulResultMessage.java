/*
 * Builds the notification for a successful login event, reading the username through the event's
 * account model rather than straight from the event. The text is one sentence, plus the system
 * FQDN on a second line when the format options enable it.
 */
package net.dravevan.business.notifications.message.impl.accounting;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;
import net.dravevan.unsorted.ApplicationName;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;

public class UserLoginSuccessfulResultMessage extends AbstractEventNotificationMessage<DravevanUserLoginSuccessfulEvent> {

    public UserLoginSuccessfulResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                            @NonNull String lineSeparator,
                                            @NonNull FQDN fqdn,
                                            @NonNull DravevanUserLoginSuccessfulEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        // This is the same title as the failed-login message, so the two outcomes differ only in
        // their text.
        return String.format("%s - user login", ApplicationName.VALUE);
    }

    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();
        // Unlike the failed-login text, this includes no IP address, and the account model must be
        // present or the getUsername call throws.
        builder.append(
                String.format("User '%s' has logged in to %s.",
                        getEvent().getAccountModel().getUsername(), ApplicationName.VALUE));

        if (getFormatOptions().isFqdnInNotificationText()) {
            builder.append(getLineSeparator());
            builder.append(getFormattedSystemFQDN());
        }

        return builder.toString();
    }
}
