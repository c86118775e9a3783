/*
 * Specializes the device-operation report for backup runs. It names the operation Backup, takes
 * the failed-job set from the backup event, and adds an un-discovered line to the filtered-device
 * breakdown.
 */
package net.dravevan.business.notifications.message.impl.device;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.DeviceListPrinter;
import net.dravevan.unsorted.ApplicationName;

public final class BackupOperationFinishedResultMessage
        extends AbstractDeviceOperationFinishedResultMessage<BackupOperationFinishedEvent> {

    public BackupOperationFinishedResultMessage(
            @NonNull NotificationFormatOptions formatOptions,
            @NonNull String lineSeparator,
            @NonNull FQDN fqdn,
            @NonNull BackupOperationFinishedEvent event,
            @NonNull DeviceListPrinter deviceListPrinter) {
        super(formatOptions, lineSeparator, fqdn, event, deviceListPrinter);
    }

    @Override
    protected String getTitleI18N() {
        // Returns the same job-report title as the base class.
        return String.format("%s - job report", ApplicationName.VALUE);
    }

    @Override
    String getOperationName() {
        return "Backup";
    }

    @Override
    Set<String> getFailedJobs() {
        return getEvent().getFailedJobs();
    }

    @Override
    protected void buildAdditionalFilteredDescription(StringBuilder builder) {
        // Runs inside the base filtered block after the not-found line, so it prints only when
        // both the filtered count and the un-discovered count are above 0; for example, 2
        // un-discovered prints "- un-discovered: 2" on a new line.
        if (getEvent().getUnDiscoveredCount() > 0) {
            builder.append(getLineSeparator());
            builder.append("- un-discovered: ");
            builder.append(getEvent().getUnDiscoveredCount());
        }
    }
}
