/*
 * Holds one outgoing mail message: sender, display name, reply-to address, to/cc/bcc recipient
 * arrays, optional sent date, subject, body text and attachments. Messages are made only through
 * Builder, which gathers recipients in insertion-ordered sets, drops blank ones with a warning and
 * merges duplicates, then build() turns the sets into arrays for the private constructor. The
 * package-private copy() returns a message with its own recipient arrays and copied attachments.
 * The package-private setters let code in the same package swap a recipient array after building,
 * and these three arrays are the only fields that are not final.
 */
package net.dravevan.common.service.mail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RichMailMessage {

    private static final Logger log = LoggerFactory.getLogger(RichMailMessage.class);

    private final String from;
    private final String personal;
    private final String replyTo;
    private String[] to;
    private String[] cc;
    private String[] bcc;
    private final Date sentDate;
    private final String subject;
    private final String text;
    private final MailAttachment[] mailAttachments;

    /**
     * Each attachment is duplicated through its own copy(), and each recipient array is copied, so
     * changing elements in the copy leaves the original alone. The strings and the same Date
     * instance are shared. If a setter has put a null array, Arrays.copyOf throws
     * NullPointerException here.
     */
    RichMailMessage copy() {
        final MailAttachment[] clonedAttachments = new MailAttachment[mailAttachments.length];
        for (int i = 0; i < mailAttachments.length; i++) {
            clonedAttachments[i] = mailAttachments[i].copy();
        }

        return new RichMailMessage(from,
                personal,
                replyTo,
                Arrays.copyOf(to, to.length),
                Arrays.copyOf(cc, cc.length),
                Arrays.copyOf(bcc, bcc.length),
                sentDate,
                subject,
                text,
                clonedAttachments);
    }

    /**
     * Lists every field except personal, including the full body text and bcc.
     */
    @Override
    public @NonNull String toString() {
        return "RichMailMessage{" +
                "from='" + from + '\'' +
                ", replyTo='" + replyTo + '\'' +
                ", to=" + Arrays.toString(to) +
                ", cc=" + Arrays.toString(cc) +
                ", bcc=" + Arrays.toString(bcc) +
                ", sentDate=" + sentDate +
                ", subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                ", attachment=" + Arrays.toString(mailAttachments) +
                '}';
    }

    /**
     * A shorter form that leaves out personal, cc, bcc, sentDate and text, for places where the
     * body should not appear.
     */
    public @NonNull String toSimpleDescription() {
        return "RichMailMessage{" +
                "from='" + from + '\'' +
                ", replyTo='" + replyTo + '\'' +
                ", to=" + Arrays.toString(to) +
                ", subject='" + subject + '\'' +
                ", attachments=" + Arrays.toString(mailAttachments) +
                "}";
    }

    public String getFrom() {
        return from;
    }

    public String getPersonal() {
        return personal;
    }

    public String getReplyTo() {
        return replyTo;
    }

    /**
     * Returns the internal array itself, so a caller that writes into it changes the message's
     * recipients.
     */
    public String[] getTo() {
        return to;
    }

    public String[] getCc() {
        return cc;
    }

    public String[] getBcc() {
        return bcc;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public MailAttachment[] getMailAttachments() {
        return mailAttachments;
    }

    /**
     * Replaces the array as given. Unlike Builder, this does not drop blanks or duplicates and
     * accepts null.
     */
    void setTo(final String[] to) {
        this.to = to;
    }

    void setCc(final String[] cc) {
        this.cc = cc;
    }

    void setBcc(final String[] bcc) {
        this.bcc = bcc;
    }

    private RichMailMessage(
            final String from,
            final String personal,
            final String replyTo,
            final String[] to,
            final String[] cc,
            final String[] bcc,
            final Date sentDate,
            final String subject,
            final String text,
            final MailAttachment[] mailAttachments) {
        this.from = from;
        this.personal = personal;
        this.replyTo = replyTo;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.sentDate = sentDate;
        this.subject = subject;
        this.text = text;
        this.mailAttachments = mailAttachments;
    }

    public static class Builder {
        private final String from;
        private final String personal;
        private final String replyTo;
        /**
         * LinkedHashSet keeps the order of first addition and drops exact duplicates. Calling
         * to("a@x") twice stores one entry, but "A@x" and "a@x" are both kept because the
         * comparison is case-sensitive.
         */
        private final Set<String> to = new LinkedHashSet<>();
        private final Set<String> cc = new LinkedHashSet<>();
        private final Set<String> bcc = new LinkedHashSet<>();
        private final String subject;
        private final String text;
        private final List<MailAttachment> mailAttachments = new ArrayList<>();

        /**
         * This stays null unless sendDate is called, and build passes that null on.
         */
        private Date sentDate;

        /**
         * @param from      must not be <code>null</code>, otherwise exception is thrown
         * @param personal  must not be <code>null</code>, otherwise exception is thrown
         * @param to        must not be <code>null</code>, otherwise exception is thrown. Can be empty.
         * @param text      must not be <code>null</code>, otherwise exception is thrown
         * @param subject   must not be <code>null</code>, otherwise exception is thrown
         * @param replyTo   must not be <code>null</code>, otherwise exception is thrown
         */
        public Builder(@NonNull final String from,
                       @NonNull final String personal,
                       @NonNull final String to,
                       @NonNull final String text,
                       @NonNull final String subject,
                       @NonNull final String replyTo) {
            this.from = from;
            this.personal = personal;
            // An empty or whitespace-only 'to' is logged and skipped, so a built message can have
            // no 'to' recipients at all. A null argument never gets here because Lombok's @NonNull
            // check throws NullPointerException first.
            if (StringUtils.isBlank(to)) {
                log.warn("Rich mail message parameter 'to' is blank. Blank recipient 'to' is excluded");
            } else {
                this.to.add(to);
            }
            this.text = text;
            this.subject = subject;
            this.replyTo = replyTo;
        }

        public Builder sendDate(Date sentDate) {
            this.sentDate = sentDate;
            return this;
        }

        /**
         * A null argument counts as blank, so it is logged and ignored.
         */
        public Builder to(String to) {
            if (StringUtils.isBlank(to)) {
                log.warn("Rich mail message parameter 'to' is blank. Blank recipient 'to' is excluded");
                return this;
            }

            this.to.add(to);
            return this;
        }

        public Builder cc(String cc) {
            if (StringUtils.isBlank(cc)) {
                log.warn("Rich mail message parameter 'cc' is blank. Blank recipient 'cc' is excluded");
                return this;
            }

            this.cc.add(cc);
            return this;
        }

        public Builder bcc(@NonNull String bcc) {
            if (StringUtils.isBlank(bcc)) {
                log.warn("Rich mail message parameter 'bcc' is blank. Blank recipient 'bcc' is excluded");
                return this;
            }

            this.bcc.add(bcc);
            return this;
        }

        /**
         * A null attachment is ignored without a log entry. Because a list is used, the same
         * attachment added twice is kept twice.
         */
        public Builder mailAttachment(MailAttachment attachment) {
            if (Objects.nonNull(attachment)) {
                mailAttachments.add(attachment);
            }
            return this;
        }

        /**
         * Can be called again and again: each call makes new arrays from the current sets, so
         * recipients added later do not appear in messages already built. The attachment objects
         * themselves are shared between the builder and every message it builds.
         */
        public RichMailMessage build() {
            return new RichMailMessage(
                    from,
                    personal,
                    replyTo,
                    to.toArray(new String[0]),
                    cc.toArray(new String[0]),
                    bcc.toArray(new String[0]),
                    sentDate,
                    subject,
                    text,
                    mailAttachments.toArray(new MailAttachment[0])
            );
        }
    }
}
