/*
 * Delivers plain notifications, backups, config search results and backup diffs as email, using
 * the email config row loaded from the database. Plain notifications go through mailSender.enqueue
 * and no MailException is caught on that path. Backups, diffs and config searches use
 * mailSender.send and turn a MailException into FAILED_TO_SEND instead of throwing it. An enabled
 * config change is translated into Spring MailProperties, pushed into the shared mail sender and
 * followed by a reconfigure. The test path instead passes properties built from the supplied
 * config to sandboxSend. All three buildEmail overloads take the sender address from the current
 * config.
 */
package net.dravevan.business.notifications.senders.email;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.business.notifications.NotificationProperties;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.AbstractNotificationSender;
import net.dravevan.business.notifications.senders.DiffNotificationSender;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.business.notifications.senders.email.message.EmailNotificationMessageFactory;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.service.mail.MailAttachment;
import net.dravevan.common.service.mail.MailException;
import net.dravevan.common.service.mail.QueuedMailSender;
import net.dravevan.common.service.mail.RichMailMessage;
import net.dravevan.data.schema.notification.EmailConfigEntity;

import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.context.ApplicationContext;

import software.pritanor.dravevan.persistence.impl.querydsl.notification.email_config.EmailConfigMapper;
import software.pritanor.dravevan.persistence.spi.notification.EmailConfigDatabaseService;

