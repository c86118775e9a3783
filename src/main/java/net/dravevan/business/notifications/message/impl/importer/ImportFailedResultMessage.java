/*
 * Builds the text for a failed import. It starts with a header naming the importer type and the
 * import source, adds the system FQDN block when the format options enable it, then the event's
 * error text, and ends with the shared count summary.
 */
package net.dravevan.business.notifications.message.impl.importer;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.unsorted.ApplicationName;

import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;

public class ImportFailedResultMessage extends AbstractImportResultMessage<ImportFailedEvent> {

    public ImportFailedResultMessage(@NonNull NotificationFormatOptions formatOptions, @NonNull String lineSeparator, @NonNull FQDN fqdn,
                                      @NonNull ImportFailedEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - import failed", ApplicationName.VALUE);
    }

    @Override
    public String getText() {
        StringBuilder messageBuilder = new StringBuilder();

        String importer = this.getEvent().getImporterType().toString();
        messageBuilder.append(String.format("Import from '%s' failed.", importer))
                .append(this.getLineSeparator())
                .append("Import source:").append(" ").append(this.getEvent().getImportResult().getUniqueName());

        if (this.getFormatOptions().isFqdnInNotificationText()) {
            messageBuilder
                    .append(this.getLineSeparator())
                    .append(this.getLineSeparator())
                    .append(this.getFormattedSystemFQDN());
        }

        // The error section always appears, separated from the header or FQDN block by a blank
        // line, with the error text on its own line under its label.
        messageBuilder
                .append(this.getLineSeparator())
                .append(this.getLineSeparator())
                .append("Import error:")
                .append(this.getLineSeparator())
                .append(this.getEvent()
                        .getError());

        // Appended last, so counts follow the error; because this event is not a successful one, a
        // zero imported count is omitted from the summary.
        this.appendImportResult(messageBuilder);

        return messageBuilder.toString();
    }
}
