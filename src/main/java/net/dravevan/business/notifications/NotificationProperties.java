package net.dravevan.business.notifications;

import lombok.Getter;
import lombok.Setter;

/**
 * Filled by Spring binding under dravevan.server.notifications, and keys that are absent stay 0 or
 * false, the Slack API at its public address. The mail queue settings are copied into MailSenderProperties.
 */
@Setter
@Getter
public class NotificationProperties {

    private int mailSchedulerPoolSize;
    private int mailConnectionTimeout;
    private int mailReadTimeout;
    private int mailWriteTimeout;
    private int mailSendPeriodicity;
    private boolean mailQueueExpire;
    private long mailQueueExpireTime;
    /**
     * The Slack Web API the Slack client calls.
     */
    private String slackApiBasePath = "https://slack.com/api";

}
