package net.dravevan.business.notifications.senders;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.message.NotificationMessageFactory;
import net.dravevan.system.service.HasConfig;
import net.dravevan.system.service.SystemService;

import org.springframework.scheduling.annotation.Async;

/**
 * Notification channel with config type T. Its lifecycle comes from SystemService and diff sending
 * from DiffNotificationSender.
 */
public interface NotificationSender<T> extends HasConfig<T>, SystemService, DiffNotificationSender {

    /**
     * Runs on the named executor when called through the Spring proxy. Callers don't wait and get
     * no result or exception back.
     */
    @Async("asyncNotificationTaskExecutor")
    void sendNotification(@NonNull String title, @NonNull String text);

    SenderResult sendConfigSearch(@NonNull SenderMessageBuilder message, @NonNull BackupFile attachment);

    SenderResult sendBackups(List<SenderMessageBuilder> messages);

    /**
     * Tests against the given config, not the one currently applied. Failures surface as
     * NotificationSenderException.
     */
    void sendNotificationTest(@NonNull T config) throws NotificationSenderException;

    /**
     * Return line separator for messages.
     * @return line separator used in messages
     */
    String getLineSeparator();

    SenderType getType();

    /**
     * Return a flag whether this sender can send messages to recipients.
     * @return true if sender can send messages to recipients
     */
    boolean supportRecipient();

    /**
     * Return a flag whether this sender can send backups.
     * @return true if this sender can send backups
     */
    boolean supportSendBackups();


    /**
     * Return a flag whether this sender can send backup diffs.
     * @return true if this sender can send backup diffs
     */
    boolean supportSendBackupDiff();

    /**
     * Returns default message recipient of the sender.
     * @return explicit recipient
     */
    String getDefaultRecipient();

    /**
     * Return name of the potential attribute responsible for storing recipient.
     * @return name of the attribute if supported
     */
    String getRecipientAttributeName();


    /**
     * Stop the sender, apply the new config and start the sender again.
     *
     * @param config sender config
     */
    void reconfigureSender(@NonNull T config);

    NotificationMessageFactory getMessageFactory();
}
