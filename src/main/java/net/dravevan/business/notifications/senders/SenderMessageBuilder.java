/*
 * Collects every field any sender may need through the Lombok-generated builder, then projects
 * them into channel-specific value objects: EmailMessage takes subject and attachment,
 * SlackMessage takes file name, content title and initial comment, and both share text and
 * recipient.
 */
package net.dravevan.business.notifications.senders;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import net.dravevan.common.service.mail.MailAttachment;

@Builder
public class SenderMessageBuilder {

    private final String subject;
    private final MailAttachment mailAttachment;
    private final String fileName;
    private final String contentTitle;
    private final String initialComment;
    private final String text;
    private final String recipient;

    /**
     * Builds a new EmailMessage on each call; fields meant only for Slack are not carried over,
     * and fields never set on the builder stay null.
     */
    public EmailMessage getEmailMessage() {
        return new EmailMessage(subject, mailAttachment, text, recipient);
    }

    public SlackMessage getSlackMessage() {
        return new SlackMessage(fileName, contentTitle, initialComment, text, recipient);
    }

    /**
     * Immutable carriers with getters only; every field is fixed by the all-args constructor.
     */
    @AllArgsConstructor
    @Getter
    public static class SlackMessage {
        private final String fileName;
        private final String contentTitle;
        private final String initialComment;
        private final String text;
        private final String recipient;
    }

    @AllArgsConstructor
    @Getter
    public static class EmailMessage {
        private final String subject;
        private final MailAttachment mailAttachment;
        private final String text;
        private final String recipient;
    }
}
