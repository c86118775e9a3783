/*
 * Builds the notification for a zone whose configuration is invalid: the title is the application
 * name, a dash and a fixed phrase, and the text names the zone and its number and is then passed
 * through the inherited getResultMessage. All four constructor arguments go unchanged to the base
 * class.
 */
package net.dravevan.business.notifications.message.impl.zone;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.unsorted.ApplicationName;

public class CoreConnectionInvalidResultMessage extends AbstractCoreConnectionResultMessage<CoreConnectionInvalidEvent> {

    public CoreConnectionInvalidResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                              @NonNull String lineSeparator,
                                              @NonNull FQDN fqdn,
                                              @NonNull CoreConnectionInvalidEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - %s", ApplicationName.VALUE, "Zone configuration invalid");
    }

    @Override
    public String getText() {
        // Example: zone "Core-A" numbered 2 gives Configuration for zone "Core-A" (2) is INVALID
        // before it is wrapped.
        return getResultMessage(String.format("Configuration for zone \"%s\" (%s) is INVALID",
                getEvent().getZoneName(), getEvent().getZoneNumber()));
    }

    @Override
    String getMessageSubject() {
        return "Zone configuration invalid";
    }
}
