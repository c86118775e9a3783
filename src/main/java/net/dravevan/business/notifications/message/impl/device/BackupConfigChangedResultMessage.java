/*
 * Builds the notification text sent when a finished backup operation reports device configuration
 * changes. getText writes the title, the system FQDN if the format options ask for it, and a blank
 * line, then hands the result's backup changes to the DeviceListPrinter. The formatForEmail flag
 * starts false and changes output only on getText calls made after setFormatForEmail.
 */
package net.dravevan.business.notifications.message.impl.device;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;
import net.dravevan.business.notifications.message.DeviceListPrinter;

public final class BackupConfigChangedResultMessage extends AbstractEventNotificationMessage<BackupOperationFinishedEvent> {

    private final BackupOperationResult result;
    private final DeviceListPrinter deviceListPrinter;

    /**
     * Not a constructor argument, so plain-text output is the default until the caller switches it
     * on.
     */
    private boolean formatForEmail = false;

    public BackupConfigChangedResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                            @NonNull String lineSeparator,
                                            @NonNull FQDN fqdn,
                                            @NonNull BackupOperationFinishedEvent event,
                                            @NonNull BackupOperationResult result,
                                            @NonNull DeviceListPrinter deviceListPrinter) {
        super(formatOptions, lineSeparator, fqdn, event);

        this.result = result;
        this.deviceListPrinter = deviceListPrinter;
    }

    @Override
    protected String getTitleI18N() {
        return "Device configuration changed";
    }

    @Override
    public String getText() {

        StringBuilder messageBuilder = new StringBuilder();

        // In email mode the whole message, title included, sits inside one pre block, so its line
        // separators and spacing show up in the HTML.
        if (formatForEmail) {
            messageBuilder.append("<pre>");
        }

        messageBuilder.append(getTitleI18N());
        messageBuilder.append(":");
        messageBuilder.append(getLineSeparator());

        if (getFormatOptions().isFqdnInNotificationText()) {
            messageBuilder.append(getFormattedSystemFQDN());
            messageBuilder.append(getLineSeparator());
        }

        // The second separator leaves an empty line between the header and the device list.
        messageBuilder.append(getLineSeparator());

        // The same email flag and separator go to the printer, so the list matches the layout of
        // the text around it.
        messageBuilder.append(deviceListPrinter.addDeviceList(
                result.getBackupChanges(),
                formatForEmail,
                getLineSeparator()
        ));

        if (formatForEmail) {
            messageBuilder.append("</pre>");
        }

        return messageBuilder.toString();
    }

    public void setFormatForEmail(final boolean formatForEmail) {
        this.formatForEmail = formatForEmail;
    }

}
