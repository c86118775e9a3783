/*
 * Passes UI requests for notification settings and sender tests straight to the private
 * notification service, which is the only state it holds. Email, Slack and Pushover each get the
 * same three calls: save, get and test. A general notification config adds one more get and save.
 * Saves and tests log the acting user first, while getters and the sender status query forward
 * without logging. Tests hand their outcome to the caller's callback instead of returning it, and
 * they use the user only for the log line.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;

/**
 * Implementation of the public service to be used by The UI providing all notification operations (email, slack, pushover)
 */

@Builder
@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class VaadinNotificationsServiceImpl implements VaadinNotificationsService {

    /**
     * Private service to be used by this implementation facade
     */
    @NonNull
    private final PrivateNotificationService privateNotificationService;

    /**
     * The private service's set is returned directly, with no filtering or copying in this layer.
     */
    @Override
    public Set<NotificationSenderStatus> getSenderStatuses() {
        return this.privateNotificationService.getSenderStatuses();
    }

    @Override
    public void saveEmailConfig(@NonNull final EmailConfigEntity config, @NonNull final DravevanUser dravevanUser) {
        // The user name is read and logged before delegation, so a save attempt is recorded even
        // if the private service then fails.
        log.info("User '{}' saves '{}'", dravevanUser.getUsername(), config);
        this.privateNotificationService.saveEmailConfig(config, dravevanUser);
    }

    @Override
    public EmailConfigEntity getEmailConfig() {
        return this.privateNotificationService.getEmailConfig();
    }

    @Override
    public void runEmailConfigTest(@NonNull final EmailConfigEntity config, @NonNull final DravevanUser dravevanUser,
                                   @NonNull final PostMethodCallback<NotificationTestResult> callback) {
        log.info("User '{}' trigger email test operation with '{}'", dravevanUser.getUsername(), config);
        // Only the config and callback are passed on; the user is not. The test outcome arrives
        // through the callback, and this method returns nothing.
        this.privateNotificationService.runEmailConfigTest(config, callback);
    }

    @Override
    public void saveSlackConfig(@NonNull final SlackConfigEntity config, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' saves '{}'", dravevanUser.getUsername(), config);
        // Like the email save, this passes the user along with the config, unlike the Slack test
        // below.
        this.privateNotificationService.saveSlackConfig(config, dravevanUser);
    }

    @Override
    public SlackConfigEntity getSlackConfig() {
        return this.privateNotificationService.getSlackConfig();
    }

    @Override
    public void runSlackConfigTest(@NonNull final SlackConfigEntity config, @NonNull final DravevanUser dravevanUser,
                                   @NonNull final PostMethodCallback<NotificationTestResult> callback) {
        log.info("User '{}' trigger slack test operation with '{}'", dravevanUser.getUsername(), config);
        // This has the same shape as the email test: the user is logged here and then dropped, and
        // the result reaches the UI only through the callback.
        this.privateNotificationService.runSlackConfigTest(config, callback);
    }

    @Override
    public void savePushoverConfig(@NonNull final PushoverConfigEntity config, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' saves '{}'", dravevanUser.getUsername(), config);
        this.privateNotificationService.savePushoverConfig(config, dravevanUser);
    }

    @Override
    public PushoverConfigEntity getPushoverConfig() {
        return this.privateNotificationService.getPushoverConfig();
    }

    @Override
    public void runPushoverConfigTest(@NonNull final PushoverConfigEntity config, @NonNull final DravevanUser dravevanUser,
                                      @NonNull final PostMethodCallback<NotificationTestResult> callback) {
        log.info("User '{}' trigger pushover test operation with '{}'", dravevanUser.getUsername(), config);
        // As with the other two tests, only the config and callback go to the private service.
        this.privateNotificationService.runPushoverConfigTest(config, callback);
    }

    @Override
    public NotificationConfigEntity getNotificationConfig() {
        return this.privateNotificationService.getNotificationConfig();
    }

    @Override
    public void saveNotificationConfig(@NonNull final NotificationConfigEntity config, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' saves '{}'", dravevanUser.getUsername(), config);
        // This is the general notification config, not a channel config, and it is saved with the
        // user passed along like the channel saves.
        this.privateNotificationService.saveNotificationConfig(config, dravevanUser);
    }
}
