/*
 * Base for notification messages that keeps the format options, line separator and host FQDN, and
 * builds the title by putting the FQDN in front of the subclass's localized title when the options
 * ask for it.
 */
package net.dravevan.business.notifications.message;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;

public abstract class AbstractNotificationMessage implements NotificationMessage {

    @Getter
    private final NotificationFormatOptions formatOptions;
    @Getter
    private final String lineSeparator;
    @Getter
    private final FQDN fqdn;

    protected AbstractNotificationMessage(@NonNull NotificationFormatOptions formatOptions, @NonNull String lineSeparator,
                                          @NonNull FQDN fqdn) {
        this.formatOptions = formatOptions;
        this.lineSeparator = lineSeparator;
        this.fqdn = fqdn;
    }

    @Override
    public String getTitle() {
        if (formatOptions.isFqdnInNotificationTitle()) {
            // With the option on and the FQDN value srv1, a localized title Backup becomes "srv1 -
            // Backup"; without a known FQDN it becomes "Unknown - Backup".
            return (fqdn.isAvailable() ? fqdn.getValue() + " - " : "Unknown - ") + getTitleI18N();
        } else {
            return getTitleI18N();
        }
    }

    /**
     * Subclasses return the bare localized title; getTitle adds any FQDN prefix.
     */
    protected abstract String getTitleI18N();

    /**
     * Same "Unknown" fallback as getTitle.
     */
    protected String getFormattedSystemFQDN() {
        return "System: " + (getFqdn().isAvailable() ? getFqdn().getValue() : "Unknown");
    }

}
