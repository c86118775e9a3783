/*
 * Renders the shared report body for a finished device operation from the counters on its event.
 * getText writes a header, the requested device count, a breakdown of filtered devices, a
 * breakdown of job outcomes, and then optional lists of filtered and failed devices built by the
 * injected DeviceListPrinter. Subclasses supply the operation name and failed-job set, and may add
 * extra filtered reasons through a hook that runs inside the filtered block. Email formatting
 * stays off until setFormatForEmail(true) is called, and that call must come before getText to
 * change the result.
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

public abstract class AbstractDeviceOperationFinishedResultMessage<T extends AbstractOperationFinishedEvent> extends
        AbstractEventNotificationMessage<T> {

    /**
     * Receives the formatForEmail flag and the line separator on each call, so the list layout
     * follows the same mode as the rest of the text.
     */
    private final DeviceListPrinter deviceListPrinter;

    /**
     * This is mutable state read on each getText call; when true, the device lists are wrapped in
     * pre tags instead of being preceded by blank lines.
     */
    private boolean formatForEmail = false;

    AbstractDeviceOperationFinishedResultMessage(
            @NonNull NotificationFormatOptions formatOptions,
            @NonNull String lineSeparator,
            @NonNull FQDN fqdn, @NonNull T event,
            @NonNull DeviceListPrinter deviceListPrinter) {
        super(formatOptions, lineSeparator, fqdn, event);
        this.deviceListPrinter = deviceListPrinter;
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - job report", ApplicationName.VALUE);
    }

    /**
     * This method is package-private, so only subclasses in this package can implement it; the
     * name opens the header and the job-started line.
     */
    abstract String getOperationName();

    /**
     * Called only when at least one device was filtered, after the built-in reason lines, so an
     * override should start each line with a separator as those lines do.
     */
    protected void buildAdditionalFilteredDescription(StringBuilder builder) {
        // default, nothing here
    }

    /**
     * Supplies the entries for the failed-device list; the list header shows the event's failed
     * count, not the size of this set.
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

        // This extra separator leaves a blank line between the header and the counts, whether or
        // not the FQDN line was written.
        builder.append(getLineSeparator());
        builder.append("Started with: ").append(getEvent().getRequestedCount());
        builder.append(" ");
        // For example, a requested count of 1 prints "Started with: 1 device", while 0 or 3 prints
        // "devices".
        builder.append(getEvent().getRequestedCount() == 1 ? "device" : "devices");

        // The whole filtered block, including the subclass hook, is skipped when the filtered
        // count is 0; each reason line appears only when its own count is above 0.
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

        // Outcome lines appear only if at least one device was sent. For example, 5 sent, 4
        // succeeded and 1 failed prints the started line plus "Succeeded on: 4" and "Failed on:
        // 1", omitting the zero counts.
        if (getEvent().getSentForOperationCount() > 0) {
            builder.append(getLineSeparator());
            builder.append(getLineSeparator());
            builder.append(getOperationName()).append(" job started on: ");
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

        // In email mode the list goes inside pre tags with no leading separators, so the tag
        // follows the previous text directly; in plain mode a blank line comes first.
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
            builder.append(this.deviceListPrinter.addFilteredDeviceList(getEvent().getFilteredDevices(),
                    formatForEmail, getLineSeparator()));
            if (formatForEmail) {
                builder.append("</pre>");
            }
        }

        // This list depends only on the option and the failed count, not on whether the
        // job-outcome block above was printed.
        if (getFormatOptions().isFailedDevicesList() && getEvent().getFailedJobsCount() > 0) {
            if (formatForEmail) {
                builder.append("<pre>");
            } else {
                // This checks whether the filtered list was actually printed, so a blank line
                // always comes before this list.
                builder.append(getLineSeparator());
                //prevent 2 times empty lines if only failed devices are enabled to add
                if (!(getFormatOptions().isFilteredDevicesList() && getEvent().getFilteredCount() > 0)) {
                    builder.append(getLineSeparator());
                }
            }
            builder.append("Failed on devices: ");
            builder.append(getEvent().getFailedJobsCount());
            builder.append(getLineSeparator());
            builder.append(
                    this.deviceListPrinter.addDeviceList(getFailedJobs(), formatForEmail,
                            getLineSeparator()));
            if (formatForEmail) {
                builder.append("</pre>");
            }
        }

        return builder.toString();
    }

    /**
     * Changes only later getText calls; the default is plain text.
     */
    public void setFormatForEmail(final boolean formatForEmail) {
        this.formatForEmail = formatForEmail;
    }
}
