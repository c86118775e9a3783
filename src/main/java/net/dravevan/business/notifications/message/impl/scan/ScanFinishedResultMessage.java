/*
 * Builds the text for a finished network scan from the event's history job. It starts with a
 * header giving the job name and whether the scan was canceled, then the system FQDN if enabled.
 * After a blank line come who ran the scan and, after another blank line, the job's result text
 * with its newlines converted to the configured separator.
 */
package net.dravevan.business.notifications.message.impl.scan;

import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractEventNotificationMessage;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;

import org.apache.commons.lang3.BooleanUtils;

public class ScanFinishedResultMessage extends AbstractEventNotificationMessage<NetworkScanOperationFinishedEvent> {

    public ScanFinishedResultMessage(@NonNull NotificationFormatOptions formatOptions, @NonNull String lineSeparator, @NonNull FQDN fqdn, @NonNull NetworkScanOperationFinishedEvent event) {
        super(formatOptions, lineSeparator, fqdn, event);
    }

    @Override
    protected String getTitleI18N() {
        return String.format("%s - Network Scan result", ApplicationName.VALUE);
    }

    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();

        ScanHistoryJob job = this.getEvent().getHistoryJob();
        builder.append("Scan ");
        builder.append("\"").append(job.getName()).append("\"");
        // BooleanUtils.isTrue maps a null canceled flag to false, so only an explicit true
        // produces "canceled"; anything else yields "result".
        builder.append(String.format(" %s", BooleanUtils.isTrue(job.getCanceled()) ? "canceled" : "result"));
        builder.append(this.getLineSeparator());

        if (this.getFormatOptions().isFqdnInNotificationText()) {
            builder.append(this.getFormattedSystemFQDN());
            builder.append(this.getLineSeparator());
        }

        builder.append(this.getLineSeparator());
        builder.append("Scan executed by: ").append(job.getExecutor().getExecutorAsPrettyString());
        builder.append(this.getLineSeparator());
        builder.append(this.getLineSeparator());

        // Each newline character in the stored result becomes the configured separator, so a CRLF
        // separator turns "x\ny" into "x\r\ny" and the body matches the header's line breaks.
        builder.append(Pattern.compile("\\n").matcher(job.getResult())
                .replaceAll(this.getLineSeparator()));

        return builder.toString();
    }
}
