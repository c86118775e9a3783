/*
 * Abstract base for job-report notifications sent when a device operation finishes. Subclasses
 * supply the operation name and the set of failed jobs, and may add lines about filtered devices.
 * getText reads only counters and device collections from the event and builds four parts in
 * order: a header, the requested count, a breakdown of filtered devices, and the outcomes of the
 * jobs sent. Two optional lists of filtered and failed devices follow, each turned on by a format
 * option. The formatForEmail flag decides whether each list goes inside pre tags or after blank
 * lines.
 */
package net.dravevan.business.notifications.message.impl.device;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.specific.operation.event.AbstractOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;
import net.dravevan.business.notifications.message.DeviceListPrinter;
import net.dravevan.unsorted.ApplicationName;

public abstract class DeviceOperationFinishedResultMessage<T extends AbstractOperationFinishedEvent> extends AbstractEventNotificationMessage<T> {

    private boolean formatForEmail = false;
    private final DeviceListPrinter deviceListPrinter;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    DeviceOperationFinishedResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                         @NonNull String lineSeparator,
                                         @NonNull FQDN fqdn,
                                         @NonNull T event,
                                         @NonNull DeviceListPrinter deviceListPrinter) {

        super(formatOptions, lineSeparator, fqdn, event);

        this.deviceListPrinter = deviceListPrinter;
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - job report", ApplicationName.VALUE);
    }

    abstract String getOperationName();

    /**
     * Called only inside the filtered-devices section, after the built-in reason lines, so any
     * lines a subclass adds appear under that breakdown. The default adds nothing.
     */
    protected void buildAdditionalFilteredDescription(StringBuilder builder) {
        // implement in subclasses
    }

    /**
     * Read only when the failed-devices list option is on and the event's failed job count is
     * positive. The list's header shows that count, not the size of this set.
     */
    abstract Set<String> getFailedJobs();

    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();

        builder.append(getOperationName());
        builder.append(" result");
        builder.append(getLineSeparator());

        if (getFormatOptions().isFqdnInNotificationText()) {
            builder.append(getFormattedSystemFQDN());
            builder.append(getLineSeparator());
        }

        builder.append(getLineSeparator());

        // Choosing the singular form: 1 gives "Started with: 1 device", while 0 or 3 give
        // "devices".
        builder.append("Started with: ").append(getEvent().getRequestedCount());
        builder.append(" ");
        builder.append(getEvent().getRequestedCount() == 1 ? "device" : "devices");

        // The whole filtered block is skipped when nothing was filtered. Inside it, a reason is
        // printed only when its own count is positive, and the code does not check that the
        // reasons add up to the total.
        if (getEvent().getFilteredCount() > 0) {

            builder.append(getLineSeparator());
            builder.append(getLineSeparator());
            builder.append("Filtered devices: ");
            builder.append(getEvent().getFilteredCount());

            if (getEvent().getUnManagedCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("- un-managed: ");
                builder.append(getEvent().getUnManagedCount());
            }

            if (getEvent().getDisabledConnectorsCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("- disabled connector: ");
                builder.append(getEvent().getDisabledConnectorsCount());
            }

            if (getEvent().getOtherJobsRunningCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("- other job running: ");
                builder.append(getEvent().getOtherJobsRunningCount());
            }

            if (getEvent().getFailedToSendRequestCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("- failed to send request to remote core: ");
                builder.append(getEvent().getFailedToSendRequestCount());
            }

            if (getEvent().getNotFoundInDatabaseCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("- not found in database: ");
                builder.append(getEvent().getNotFoundInDatabaseCount());
            }

            buildAdditionalFilteredDescription(builder);
        }

        // The outcome block appears only if some device received the job. Example: sent 5,
        // succeeded 4, failed 1 prints "<name> job started on: 5", "Succeeded on: 4" and "Failed
        // on: 1". Timed-out, discarded and denied are left out because their counts are zero.
        if (getEvent().getSentForOperationCount() > 0) {

            builder.append(getLineSeparator());
            builder.append(getLineSeparator());
            builder.append(getOperationName())
                    .append(" job started on: ");
            builder.append(getEvent().getSentForOperationCount());

            if (getEvent().getTimedOutJobsCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("Timed-out on: ");
                builder.append(getEvent().getTimedOutJobsCount());
            }

            if (getEvent().getSuccessfulJobsCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("Succeeded on: ");
                builder.append(getEvent().getSuccessfulJobsCount());
            }

            if (getEvent().getFailedJobsCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("Failed on: ");
                builder.append(getEvent().getFailedJobsCount());
            }

            if (getEvent().getDiscardJobsCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("Discarded on: ");
                builder.append(getEvent().getDiscardJobsCount());
            }

            if (getEvent().getDeniedJobsCount() > 0) {
                builder.append(getLineSeparator());
                builder.append("Denied on: ");
                builder.append(getEvent().getDeniedJobsCount());
            }
        }

        // Both the option and a positive filtered count are needed. In email mode the pre tag
        // takes the place of the two separators that leave a blank line in plain text.
        if (getFormatOptions().isFilteredDevicesList() && getEvent().getFilteredCount() > 0) {

            if (formatForEmail) {
                builder.append("<pre>");
            } else {
                builder.append(getLineSeparator());
                builder.append(getLineSeparator());
            }

            builder.append("Filtered devices: ");
            builder.append(getEvent().getFilteredCount());
            builder.append(getLineSeparator());
            // Filtered devices use addFilteredDeviceList and not addDeviceList, because the event
            // holds them as their own filtered collection.
            builder.append(deviceListPrinter.addFilteredDeviceList(getEvent().getFilteredDevices(), formatForEmail, getLineSeparator()));

            if (formatForEmail) {
                builder.append("</pre>");
            }
        }

        // Printed only when the option is on and the event reports failures. The device names come
        // from the subclass's getFailedJobs.
        if (getFormatOptions().isFailedDevicesList() && getEvent().getFailedJobsCount() > 0) {

            if (formatForEmail) {
                builder.append("<pre>");
            } else {
                builder.append(getLineSeparator());

                if (!getFormatOptions().isFilteredDevicesList()) {
                    // Extra new line only when the filtered devices list option is off,
                    // otherwise the new line would be redundant
                    builder.append(getLineSeparator());
                }
            }

            builder.append("Failed on devices: ");
            builder.append(getEvent().getFailedJobsCount());
            builder.append(getLineSeparator());
            // Same printer call as the backup-change list, with the same email flag and separator.
            builder.append(deviceListPrinter.addDeviceList(getFailedJobs(), formatForEmail, getLineSeparator()));

            if (formatForEmail) {
                builder.append("</pre>");
            }
        }

        return builder.toString();
    }

    /**
     * Must be called before getText to change the list layout. The flag is kept in the instance
     * and applies to every later call.
     */
    public void setFormatForEmail(final boolean formatForEmail) {
        this.formatForEmail = formatForEmail;
    }

}
