package net.dravevan.business.notifications.message;

/**
 * Message that can contain both, the text and attachments, or just the text.
 * <p>
 * To send just the text or just the attachments, use interface {@link NotificationMessageWithAttachments} for
 * attachments, or use just the subject and the message for the text.
 * <p>
 * To send both, the text and attachments, use {@link NotificationMessageWithAttachments}. Note, that besides the text
 * or the attachments, this message can still have a subject.
 */
public interface NotificationMessage {

    /**
     * Used as the subject. It may carry the system FQDN as a prefix, depending on format options.
     */
    String getTitle();

    String getText();
}
