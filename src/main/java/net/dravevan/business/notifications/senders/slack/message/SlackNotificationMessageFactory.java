/*
 * Builds the Slack form of each notification: a configuration diff wrapped in ConfigDiffMessage,
 * one attachment-style message per downloaded backup, and a config search export message. Every
 * builder draws its format options, line separator and FQDN from state held by the inherited base
 * factory. The diff path also writes the notification config's context size into the caller's
 * options before it wraps them.
 */
package net.dravevan.business.notifications.senders.slack.message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.message.AbstractNotificationMessageFactory;
import net.dravevan.business.notifications.message.DeviceListPrinter;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.unsorted.Util;

/**
 * Factory for Slack notification messages
 */
public class SlackNotificationMessageFactory extends AbstractNotificationMessageFactory {

    public SlackNotificationMessageFactory(@NonNull RepositoryProvider repositoryProvider,
                                           @NonNull FQDN fqdn,
                                           @NonNull DeviceListPrinter deviceListPrinter) {
        super(repositoryProvider, fqdn, deviceListPrinter);
    }

    @Override
    public Optional<DiffNotificationMessage> getDiffMessage(@NonNull BackupEntity original,
                                                            @NonNull BackupEntity revised,
                                                            @NonNull DiffSendOptions options,
                                                            boolean scheduled) {
        // This mutates the caller's DiffSendOptions, so any context size the caller chose is
        // replaced by the notification setting and stays replaced on that object after this
        // returns.
        options.setContextSize(getNotificationConfig().getDiffContextSize());

        // The Optional is always present here; the diff text itself is rendered only later, when
        // the message's text is read.
        return Optional.of(new ConfigDiffMessage(
                getFormatOptions(), getLineSeparator(),
                getFqdn(), options,
                original, revised,
                scheduled));
    }

    @Override
    public List<SenderMessageBuilder> getBackupsMessage(@NonNull List<BackupEntity> backups, String recipient, boolean isWindows) {
        // An empty backup list yields an empty list; otherwise there is exactly one message per
        // backup, in input order.
        List<SenderMessageBuilder> messages = new ArrayList<>();

        for (BackupEntity backup : backups) {
            // The raw backup bytes are decoded with the platform default charset and sent as the
            // message text.
            String encodedBackup = new String(backup.getBytesBackup());
            // The create time is treated as epoch seconds, and the 1000L literal forces long
            // arithmetic, so a value such as 2,000,000,000 becomes 2,000,000,000,000 ms instead of
            // overflowing int. The formatter is built per backup and uses the JVM default time
            // zone.
            String message = "Backup of '" + backup.getDevice().getAddress() + "' downloaded " +
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(backup.getCreateTime() * 1000L));

            // The file name is "backup" followed by an extension chosen from the backup type.
            SenderMessageBuilder messageBuilder = SenderMessageBuilder.builder()
                    .fileName("backup" + Util.determineFileExtensionForBackup(backup.getType()))
                    .contentTitle("Backup of '" + backup.getDevice().getAddress())
                    .initialComment(message)
                    .text(encodedBackup)
                    .recipient(Objects.isNull(recipient) ? null : recipient)
                    .build();

            messages.add(messageBuilder);
        }

        return messages;
    }

    @Override
    public SenderMessageBuilder getConfigSearchMessage(@NonNull String searchTerm, String recipient) {
        String title = ApplicationName.VALUE + " - Config Search export";
        if (getFormatOptions().isFqdnInNotificationTitle()) {
            // An FQDN prefix is added only when titles are set to carry it, giving "<fqdn> - <app>
            // - Config Search export", or "Unknown - ..." when no FQDN is available.
            title = (getFqdn().isAvailable() ? getFqdn().getValue() + " - " : "Unknown - ") + title;
        }

        String text = "Config search export for: " + searchTerm;
        if (getFormatOptions().isFqdnInNotificationText()) {
            // The system line goes after a line separator and falls back to "Unknown" in the same
            // way as the title.
            text += getLineSeparator() + "System: " + (getFqdn().isAvailable() ? getFqdn().getValue() : "Unknown");
        }

        return SenderMessageBuilder.builder()
                .contentTitle(title)
                .text(text)
                .recipient(recipient)
                .build();
    }

}
