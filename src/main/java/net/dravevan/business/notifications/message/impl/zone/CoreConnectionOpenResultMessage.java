/*
 * Builds the notification for a zone that came online: the title is the application name, a dash
 * and a fixed phrase, and the text names the zone and its number and is then passed through the
 * inherited getResultMessage. The constructor only forwards its four non-null arguments to the
 * base class.
 */
package net.dravevan.business.notifications.message.impl.zone;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.unsorted.ApplicationName;

public class CoreConnectionOpenResultMessage extends AbstractCoreConnectionResultMessage<CoreConnectionOpenEvent> {

    public CoreConnectionOpenResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                           @NonNull String lineSeparator,
                                           @NonNull FQDN fqdn,
                                           @NonNull CoreConnectionOpenEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - %s", ApplicationName.VALUE, "Zone state changed");
    }

    @Override
    public String getText() {
        return getResultMessage(String.format("Zone \"%s\" (%s) changed state to ONLINE",
                getEvent().getZoneName(), getEvent().getZoneNumber()));
    }

    @Override
    String getMessageSubject() {
        // Same subject as the offline message, so both state changes share one subject and differ
        // only in their text.
        return "Zone state changed";
    }
}
