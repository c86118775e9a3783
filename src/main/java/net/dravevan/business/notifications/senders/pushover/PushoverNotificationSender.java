/*
 * Sends notifications to Pushover through a REST client, using the delivery key from the stored
 * Pushover configuration with the earliest create time. Only plain title and text notifications
 * and the test message are pushed. Backups, backup diffs and config search exports return
 * UNSUPPORTED_OPERATION, and the recipient getters throw because Pushover has no recipient.
 * Regular sends log Pushover failures and swallow them, while the test send rethrows them as
 * NotificationSenderException so the caller learns of the error.
 */
package net.dravevan.business.notifications.senders.pushover;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.AbstractNotificationSender;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.business.notifications.senders.pushover.client.MessagePriority;
import net.dravevan.business.notifications.senders.pushover.client.PushoverException;
import net.dravevan.business.notifications.senders.pushover.client.PushoverMessage;
import net.dravevan.business.notifications.senders.pushover.client.PushoverRestClient;
import net.dravevan.business.notifications.senders.pushover.message.PushoverNotificationMessageFactory;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.repository.notification.push_over_config.PushoverConfigRepository;
import net.dravevan.data.schema.notification.PushoverConfigEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Implementation of PushOver notification sender
 */
public class PushoverNotificationSender extends AbstractNotificationSender<PushoverConfigEntity> {

    private static final Logger log = LoggerFactory.getLogger(PushoverNotificationSender.class);

    /**
     * Public constant returned by getName.
     */
    public static final String SERVICE_NAME = "Pushover notifications";

    private static final String TEST_PUSHOVER_TITLE = "Pushover notification test";

    private final PushoverRestClient pushoverClient;
    private final PushoverConfigRepository pushoverConfigRepo;

    /**
     * Ctor
     *
     * @param appContext application context
     * @param pushoverClient REST client for pushover.net
     * @param pushoverConfigRepo DB repository for pushover configuration
     * @param messageFactory factory for creating notification messages
     */
    public PushoverNotificationSender(
            @NonNull final ApplicationContext appContext,
            @NonNull final PushoverRestClient pushoverClient,
            @NonNull final PushoverConfigRepository pushoverConfigRepo,
            @NonNull PushoverNotificationMessageFactory messageFactory
    ) {
        super(appContext, messageFactory);
        this.pushoverClient = pushoverClient;
        this.pushoverConfigRepo = pushoverConfigRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public SenderType getType() {
        return SenderType.PUSHOVER;
    }

    @Override
    public String getLineSeparator() {
        return "\n";
    }

    @Override
    public boolean supportRecipient() {
        // Matches the two recipient getters below, which throw; a caller should check this flag
        // before asking for a recipient.
        return false;
    }

    @Override
    public boolean supportSendBackups() {
        return false;
    }

    @Override
    public boolean supportSendBackupDiff() {
        return false;
    }

    @Override
    public String getDefaultRecipient() {
        throw new IllegalStateException("Pushover doesn't support recipient");
    }

    @Override
    public String getRecipientAttributeName() {
        throw new IllegalStateException("Pushover doesn't support recipient");
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected PushoverConfigEntity fetchConfig() {
        // Picks the configuration with the earliest create time and returns null when none is
        // stored.
        return pushoverConfigRepo.findFirstByOrderByCreateTimeAsc().orElse(null);
    }

    @Override
    protected void onConfigChanged(@NonNull final PushoverConfigEntity config) {
        // nothing to do here
    }

    @Override
    protected void doSendNotification(@NonNull final String title, @NonNull String text) {
        // Every notification goes out at normal priority, with the delivery key taken from the
        // current config.
        PushoverMessage pushMessage = PushoverMessage.builder()
                .deliveryKey(getConfig().getPushoverDeliveryKey())
                .priority(MessagePriority.NORMAL)
                .title(title)
                .message(text)
                .build();

        try {
            pushoverClient.pushMessage(pushMessage);
            log.trace("[sendNotification] Sent a Pushover message [title='{}', message='{}'] to '{}'.",
                    title, text, getConfig().getPushoverDeliveryKey());
        } catch (PushoverException e) {
            // Only the exception message is logged, at warn level, and nothing is rethrown, so the
            // caller gets no signal that the push failed.
            log.warn("[sendNotification] Failed to send a Pushover message - '{}'!", e.getMessage());
        }
    }

    @Override
    public SenderResult doSendConfigSearch(
            @NonNull final SenderMessageBuilder message,
            @NonNull final BackupFile attachment
    ) {
        // Returned without touching the message or the attachment; the two methods below do the
        // same.
        return SenderResult.UNSUPPORTED_OPERATION;
    }

    @Override
    protected SenderResult doSendBackupDiff(
            @NonNull final DiffNotificationMessage message,
            @NonNull final DiffSendOptions options
    ) {
        return SenderResult.UNSUPPORTED_OPERATION;
    }

    @Override
    protected SenderResult doSendBackups(@NonNull final List<SenderMessageBuilder> messages) {
        return SenderResult.UNSUPPORTED_OPERATION;
    }

    @Override
    public void sendNotificationTest(@NonNull PushoverConfigEntity pushoverConfig) throws NotificationSenderException{
        // Only an explicit FALSE rejects the config; a null enabled flag still lets the test go
        // out.
        if (Boolean.FALSE.equals(pushoverConfig.getEnabled())) {
            throw new NotificationSenderException("Internal error - Pushover sender not configured correctly");
        }

        // The key comes from the config argument rather than from getConfig, so the stored
        // configuration is not consulted for the test.
        PushoverMessage pushMessage = PushoverMessage.builder()
                .deliveryKey(pushoverConfig.getPushoverDeliveryKey())
                .priority(MessagePriority.NORMAL)
                .title(TEST_PUSHOVER_TITLE)
                .message("This is a Pushover notification test from " + ApplicationName.VALUE + ".")
                .build();

        try {
            pushoverClient.pushMessage(pushMessage);
        } catch (PushoverException e) {
            // Keeps the Pushover error text and the original exception as the cause, so the caller
            // can report why the test failed.
            throw new NotificationSenderException(e.getMessage(), e);
        }
    }
}
