package net.dravevan.common.service.mail;

import lombok.Getter;
import lombok.Setter;

/**
 * Settings of the {@link QueuedMailSender} itself, apart from the mail server.
 */
@Getter
@Setter
public class MailSenderProperties {

    /**
     * Period of the queue sending task, in milliseconds.
     */
    private long sendPeriodicity;

    /**
     * Whether a queued message that keeps failing is dropped once older than {@link #queueExpireTime}.
     */
    private boolean queueExpire;

    /**
     * Age in seconds after which a failing queued message expires.
     */
    private long queueExpireTime;

    /**
     * Whether a message to several recipients is sent as one message per recipient.
     */
    private boolean messagePerRecipient;

    private String messageEncoding = "UTF-8";
}