@Slf4j
public class EmailNotificationSender extends AbstractNotificationSender<EmailConfigEntity>
        implements DiffNotificationSender {

    public static final String SERVICE_NAME = "Email notifications";

    private static final String TEST_EMAIL_SUBJECT = "Email notification test";

    private final @NonNull QueuedMailSender mailSender;
    private final @NonNull NotificationProperties notificationProperties;
    private final @NonNull EmailConfigDatabaseService emailConfigDatabaseService;
    private final @NonNull EmailConfigMapper emailConfigMapper;



    public EmailNotificationSender(
            @NonNull ApplicationContext appContext,
            @NonNull QueuedMailSender mailSender,
            @NonNull EmailConfigDatabaseService emailConfigDatabaseService,
            @NonNull EmailConfigMapper emailConfigMapper,
            @NonNull EmailNotificationMessageFactory messageFactory,
            @NonNull NotificationProperties notificationProperties
    ) {
        super(appContext, messageFactory);
        this.mailSender = mailSender;
        this.notificationProperties = notificationProperties;
        this.emailConfigDatabaseService = emailConfigDatabaseService;
        this.emailConfigMapper = emailConfigMapper;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public SenderType getType() {
        return SenderType.EMAIL;
    }

    @Override
    public String getLineSeparator() {
        // Lines of message text for this sender are joined with an HTML break tag rather than a
        // newline character.
        return "<br>";
    }

    @Override
    public boolean supportRecipient() {
        return true;
    }

    @Override
    public boolean supportSendBackups() {
        return true;
    }

    @Override
    public boolean supportSendBackupDiff() {
        return true;
    }

    @Override
    public String getDefaultRecipient() {
        // Read from the current config on every call, so it follows config changes. It is also the
        // recipient used when buildEmail gets a null mailTo, and in doSendBackupDiff when the
        // options carry no recipient.
        return getConfig().getMailTo();
    }

    @Override
    public String getRecipientAttributeName() {
        return "Email settings";
    }

    @Override
    @SuppressWarnings("DataFlowIssue")
    protected EmailConfigEntity fetchConfig() {
        // Only the earliest-created email config row is used, so if several rows exist the oldest
        // one wins.
        return emailConfigMapper.toEntity(this.emailConfigDatabaseService.findFirstByOrderByCreateTimeAsc());
    }

    @Override
    protected void onConfigChanged(@NonNull EmailConfigEntity config) {
        // Only an enabled config touches the shared sender. Disabling a config leaves the
        // previously applied mail server settings in place. The properties are read through
        // getConfig() rather than from the parameter.
        if (config.getEnabled()) {
            mailSender.setMailServerProperties(translate(getConfig()));
            // The properties are set before reconfigure is called so that the reconfigure works
            // with the new host, port and credentials.
            mailSender.reconfigure();
            log.debug("Email notifications enabled using '{}'", getConfig());
        }
    }

    @Override
    protected void doSendNotification(@NonNull String title, @NonNull String text) {
        // The recipient here is always the config's mailTo; this path has no per-message
        // recipient.
        mailSender.enqueue(buildEmail(title, text, getConfig().getMailTo()));
        log.trace(
                "[sendNotification] Notification [title='{}',message='{}'] converted to email and added to '{}' to be sent.",
                title, text, mailSender);
    }

    @Override
    public SenderResult doSendConfigSearch(
            @NonNull SenderMessageBuilder message, @NonNull BackupFile attachment) {
        log.debug("[sendConfigSearch] sending via Email");

        // The recipient may be null. The BackupFile overload of buildEmail then falls back to the
        // config's mailTo.
        val emailMessage = message.getEmailMessage();

        // This overload converts the BackupFile into a MailAttachment named file name plus
        // extension, with the matching MIME type.
        RichMailMessage richMailMessage =
                buildEmail(
                        emailMessage.getSubject(),
                        emailMessage.getText(),
                        attachment,
                        emailMessage.getRecipient());

        try {
            mailSender.send(richMailMessage);
            log.info("Config search sent via Email.");

        } catch (MailException e) {
            log.warn(
                    "Failed to send a config search via Email. Reason = '{}','{}'",
                    e.getClass().getSimpleName(), e.getMessage());
            log.debug("[sendConfigSearch] stack trace:", e);

            // A send failure is reported to the caller as a result value; the exception is only
            // logged.
            return SenderResult.FAILED_TO_SEND;
        }

        return SenderResult.OK;
    }

    @Override
    public void sendNotificationTest(
            @NonNull EmailConfigEntity emailConfig)
            throws NotificationSenderException {
        // A disabled config is rejected with an exception rather than skipped silently, so the
        // caller always learns that no test mail went out.
        if (emailConfig.getEnabled() && mailSender != null) {
            log.debug("[sendNotificationTest] sending via Email");

            // Every field of the test mail comes from the passed config, not from getConfig().
            RichMailMessage mailMessage =
                    new RichMailMessage.Builder(
                            emailConfig.getMailFrom(),
                            ApplicationName.VALUE,
                            emailConfig.getMailTo(),
                            "This is a notification test email from " + ApplicationName.VALUE + ".",
                            TEST_EMAIL_SUBJECT,
                            emailConfig.getMailFrom()
                    ).build();

            try {
                // Unlike onConfigChanged, this path does not call setMailServerProperties or
                // reconfigure. The server settings travel with the sandboxSend call.
                mailSender.sandboxSend(mailMessage, translate(emailConfig));
            } catch (MailException e) {
                log.warn("Failed to send test email. Reason = '{}','{}'.", e.getClass().getSimpleName(),
                        e.getMessage());
                log.debug("[sendNotificationTest] stack trace:", e);

                // The MailException is kept as the cause and its message is reused, so the caller
                // can show the SMTP error text.
                throw new NotificationSenderException(e.getMessage(), e);
            }
        } else {
            throw new NotificationSenderException("Internal error - Email sender not configured correctly");
        }
    }

    @Override
    protected SenderResult doSendBackupDiff(@NonNull DiffNotificationMessage message, @NonNull DiffSendOptions options) {
        // An explicit recipient in the options overrides the default. Options without one send to
        // the config's mailTo.
        String recipient = options.hasRecipient()
                ? options.getRecipient()
                : getDefaultRecipient();

        log.debug("[doSendBackupDiff] sending via Email");

        try {
            // This path sends directly through send instead of enqueue, so a MailException can be
            // caught here and mapped to a result.
            mailSender.send(buildEmail(message.getTitle(), message.getText(), recipient));
            log.info("Diff notification sent via Email.");

        } catch (MailException e) {
            log.warn(
                    "Failed to send a diff notification via Email. Reason = '{}','{}'",
                    e.getClass().getSimpleName(), e.getMessage());

            log.debug("[doSendBackupDiff] stack trace:", e);

            return SenderResult.FAILED_TO_SEND;
        }

        return SenderResult.OK;
    }

    @Override
    protected SenderResult doSendBackups(@NonNull List<SenderMessageBuilder> messages) {
        // An empty list counts as success and no mail is built or sent.
        if (messages.isEmpty()) {
            return SenderResult.OK;
        }

        log.debug("[doSendBackups] sending via Email");

        /*
         * Backups are always sent as an attachment of the first message.
         */
        val emailMessage = messages.get(0).getEmailMessage();

        try {
            // Only the first message's subject, text, recipient and attachment go into the mail;
            // later messages in the list add nothing.
            mailSender.send(buildEmail(
                        emailMessage.getSubject(),
                        emailMessage.getText(),
                        emailMessage.getRecipient(),
                        emailMessage.getMailAttachment()));
            log.info("Backup(s) sent via Email.");

        } catch (MailException e) {
            log.warn(
                    "Failed to send a backup(s) via Email. Reason = '{}','{}'",
                    e.getClass().getSimpleName(), e.getMessage());
            log.debug("[doSendBackups] stack trace:", e);

            return SenderResult.FAILED_TO_SEND;
        }

        return SenderResult.OK;
    }

    //---------- Private methods ---------------------------------------------------------------------------------------

    private RichMailMessage buildEmail(String subject, String message, String mailTo) {
        // A null mailTo falls back to getDefaultRecipient(), which is the current config's mailTo.
        String resolvedMailTo = Objects.nonNull(mailTo) ? mailTo : getDefaultRecipient();

        return new RichMailMessage.Builder(
                getConfig().getMailFrom(),
                ApplicationName.VALUE,
                resolvedMailTo,
                message,
                subject,
                getConfig().getMailFrom()
        ).build();
    }

    /**
     * This overload is the same as the plain one, except that it attaches an already built
     * MailAttachment.
     */
    private RichMailMessage buildEmail(
            @NonNull String subject, @NonNull String message, String mailTo, @NonNull MailAttachment attachment
    ) {
        String resolvedMailTo = Objects.nonNull(mailTo) ? mailTo : getDefaultRecipient();

        return new RichMailMessage.Builder(
                getConfig().getMailFrom(),
                ApplicationName.VALUE,
                resolvedMailTo,
                message,
                subject,
                getConfig().getMailFrom())
                .mailAttachment(attachment)
                .build();
    }

    private RichMailMessage buildEmail(String subject, String message, BackupFile attachment, String mailTo) {
        // This uses the same null fallback as the other overloads, but reads
        // getConfig().getMailTo() directly.
        String resolvedMailTo = Objects.isNull(mailTo) ? getConfig().getMailTo() : mailTo;

        RichMailMessage.Builder messageBuilder = new RichMailMessage.Builder(
                getConfig().getMailFrom(),
                ApplicationName.VALUE,
                resolvedMailTo,
                message,
                subject,
                getConfig().getMailFrom()
        );

        // The attachment name is the file name, a dot and the extension. A file name "backup" with
        // extension "txt" becomes "backup.txt", sent with the extension type's MIME type and the
        // file's bytes.
        messageBuilder.mailAttachment(new MailAttachment(
                attachment.getFileName() + "." + attachment.getFileExtensionType().getFileExtension(),
                attachment.getFileExtensionType().getMimeType(),
                attachment.getBytes()));

        return messageBuilder.build();
    }

    /**
     * The extra JavaMail properties are copied in first, then host and port are set. The username
     * and password are set only when auth is enabled; otherwise they stay unset.
     */
    private MailProperties translate(EmailConfigEntity emailConfig) {
        MailProperties mailServerProperties = new MailProperties();
        mailServerProperties.getProperties().putAll(getAdditionalMailProperties(emailConfig));

        mailServerProperties.setHost(emailConfig.getSmtpServer());
        mailServerProperties.setPort(emailConfig.getSmtpPort());

        if (emailConfig.isAuthEnabled()) {
            mailServerProperties.setUsername(emailConfig.getSmtpUsername());
            mailServerProperties.setPassword(emailConfig.getSmtpPassword());
        }

        return mailServerProperties;
    }

    private Map<String, String> getAdditionalMailProperties(EmailConfigEntity emailConfig) {
        Map<String, String> props = new HashMap<>();

        // The connection, write and read timeouts come from NotificationProperties as strings
        // under the standard JavaMail SMTP keys. "mail.smtp.timeout" is the socket read timeout.
        props.put("mail.smtp.connectiontimeout", String.valueOf(notificationProperties.getMailConnectionTimeout()));
        props.put("mail.smtp.writetimeout", String.valueOf(notificationProperties.getMailWriteTimeout()));
        props.put("mail.smtp.timeout", String.valueOf(notificationProperties.getMailReadTimeout()));

        // With TLS on, STARTTLS is both enabled and required. The SMTP session then fails if the
        // server does not offer STARTTLS, instead of going on in plain text.
        if (emailConfig.isUseTls()) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }

        return props;
    }

}
