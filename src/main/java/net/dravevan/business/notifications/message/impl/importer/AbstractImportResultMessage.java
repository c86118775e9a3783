/*
 * Builds the device-count summary shared by import notification texts, for subclasses tied to one
 * import-finished event type. A subclass writes its own header and then calls appendImportResult
 * with its builder. That method reads the event's ImportResult and adds up to four blocks:
 * imported count, failed operations, successful operations and updates. Each block starts with a
 * blank line, and a block whose counts are all zero is left out.
 */
package net.dravevan.business.notifications.message.impl.importer;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;

import software.pritanor.dravevan.nms.spi.ImportResult;
import software.pritanor.dravevan.nms.spi.event.AbstractImportFinishedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

abstract class AbstractImportResultMessage<T extends AbstractImportFinishedEvent> extends AbstractEventNotificationMessage<T> {

    protected AbstractImportResultMessage(@NonNull NotificationFormatOptions formatOptions, @NonNull String lineSeparator, @NonNull FQDN fqdn, @NonNull T event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    /**
     * Appends to the caller's builder instead of returning text, so it belongs after the header;
     * each block opens with two separators, which leaves a blank line after whatever the builder
     * already held.
     */
    protected void appendImportResult(StringBuilder messageBuilder) {
        ImportResult importResult = this.getEvent().getImportResult();

        // Shown when positive, and also at zero for a successful event: a finished import with
        // nothing imported reads "Devices provided by import source: 0", while a failed one leaves
        // the line out.
        if (importResult.getImportedCount() > 0 || this.isSuccessfulEvent()) {
            messageBuilder.append(this.getLineSeparator()).append(this.getLineSeparator()).append("Devices provided by import source").append(": ").append(importResult.getImportedCount());
        }

        // The heading depends on the sum of the three rejection counts, while each item line
        // checks only its own count; for example, 2 create rejections and 0 of the others give the
        // heading plus just " - Failed to add devices: 2".
        if (importResult.getCreateDeviceRejectedCount() + importResult.getUpdateDeviceRejectedCount() + importResult.getInvalidAddressCount() > 0) {
            messageBuilder.append(this.getLineSeparator()).append(this.getLineSeparator()).append("Failed operations:");

            if (importResult.getCreateDeviceRejectedCount() > 0)
                messageBuilder.append(this.getLineSeparator()).append(" - Failed to add devices: ").append(importResult.getCreateDeviceRejectedCount());

            if (importResult.getUpdateDeviceRejectedCount() > 0)
                messageBuilder.append(this.getLineSeparator()).append(" - Failed to update devices: ").append(importResult.getUpdateDeviceRejectedCount());

            if (importResult.getInvalidAddressCount() > 0)
                messageBuilder.append(this.getLineSeparator()).append(" - Device address invalid: ").append(importResult.getInvalidAddressCount());
        }

        // Same rule as the failure block: the heading appears when created, already-present and
        // deleted counts sum above zero, then there is one line per nonzero count.
        if (importResult.getCreatedDeviceCount() + importResult.getAlreadyPresentInDravevanCount() + importResult.getDeletedDeviceCount() > 0) {
            messageBuilder.append(this.getLineSeparator()).append(this.getLineSeparator()).append("Successful operations:");

            if (importResult.getCreatedDeviceCount() > 0)
                messageBuilder.append(this.getLineSeparator()).append(" - New devices added: ").append(importResult.getCreatedDeviceCount());

            if (importResult.getAlreadyPresentInDravevanCount() > 0)
                messageBuilder.append(this.getLineSeparator()).append(" - Devices already in system: ").append(importResult.getAlreadyPresentInDravevanCount());

            if (importResult.getDeletedDeviceCount() > 0)
                messageBuilder.append(this.getLineSeparator()).append(" - Deleted devices: ").append(importResult.getDeletedDeviceCount());
        }

        // Updates form a one-line block, so the heading and its line appear together or not at
        // all.
        if (importResult.getUpdatedDeviceCount() > 0)
            messageBuilder.append(this.getLineSeparator()).append(this.getLineSeparator()).append("Device updates:")
                    .append(this.getLineSeparator()).append(" - Updated devices: ").append(importResult.getUpdatedDeviceCount());
    }

    private boolean isSuccessfulEvent() {
        return this.getEvent() instanceof ImportSuccessfulEvent;
    }
}
