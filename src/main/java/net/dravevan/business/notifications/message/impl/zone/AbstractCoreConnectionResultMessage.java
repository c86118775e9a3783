/*
 * Builds notification text for core connection events: a subclass supplies the subject line, and
 * the shared base class supplies the formatting options, line separator and system FQDN.
 */
package net.dravevan.business.notifications.message.impl.zone;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.common.connection.event.AbstractCoreConnectionEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;

@Slf4j
abstract class AbstractCoreConnectionResultMessage<T extends AbstractCoreConnectionEvent> extends AbstractEventNotificationMessage<T> {

    protected AbstractCoreConnectionResultMessage(
            @NonNull NotificationFormatOptions formatOptions,
            @NonNull String lineSeparator,
            @NonNull FQDN fqdn,
            @NonNull T event
    ) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    /**
     * Subclasses supply the first line of every result message.
     */
    abstract String getMessageSubject();

    protected String getResultMessage(String message) {
        StringBuilder builder = new StringBuilder();

        builder.append(getMessageSubject());

        // Only when the format options enable it, the formatted FQDN goes on its own line directly
        // under the subject.
        if (getFormatOptions().isFqdnInNotificationText()) {
            builder.append(getLineSeparator());
            builder.append(getFormattedSystemFQDN());
        }

        // Two separators in a row leave one blank line between the header and the message body.
        builder.append(getLineSeparator());
        builder.append(getLineSeparator());
        builder.append(message);

        return builder.toString();
    }
}
