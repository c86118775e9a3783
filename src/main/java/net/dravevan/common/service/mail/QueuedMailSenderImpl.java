package net.dravevan.common.service.mail;

import java.io.UnsupportedEncodingException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.TaskScheduler;

/**
 * Implementation of {@link QueuedMailSender}.
 */
@Slf4j
@Builder
public class QueuedMailSenderImpl implements QueuedMailSender, InitializingBean, DisposableBean {

    @NonNull
    private final JavaMailSenderImpl javaMailSender;

    @NonNull
    private final MailSenderProperties mailSenderProperties;

    @NonNull
    private final TaskScheduler taskScheduler;

    @NonNull
    private final JavaMailSenderConfigurer javaMailSenderConfigurer;

    @NonNull
    private final JavaMailSenderFactory javaMailSenderFactory;

    /**
     * Mail server properties, not part of the {@link MailSenderProperties}.
     * Used to reconfigure the current mail server configuration.
     */
    private MailProperties mailServerProperties;

    /**
     * Guards against concurrent runs of the sending task
     */
    private final AtomicBoolean sending = new AtomicBoolean(false);

    /**
     * Queue of all outgoing emails for async sending
     */
    private final Queue<EmailWrapper> mailQueue = new ConcurrentLinkedQueue<>();

    /**
     * Reference to the email queue task used to send the emails
     */
    private ScheduledFuture<?> sendEmailsRunnableFuture;

    /**
     * Adds given <b>mailMessage</b> to the queue for asynchronous delivery
     *
     * @param mailMessage mail message to be queued
     */
    @Override
    public void enqueue(@NonNull RichMailMessage mailMessage) {
        // The wrapper records its creation time here. Expiry is measured from this moment, and a
        // wrapper put back after a failed send keeps its first timestamp. With a message per
        // recipient, each recipient's copy is queued, and retried, on its own.
        if (mailSenderProperties.isMessagePerRecipient()) {
            splitMessage(mailMessage).forEach(message -> mailQueue.add(EmailWrapper.builder().richMailMessage(message).build()));
        } else {
            mailQueue.add(EmailWrapper.builder().richMailMessage(mailMessage).build());
        }
    }

    /**
     * Immediately sends given <b>mailMessage</b>.
     * This method exists specifically for just in time operations, like shutdown or alert sending, at which a queue
     * would prove to be inefficient (Dravevan shutting down and the message would still be in queue - this method sends the mail
     * message instantly).
     * <p>
     * If provided mail message has multiple recipients, but {@link MailSenderProperties#isMessagePerRecipient()} returns
     * {@code true} - an individual email message will be created for every single recipient to avoid recipients seeing
     * "other" recipients.
     *
     * @param mailMessage mail message to be sent
     * @throws MailException if method fails to send the mail message
     */
    @Override
    public void send(@NonNull RichMailMessage mailMessage) throws MailException {
        // This returns without throwing. The queue task does not send while the properties are
        // unset, so queued messages stay in the queue.
        if (Objects.isNull(mailServerProperties)) {
            log.warn("Cannot send mail message. Mail server properties are not provided");
            return;
        }

        if (mailMessage.getTo().length == 0) {
            log.warn("Cannot send mail message. Mail message has no recipient. Rich mail message = '{}'", mailMessage);
            return;
        }

        log.info("Sending mail message - '{}'", mailMessage.toSimpleDescription());
        if (mailSenderProperties.isMessagePerRecipient()) {
            doSend(javaMailSender, splitMessage(mailMessage));
        } else {
            doSend(javaMailSender, Collections.singleton(mailMessage));
        }

        log.info("Mail message sent - '{}'", mailMessage.toSimpleDescription());
    }

    @NonNull
    private Collection<RichMailMessage> splitMessage(@NonNull RichMailMessage mailMessage) {
        // One recipient needs no split, so the original is returned with its Cc and Bcc unchanged.
        if (mailMessage.getTo().length == 1) {
            return Collections.singletonList(mailMessage);
        }

        Collection<RichMailMessage> messages = new ArrayList<>(mailMessage.getTo().length);

        List<String> recipients = new ArrayList<>();
        Collections.addAll(recipients, mailMessage.getTo());
        if (Objects.nonNull(mailMessage.getCc())) {
            Collections.addAll(recipients, mailMessage.getCc());
        }
        if (Objects.nonNull(mailMessage.getBcc())) {
            Collections.addAll(recipients, mailMessage.getBcc());
        }

        for (String recipient : recipients) {
            RichMailMessage clone = mailMessage.copy();
            clone.setTo(new String[]{recipient});
            // Cc and Bcc are cleared so that each clone goes only to its own address; Cc and Bcc
            // addresses get clones of their own. Three recipients give three separate one-address messages.
            clone.setCc(null);
            clone.setBcc(null);

            messages.add(clone);
        }

        return messages;
    }

