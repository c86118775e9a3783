/*
 * Builds email-specific notification messages on top of the shared message factory. The three
 * event-based getMessage overrides delegate to the superclass, cast the result to its concrete
 * type and switch on email formatting before returning it. getDiffMessage wraps two backups in a
 * ConfigDiffMessage that is rendered through the injected TemplateProcessor. getBackupsMessage
 * turns a list of backups into one mail with one attachment: the raw backup for a single backup,
 * or a zip of all of them otherwise. getConfigSearchMessage builds a subject and body that carry
 * the FQDN as far as the superclass format options ask for it.
 */
package net.dravevan.business.notifications.senders.email.message;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.notifications.message.AbstractNotificationMessageFactory;
import net.dravevan.business.notifications.message.DeviceListPrinter;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.message.NotificationMessage;
import net.dravevan.business.notifications.message.impl.device.BackupConfigChangedResultMessage;
import net.dravevan.business.notifications.message.impl.device.BackupOperationFinishedResultMessage;
import net.dravevan.business.notifications.message.impl.device.DiscoveryOperationFinishedResultMessage;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.service.mail.MailAttachment;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Email notification factory
 */
public class EmailNotificationMessageFactory extends AbstractNotificationMessageFactory {

    private static final Logger log = LoggerFactory.getLogger(EmailNotificationMessageFactory.class);

    /**
     * Template engine used only for diff messages; it is handed to each ConfigDiffMessage that
     * getDiffMessage creates.
     */
    private final TemplateProcessor templateProcessor;

    /**
     * Ctor
     *
     * @param repositoryProvider  entity repositories
     * @param fqdn                Internet domain name
     * @param templateProcessor   message template processor
     * @param deviceListPrinter   device list printer
     */
    public EmailNotificationMessageFactory(
            @NonNull final RepositoryProvider repositoryProvider,
            @NonNull FQDN fqdn,
            @NonNull TemplateProcessor templateProcessor,
            @NonNull DeviceListPrinter deviceListPrinter
    ) {
        // The superclass keeps the repositories, FQDN and device list printer and exposes them
        // through getters such as getFqdn, getFormatOptions and getLineSeparator, which the
        // methods below use.
        super(repositoryProvider, fqdn, deviceListPrinter);
        this.templateProcessor = templateProcessor;
    }

    @Override
    public NotificationMessage getMessage(
            @NonNull final BackupOperationFinishedEvent event,
            @NonNull BackupOperationResult result
    ) {
        // The cast relies on the superclass returning a BackupConfigChangedResultMessage for this
        // overload; any other type fails with ClassCastException.
        BackupConfigChangedResultMessage message = (BackupConfigChangedResultMessage) super.getMessage(event, result);
        // Flags the message for email formatting before it goes back to the email sender; the
        // other two overloads do the same for their own message types.
        message.setFormatForEmail(true);
        return message;
    }

    @Override
    public NotificationMessage getMessage(@NonNull final BackupOperationFinishedEvent event) {
        BackupOperationFinishedResultMessage message = (BackupOperationFinishedResultMessage) super.getMessage(event);
        message.setFormatForEmail(true);
        return message;
    }

    @Override
    public NotificationMessage getMessage(@NonNull final DiscoveryOperationFinishedEvent event) {
        DiscoveryOperationFinishedResultMessage message = (DiscoveryOperationFinishedResultMessage) super.getMessage(event);
        message.setFormatForEmail(true);
        return message;
    }

    @Override
    public Optional<DiffNotificationMessage> getDiffMessage(
            @NonNull final BackupEntity original,
            @NonNull final BackupEntity revised,
            @NonNull final DiffSendOptions options,
            final boolean scheduled
    ) {
        // Mutates the caller's options, replacing any context size already set with the configured
        // diff context size; the same options object is then passed into the diff message.
        options.setContextSize(super.getNotificationConfig().getDiffContextSize());
        // The Optional is always present, so this factory never suppresses a diff for email.
        return Optional.of(new ConfigDiffMessage(
                super.getFormatOptions(),
                super.getLineSeparator(),
                super.getFqdn(),
                templateProcessor,
                options,
                original,
                revised,
                scheduled));
    }

