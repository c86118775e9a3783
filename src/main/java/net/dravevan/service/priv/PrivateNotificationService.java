/*
 * Declares storage and testing for the email, Slack and Pushover notification senders, plus the
 * general notification config and a set of sender statuses. Each sender has the same trio of
 * methods: save with the acting user, get, and run a test whose NotificationTestResult is handed
 * to a PostMethodCallback instead of being returned.
 */
package net.dravevan.service.priv;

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
import net.dravevan.service.PrivateService;

public interface PrivateNotificationService extends PrivateService {

    Set<NotificationSenderStatus> getSenderStatuses();

    void saveEmailConfig(@NonNull EmailConfigEntity config, @NonNull DravevanUser user);

    EmailConfigEntity getEmailConfig();

    /**
     * The test takes a config argument, so a config can be tried before saveEmailConfig stores it;
     * the Slack and Pushover tests follow the same shape.
     */
    void runEmailConfigTest(@NonNull EmailConfigEntity config, @NonNull PostMethodCallback<NotificationTestResult> callback);

    void saveSlackConfig(@NonNull SlackConfigEntity config, @NonNull DravevanUser user);

    SlackConfigEntity getSlackConfig();

    void runSlackConfigTest(@NonNull SlackConfigEntity config, @NonNull PostMethodCallback<NotificationTestResult> callback);

    void savePushoverConfig(@NonNull PushoverConfigEntity config, @NonNull DravevanUser user);

    PushoverConfigEntity getPushoverConfig();

    void runPushoverConfigTest(@NonNull PushoverConfigEntity config, @NonNull PostMethodCallback<NotificationTestResult> callback);

    NotificationConfigEntity getNotificationConfig();

    void saveNotificationConfig(@NonNull NotificationConfigEntity config, @NonNull DravevanUser principal);
}
