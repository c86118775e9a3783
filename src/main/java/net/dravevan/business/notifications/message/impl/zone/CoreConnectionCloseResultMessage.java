/*
 * Builds the notification for a zone that went offline: the title is the application name, a dash
 * and a fixed phrase, and the text names the zone and its number and is then passed through the
 * inherited getResultMessage. The constructor only forwards its four non-null arguments to the
 * base class.
 */
package net.dravevan.business.notifications.message.impl.zone;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.unsorted.ApplicationName;

public class CoreConnectionCloseResultMessage extends AbstractCoreConnectionResultMessage<CoreConnectionCloseEvent> {

    public CoreConnectionCloseResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                            @NonNull String lineSeparator,
                                            @NonNull FQDN fqdn,
                                            @NonNull CoreConnectionCloseEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - %s", ApplicationName.VALUE, "Zone state changed");
    }

    @Override
    public String getText() {
        // Example: zone "Core-A" numbered 2 gives Zone "Core-A" (2) changed state to OFFLINE
        // before it is wrapped.
        return getResultMessage(String.format("Zone \"%s\" (%s) changed state to OFFLINE",
                getEvent().getZoneName(),
                getEvent().getZoneNumber()));
    }

    @Override
    String getMessageSubject() {
        return "Zone state changed";
    }
}
