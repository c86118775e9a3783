/*
 * Manages the email, Slack and Pushover notification channels and the general notification
 * configuration. It reports each sender's enabled state and recipient, loads and saves config
 * entities through repositories looked up from RepositoryProvider, and runs test sends in the
 * background, reporting the outcome through a callback. Each save writes the entity inside a
 * transaction and registers work with TxSynchronization.afterCommit. That work reconfigures the
 * live sender or processor and publishes a settings event carrying the entity returned by save.
 */
package net.dravevan.service.priv.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.TxSynchronization;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.processor.NotificationEventProcessor;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.common.ui.User;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.notification.email_config.EmailConfigRepository;
import net.dravevan.data.repository.notification.notification_config.NotificationConfigRepository;
import net.dravevan.data.repository.notification.push_over_config.PushoverConfigRepository;
import net.dravevan.data.repository.notification.slack_config.SlackConfigRepository;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.unsorted.event.EmailSettingsEvent;
import net.dravevan.unsorted.event.NotificationSettingsEvent;
import net.dravevan.unsorted.event.PushoverSettingsEvent;
import net.dravevan.unsorted.event.SlackSettingsEvent;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

/**
 * Default {@link PrivateNotificationService} implementation
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PrivateNotificationServiceImpl implements PrivateNotificationService {

    @NonNull
    private final NotificationSender<EmailConfigEntity> emailNotificationSender;
    @NonNull
    private final NotificationSender<SlackConfigEntity> slackNotificationSender;
    @NonNull
    private final NotificationSender<PushoverConfigEntity> pushoverNotificationSender;
    @NonNull
    private final NotificationEventProcessor<NotificationConfigEntity> notificationEventProcessor;
    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Set<NotificationSenderStatus> getSenderStatuses() {
        // Insertion order is kept, so callers always see the statuses as email, Pushover, then
        // Slack, and the capacity of 3 matches the three entries added.
        Set<NotificationSenderStatus> statuses = new LinkedHashSet<>(3);

        // Status values come from the config each sender currently holds, not from the repository.
        EmailConfigEntity emailConfig = emailNotificationSender.getConfig();
        NotificationSenderStatus emailSenderStatus = new NotificationSenderStatus(SenderType.EMAIL, emailConfig.getEnabled(), emailNotificationSender.supportRecipient());
        emailSenderStatus.setRecipient(emailConfig.getMailTo());
        emailSenderStatus.setRecipientAttributeName(emailNotificationSender.getRecipientAttributeName());
        statuses.add(emailSenderStatus);

        // The Pushover status gets no recipient or recipient attribute name, so both stay at
        // whatever NotificationSenderStatus defaults to.
        PushoverConfigEntity pushoverConfig = pushoverNotificationSender.getConfig();
        NotificationSenderStatus pushoverSenderStatus = new NotificationSenderStatus(SenderType.PUSHOVER, pushoverConfig.getEnabled(), pushoverNotificationSender.supportRecipient());
        statuses.add(pushoverSenderStatus);

        SlackConfigEntity slackConfig = slackNotificationSender.getConfig();
        NotificationSenderStatus slackSenderStatus = new NotificationSenderStatus(SenderType.SLACK, slackConfig.getEnabled(), slackNotificationSender.supportRecipient());
        slackSenderStatus.setRecipient(slackConfig.getChannelID());
        slackSenderStatus.setRecipientAttributeName(slackNotificationSender.getRecipientAttributeName());
        statuses.add(slackSenderStatus);

        return statuses;
    }

    @Override
    @Transactional
    public void saveEmailConfig(@NonNull EmailConfigEntity emailConfig, @NonNull DravevanUser dravevanUser) {
        // The entity returned by save, not the argument, is what the settings event later carries.
        EmailConfigEntity savedConfig = repositoryProvider.lookup(EmailConfigRepository.class).save(emailConfig);
        // The sender is reconfigured and the event published only inside this callback, registered
        // with afterCommit, rather than straight after save.
        TxSynchronization.afterCommit(() -> {
            // The sender receives copy() of the argument rather than the argument itself.
            this.emailNotificationSender.reconfigureSender(emailConfig.copy());
            // The cast of dravevanUser to User is evaluated only when this callback runs, so a
            // non-User argument fails at that point, not at the start of the method.
            this.eventPublisher.publishEvent(new EmailSettingsEvent(savedConfig).withUserInfo((User) dravevanUser));
        });
    }

    @Override
    @Transactional(readOnly = true)
    public EmailConfigEntity getEmailConfig() {
        // Unlike the Pushover and notification getters, the repository result is returned as is,
        // with no Optional unwrapping; the row chosen is the one with the earliest createTime.
        return repositoryProvider.lookup(EmailConfigRepository.class).findFirstByOrderByCreateTimeAsc();
    }

    @Override
    @Async
    public void runEmailConfigTest(
            @NonNull EmailConfigEntity emailConfig,
            @NonNull PostMethodCallback<NotificationTestResult> callback) {
        try {
            // A NotificationSenderException becomes a result carrying its message and the method
            // returns early; success yields the no-argument result. Any other exception escapes
            // without the callback ever running.
            emailNotificationSender.sendNotificationTest(emailConfig);
        } catch (NotificationSenderException e) {
            callback.execute(new NotificationTestResult(e.getMessage()));
            return;
        }
        callback.execute(new NotificationTestResult());
    }

    @Override
    @Transactional
    public void saveSlackConfig(@NonNull SlackConfigEntity slackConfig, @NonNull DravevanUser dravevanUser) {
        SlackConfigEntity savedConfig = repositoryProvider.lookup(SlackConfigRepository.class).save(slackConfig);
        TxSynchronization.afterCommit(() -> {
            this.slackNotificationSender.reconfigureSender(slackConfig.copy());
            this.eventPublisher.publishEvent(new SlackSettingsEvent(savedConfig).withUserInfo((User) dravevanUser));
        });
    }

    @Override
    @Transactional(readOnly = true)
    public SlackConfigEntity getSlackConfig() {
        // Same lookup as the email getter: the earliest-created Slack config, returned without
        // Optional unwrapping.
        return repositoryProvider.lookup(SlackConfigRepository.class).findFirstByOrderByCreateTimeAsc();
    }

    @Override
    @Async
    public void runSlackConfigTest(
            @NonNull SlackConfigEntity config,
            @NonNull PostMethodCallback<NotificationTestResult> callback) {
        // Mirrors the email test: the exception message goes to the callback on failure, and the
        // empty result on success.
        try {
            slackNotificationSender.sendNotificationTest(config);
        } catch (NotificationSenderException e) {
            callback.execute(new NotificationTestResult(e.getMessage()));
            return;
        }
        callback.execute(new NotificationTestResult());
    }

    @Override
    @Transactional
    public void savePushoverConfig(@NonNull PushoverConfigEntity config, @NonNull DravevanUser dravevanUser) {
        PushoverConfigEntity savedConfig = repositoryProvider.lookup(PushoverConfigRepository.class).save(config);
        TxSynchronization.afterCommit(()->{
            this.pushoverNotificationSender.reconfigureSender(config.copy());
            this.eventPublisher.publishEvent(new PushoverSettingsEvent(savedConfig).withUserInfo((User) dravevanUser));
        });
    }

    @Override
    @Transactional(readOnly = true)
    public PushoverConfigEntity getPushoverConfig() {
        // An empty Optional, meaning no Pushover config row exists, is turned into null for the
        // caller.
        return repositoryProvider.lookup(PushoverConfigRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);
    }

    @Override
    @Async
    public void runPushoverConfigTest(
            @NonNull PushoverConfigEntity config,
            @NonNull PostMethodCallback<NotificationTestResult> callback) {
        // Same flow as the other tests. Only NotificationSenderException is turned into a failed
        // result.
        try {
            pushoverNotificationSender.sendNotificationTest(config);
        } catch (NotificationSenderException e) {
            callback.execute(new NotificationTestResult(e.getMessage()));
            return;
        }
        callback.execute(new NotificationTestResult());
    }

    @Override
    @Transactional(readOnly = true)
    public NotificationConfigEntity getNotificationConfig() {
        // Returns null rather than an empty Optional when no notification config has been stored.
        return repositoryProvider.lookup(NotificationConfigRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);
    }

    @Override
    @Transactional
    public void saveNotificationConfig(@NonNull NotificationConfigEntity config, @NonNull DravevanUser dravevanUser) {
        NotificationConfigEntity savedConfig = repositoryProvider.lookup(NotificationConfigRepository.class).save(config);

        // Logs the config passed in through its toString, before the transaction commits, so this
        // line appears even if the commit later fails.
        log.info("Notification configuration has been saved. '{}'.", config);

        TxSynchronization.afterCommit(() -> {
            // The general config reconfigures the event processor rather than a sender, again with
            // a copy() of the argument and only after commit.
            notificationEventProcessor.reconfigureHandler(config.copy());
            this.eventPublisher.publishEvent(new NotificationSettingsEvent(savedConfig).withUserInfo((User) dravevanUser));
        });
    }
}
