package net.dravevan.service.pub.vaadin;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.service.PublicService;

import org.springframework.scheduling.annotation.Async;

/**
 * Each notification channel (email, Slack, Pushover) has a save method, a get method and an async
 * test. The documented getters return an empty instance instead of null when nothing is saved yet.
 */
public interface VaadinNotificationsService extends PublicService {

    /**
     * Returned as a Set, so statuses come in no fixed order.
     */
    Set<NotificationSenderStatus> getSenderStatuses();

    /**
     * Save/update Email configuration as the system's standard configuration.
     *
     * @param config email configuration to save
     * @param user   user who is saving and updating the configuration
     */
    void saveEmailConfig(@NonNull EmailConfigEntity config, @NonNull DravevanUser user);

    /**
     * Fetch the current Email configuration, does not return null.
     *
     * @return the current email configuration, or an empty instance if the configuration does not exist yet
     */
    EmailConfigEntity getEmailConfig();

    /**
     * Run a test of the email configuration with the supplied data.
     *
     * @param config   email configuration to test and validate
     * @param user     user who is running the test
     * @param callback callback to run upon task completion
     */
    @Async
    void runEmailConfigTest(@NonNull EmailConfigEntity config, @NonNull DravevanUser user, @NonNull PostMethodCallback<NotificationTestResult> callback);

    /**
     * Save/update Slack configuration as the system's standard configuration.
     *
     * @param config slack configuration to save
     * @param user   user who is saving and updating the configuration
     */
    void saveSlackConfig(@NonNull SlackConfigEntity config, @NonNull DravevanUser user);

    /**
     * Fetch the current Slack configuration, does not return null.
     *
     * @return the current slack configuration, or an empty instance if the configuration does not exist yet
     */
    SlackConfigEntity getSlackConfig();

    @Async
    void runSlackConfigTest(@NonNull SlackConfigEntity config, @NonNull DravevanUser user, @NonNull PostMethodCallback<NotificationTestResult> callback);

    /**
     * Save/update Pushover configuration as the system's standard configuration.
     *
     * @param config pushover configuration to save
     * @param user   user who is saving and updating the configuration
     */
    void savePushoverConfig(@NonNull PushoverConfigEntity config, @NonNull DravevanUser user);

    /**
     * Fetch the current Pushover configuration, does not return null.
     *
     * @return the current pushover configuration, or an empty instance if the configuration does not exist yet
     */
    PushoverConfigEntity getPushoverConfig();

    /**
     * Same contract as runSlackConfigTest. The outcome arrives only through the callback, and the
     * method returns before the test finishes when it is called through the Spring proxy.
     */
    @Async
    void runPushoverConfigTest(@NonNull PushoverConfigEntity config, @NonNull DravevanUser user, @NonNull PostMethodCallback<NotificationTestResult> callback);

    /**
     * Fetch the current Notification configuration, does not return null.
     *
     * @return the current notification configuration, or an empty instance if the configuration does not exist yet
     */
    NotificationConfigEntity getNotificationConfig();

    /**
     * Save/update the notification configuration as the system's standard configuration.
     *
     * @param config notification configuration to save
     * @param user   user who is saving and updating the configuration
     */
    void saveNotificationConfig(@NonNull NotificationConfigEntity config, @NonNull DravevanUser user);

}