    private void doSend(@NonNull JavaMailSender javaMailSender, @NonNull Collection<RichMailMessage> mailMessages) throws MailException {
        // Messages go out in order and the first failure ends the loop, so the messages before it
        // have already been sent.
        for (RichMailMessage mailMessage : mailMessages) {
            try {
                javaMailSender.send(
                        mimeMessage -> doSendImpl(mailMessage, mimeMessage)
                );
            } catch (Exception ex) {
                // Every failure, runtime errors included, is rethrown as MailException so that the
                // queue task's catch block handles it.
                throw new MailException(ex.getMessage(), ex);
            }
        }
    }

    private void doSendImpl(@NonNull RichMailMessage mailMessage, @NonNull MimeMessage mimeMessage) throws MessagingException, UnsupportedEncodingException {
        // Multipart mode must be on for addAttachment to work. The encoding applies to the subject
        // and the text.
        MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(
                mimeMessage,
                true,
                mailSenderProperties.getMessageEncoding()
        );

        mimeMessageHelper.setTo(mailMessage.getTo());

        if (Objects.nonNull(mailMessage.getPersonal())) {
            mimeMessageHelper.setFrom(mailMessage.getFrom(), mailMessage.getPersonal());
        } else {
            mimeMessageHelper.setFrom(mailMessage.getFrom());
        }

        mimeMessageHelper.setSubject(mailMessage.getSubject());
        // The body is always sent as HTML.
        mimeMessageHelper.setText(mailMessage.getText(), true);

        if (Objects.nonNull(mailMessage.getReplyTo())) {
            mimeMessageHelper.setReplyTo(mailMessage.getReplyTo());
        }

        if (Objects.nonNull(mailMessage.getCc())) {
            mimeMessageHelper.setCc(mailMessage.getCc());
        }

        if (Objects.nonNull(mailMessage.getBcc())) {
            mimeMessageHelper.setBcc(mailMessage.getBcc());
        }

        if (Objects.nonNull(mailMessage.getSentDate())) {
            mimeMessageHelper.setSentDate(mailMessage.getSentDate());
        }

        if (Objects.nonNull(mailMessage.getMailAttachments())) {
            for (MailAttachment mailAttachment : mailMessage.getMailAttachments()) {
                if (mailAttachment.isValid()) {
                    mimeMessageHelper.addAttachment(
                            mailAttachment.getFileName(),
                            new ByteArrayDataSource(mailAttachment.getContent(), mailAttachment.getMimeType())
                    );
                }
            }
        }
    }

    /**
     * Sends in the same fashion as {@link QueuedMailSenderImpl#send(RichMailMessage)}, but uses a one time
     * sandbox {@link JavaMailSender}
     * instance with given <b>properties</b>
     *
     * @param mailMessage mail message to be sent
     * @param properties  mail server properties to be used for the sandbox delivery
     * @throws MailException if method fails to send the mail message
     */
    @Override
    public void sandboxSend(@NonNull RichMailMessage mailMessage, @NonNull MailProperties properties) throws MailException {
        // A new sender is created on each call, so sandbox settings never reach the shared
        // javaMailSender.
        JavaMailSenderImpl javaMailSender = javaMailSenderFactory.getMailSender();
        javaMailSenderConfigurer.configure(javaMailSender, properties);

        doSend(javaMailSender, Collections.singleton(mailMessage));
    }

    /**
     * Uses sandbox {@link JavaMailSender} instance with given <b>properties</b>
     * to test connection to smtp server.
     *
     * @param properties properties to be used
     * @throws MailException if method fails to connect to smtp server
     */
    @Override
    public void sandboxTestConnection(@NonNull MailProperties properties) throws MailException {
        try {
            JavaMailSenderImpl javaMailSender = javaMailSenderFactory.getMailSender();
            javaMailSenderConfigurer.configure(javaMailSender, properties);

            javaMailSender.testConnection();
        } catch (MessagingException e) {
            throw new MailException(e.getMessage(), e);
        }
    }

    /**
     * Using provided mail server properties, test connection to the SMTP server
     *
     * @throws MailException if method fails to connect to smtp server
     */
    @Override
    public void testConnection() throws MailException {
        try {
            javaMailSender.testConnection();
        } catch (MessagingException e) {
            throw new MailException(e.getMessage(), e);
        }
    }

