/*
 * Specializes the device-operation report for discovery runs by naming the operation Discovery and
 * taking the failed-job set from the discovery event. It keeps the base class's filtered breakdown
 * without adding reasons.
 */
package net.dravevan.business.notifications.message.impl.device;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.DeviceListPrinter;
import net.dravevan.unsorted.ApplicationName;

public class DiscoveryOperationFinishedResultMessage extends
        AbstractDeviceOperationFinishedResultMessage<DiscoveryOperationFinishedEvent> {

    public DiscoveryOperationFinishedResultMessage(
            @NonNull NotificationFormatOptions formatOptions,
            @NonNull String lineSeparator,
            @NonNull FQDN fqdn,
            @NonNull DiscoveryOperationFinishedEvent event,
            @NonNull DeviceListPrinter deviceListPrinter) {
        super(formatOptions, lineSeparator, fqdn, event, deviceListPrinter);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - job report", ApplicationName.VALUE);
    }

    @Override
    String getOperationName() {
        // This name appears in the header as "Discovery result" and in the line "Discovery job
        // started on: N".
        return "Discovery";
    }

    @Override
    Set<String> getFailedJobs() {
        return getEvent().getFailedJobs();
    }
}
