/*
 * Builds the text for a finished import. It uses the same header and optional FQDN block as the
 * failed variant, but has no error section, so the shared count summary follows the header
 * directly.
 */
package net.dravevan.business.notifications.message.impl.importer;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.unsorted.ApplicationName;

import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

public class ImportSuccessfulResultMessage extends AbstractImportResultMessage<ImportSuccessfulEvent> {

    public ImportSuccessfulResultMessage(@NonNull NotificationFormatOptions formatOptions,
                                      @NonNull String lineSeparator, @NonNull FQDN fqdn, @NonNull ImportSuccessfulEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - import finished", ApplicationName.VALUE);
    }

    @Override
    public String getText() {
        StringBuilder messageBuilder = new StringBuilder();

        String importer = this.getEvent().getImporterType().toString();
        messageBuilder.append(String.format("Import from '%s' finished.", importer))
                .append(this.getLineSeparator())
                .append("Import source:").append(" ").append(this.getEvent().getImportResult().getUniqueName());

        if (this.getFormatOptions().isFqdnInNotificationText()) {
            messageBuilder
                    .append(this.getLineSeparator())
                    .append(this.getLineSeparator())
                    .append(this.getFormattedSystemFQDN());
        }

        // The event is an ImportSuccessfulEvent, so the summary always carries the imported-count
        // line, even when that count is zero.
        this.appendImportResult(messageBuilder);

        return messageBuilder.toString();
    }
}