    @Override
    public List<SenderMessageBuilder> getBackupsMessage(
            @NonNull final List<BackupEntity> backups,
            final String recipient,
            final boolean isWindows
    ) throws ServiceException {

        final String subject;
        final String text;
        final MailAttachment attachment;
        // Read before the size check, so an empty list throws IndexOutOfBoundsException; the first
        // backup's device address names the subject and the file for the whole list.
        String deviceAddress = backups.get(0).getDevice().getAddress();
        // A single backup is attached uncompressed, with its own file extension and MIME type.
        if(backups.size() == 1) {
            final BackupEntity backup = backups.get(0);
            subject = String.format("Backup from %s downloaded %s", deviceAddress, Util.formatBackupDate(backup));
            text = "Your backup file is in the attached of this email.";

            // fix line separators for Windows
            byte[] backupBytes = backup.getBytesBackup();
            // For Windows, LF-only content becomes CRLF, so 'a\nb' turns into 'a\r\nb'; content
            // that already holds any CRLF is left as it is. Both conversions use the platform
            // default charset.
            if(isWindows) {
                String backupString = new String(backupBytes);

                if(!backupString.contains("\r\n")) {
                    backupBytes = new String(backupBytes)
                            // replace all other newlines
                            .replace("\n", "\r\n").getBytes();
                }
            }

            // The extension comes from the backup type, and the two %s placeholders are filled
            // below with the device address and the formatted backup date.
            String backupFormattedString = "Backup_%s_%s" + Util.determineFileExtensionForBackup(backup.getType());

            attachment = new MailAttachment(
                    String.format(backupFormattedString, deviceAddress, Util.formatBackupDate(backup)),
                    Util.determineMimeTypeForBackup(backup.getType()),
                    backupBytes
            );
        } else {
            final byte[] zipFileBytes;
            try {
                // Several backups go into one zip; isWindows is passed through to the zip helper.
                zipFileBytes = Util.zipBackups(backups, isWindows);
            } catch (ZipException e) {
                log.warn("Unable to make '.zip' from backups !!!", e);
                // When the ZipException carries no message, the cause's message is used instead,
                // so the ServiceException explains the failure wherever a cause does; both may
                // still be null.
                String errMsg = e.getMessage();
                // trick for a cause message
                if(errMsg == null && (e.getCause() != null)) {
                    errMsg = e.getCause().getMessage();
                }

                throw new ServiceException(errMsg);
            }
            // Example: three backups give the subject '3 backups from ' followed by the first
            // backup's device address.
            subject = String.format("%d backups from %s", backups.size(), deviceAddress);
            text = "Your backups are attached as a .zip file to this email.";

            attachment = new MailAttachment(
                    String.format("Backup_%s.zip", deviceAddress),
                    "application/zip",
                    zipFileBytes
            );
        }

        // Either branch yields exactly one builder; the recipient is passed through unchanged and
        // may be null.
        return Collections.singletonList(SenderMessageBuilder
                .builder()
                .subject(subject)
                .text(text)
                .mailAttachment(attachment)
                .recipient(recipient)
                .build()
        );
    }

    @Override
    public SenderMessageBuilder getConfigSearchMessage(
            @NonNull final String searchTerm,
            final String recipient
    ) {
        String title = ApplicationName.VALUE + " - Config Search export";

        if(super.getFormatOptions().isFqdnInNotificationTitle()) {

            // With the title option on, the title is prefixed with the FQDN, or with 'Unknown'
            // when none is available, giving 'host - <application name> - Config Search export'.
            title = (super.getFqdn().isAvailable() ? super.getFqdn().getValue() + " - ": "Unknown - ") + title;
        }

        String text = "Config search export for: " + searchTerm;
        // With the text option on, a line using the superclass line separator adds 'System: ' with
        // the FQDN or 'Unknown'.
        if(super.getFormatOptions().isFqdnInNotificationText()) {
            text += super.getLineSeparator()
                    + "System: " + (super.getFqdn().isAvailable() ? super.getFqdn().getValue() : "Unknown");
        }

        // No attachment is set on this builder.
        return SenderMessageBuilder.builder()
                .subject(title)
                .text(text)
                .recipient(recipient)
                .build();
    }
}
