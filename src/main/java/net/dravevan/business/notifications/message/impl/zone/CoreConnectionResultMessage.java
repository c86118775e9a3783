/*
 * Base for notification messages about core connection results: it passes its formatting inputs
 * and event to the parent, and getResultMessage wraps a body supplied by a subclass with that
 * subclass's subject line.
 */
package net.dravevan.business.notifications.message.impl.zone;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.common.connection.event.CoreConnectionEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;

@Slf4j
abstract class CoreConnectionResultMessage<T extends CoreConnectionEvent> extends AbstractEventNotificationMessage<T> {

    protected CoreConnectionResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                          @NonNull String lineSeparator,
                                          @NonNull FQDN fqdn,
                                          @NonNull T event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    /**
     * Layout is subject, an optional system FQDN line, one blank line, then the body. With
     * separator "\n", subject S, body M and FQDN output off, the result is "S\n\nM"; with it on,
     * it is "S\nF\n\nM", where F is the formatted FQDN.
     */
    protected String getResultMessage(String message) {

        final StringBuilder build = new StringBuilder();

        build.append(this.getMessageSubject());

        if (this.getFormatOptions().isFqdnInNotificationText()) {
            build.append(this.getLineSeparator());
            build.append(this.getFormattedSystemFQDN());
        }

        build.append(this.getLineSeparator());
        build.append(this.getLineSeparator());

        build.append(message);

        return build.toString();
    }

    /**
     * Package-private, so implementing subclasses must sit in this package.
     */
    abstract String getMessageSubject();
}
