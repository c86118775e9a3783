package net.dravevan.business.notifications;

import lombok.Getter;
import lombok.Setter;

/**
 * Filled by Spring binding under dravevan.server.notifications, and keys that are absent stay 0 or
 * false. The mail queue settings are copied into MailSenderProperties.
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

}