    /**
     * Clears the outgoing messages queue, scheduled for delivery
     */
    @Override
    public void clearQueue() {
        log.debug("Clearing email queue. '{}' emails discarded", mailQueue.size());
        mailQueue.clear();
    }

    /**
     * Number of messages currently present in delivery queue
     *
     * @return number of messages currently present in delivery queue
     */
    @Override
    public int getQueueSize() {
        return mailQueue.size();
    }

    /**
     * Reconfigures current {@link QueuedMailSenderImpl#javaMailSender} with current {@link QueuedMailSenderImpl#mailServerProperties}
     */
    @Override
    public void reconfigure() {
        javaMailSenderConfigurer.configure(javaMailSender, mailServerProperties);
    }

    /**
     * Starts the task used to dequeue and send emails.
     *
     * @throws NullPointerException if mail sender properties weren't provided
     */
    @Override
    public void afterPropertiesSet() {
        Objects.requireNonNull(mailSenderProperties, "MailSenderProperties must not be null!");

        // Without server properties the shared sender keeps its current configuration, and send
        // refuses until properties are set.
        if (Objects.nonNull(mailServerProperties)) {
            reconfigure();
        }

        // init emails sending
        sendEmailsRunnableFuture = taskScheduler.scheduleAtFixedRate(
                new SendEmailsRunnable(),
                mailSenderProperties.getSendPeriodicity()
        );
    }

    @Override
    public void destroy() {
        // Queued messages are discarded, not sent. cancel(true) interrupts a pass that is running,
        // and the loop checks for that interrupt before each message.
        clearQueue();
        sendEmailsRunnableFuture.cancel(true);
    }

    /**
     * Wrapper class used mostly for purpose of logging and message expire implementation
     */
    @Builder
    private static class EmailWrapper {

        private final Instant createTime = Instant.now();

        @NonNull
        private final RichMailMessage richMailMessage;
    }

    private class SendEmailsRunnable implements Runnable {

        @Override
        public void run() {
            // compareAndSet lets only one pass run at a time, and a trigger that overlaps a
            // running pass returns at once. The reset in finally stops an exception from blocking
            // every later pass.
            if (sending.compareAndSet(false, true)) {
                try {
                    doRun();
                } finally {
                    sending.set(false);
                }
            }
        }

        private void doRun() {
            if (Objects.isNull(mailServerProperties)) {
                log.debug("Mail server properties are not provided, '{}' email(s) kept in queue", getQueueSize());
                return;
            }

            log.debug("About to send '{}' email(s)", getQueueSize());

            // Failed messages are set aside and put back only after the loop. Putting them back
            // inside it would make the while retry them again and again in the same pass.
            List<EmailWrapper> failedSendCache = null;

            while (Objects.nonNull(mailQueue.peek())) {

                EmailWrapper emailWrapper = mailQueue.poll();

                if (Thread.currentThread().isInterrupted()) {
                    log.debug("Sending emails stopped, thread has been interrupted");
                    break;
                }

                log.info("Sending '{}'", emailWrapper.richMailMessage.toSimpleDescription());

                try {
                    send(emailWrapper.richMailMessage);
                } catch (MailException ex) {
                    log.warn("Sending failed = '{}'", ex.getMessage());

                    // With expiry switched off, a message that keeps failing is retried on every
                    // pass with no limit.
                    if (mailSenderProperties.isQueueExpire() && isExpired(emailWrapper)) {
                        // if queueExpire == true and the message is expired,
                        // do not add the message back to queue
                        continue;
                    }

                    log.debug("Caching email");
                    if (Objects.isNull(failedSendCache)) {
                        failedSendCache = new ArrayList<>();
                    }
                    failedSendCache.add(emailWrapper);
                }
            }

            if (Objects.nonNull(failedSendCache) && !failedSendCache.isEmpty()) {
                log.debug("Returning '{}' cached email(s) to the mail queue", failedSendCache.size());
                mailQueue.addAll(failedSendCache);
            }
        }

        private boolean isExpired(@NonNull EmailWrapper emailWrapper) {
            // The comparison is strict. With queueExpireTime 300, a message exactly 300 seconds
            // old is still retried, and one 301 seconds old is dropped.
            return Duration.between(emailWrapper.createTime, Instant.now()).compareTo(Duration.ofSeconds(mailSenderProperties.getQueueExpireTime())) > 0;
        }
    }

    @Override
    public void setMailServerProperties(final MailProperties mailServerProperties) {
        // Storing the properties does not apply them. reconfigure must be called before
        // javaMailSender uses them.
        this.mailServerProperties = mailServerProperties;
    }
}
