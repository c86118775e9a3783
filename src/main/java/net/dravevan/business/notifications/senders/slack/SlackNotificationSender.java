/*
 * Delivers notifications, backups, config searches and configuration diffs to Slack through the
 * HubSpot Slack client, using a config record read from the database. onConfigChanged keeps one
 * client in a field, built when the config is enabled and cleared otherwise. Every send path
 * except the test uses that field, so an enabled config must have been applied before sending.
 * Plain notifications and the test use postMessage, while backups, diffs and config searches are
 * file uploads. Each call is joined, so the sender blocks until Slack answers. A Slack error is
 * only logged by doSendNotification, turns into FAILED_TO_SEND on the upload paths, and is thrown
 * by the test.
 */
package net.dravevan.business.notifications.senders.slack;

import com.hubspot.algebra.Result;
import com.hubspot.slack.client.SlackClient;
import com.hubspot.slack.client.methods.params.chat.ChatPostMessageParams;
import com.hubspot.slack.client.methods.params.files.FilesUploadParams;
import com.hubspot.slack.client.models.response.SlackError;
import com.hubspot.slack.client.models.response.chat.ChatPostMessageResponse;
import com.hubspot.slack.client.models.response.files.FilesUploadResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.AbstractNotificationSender;
import net.dravevan.business.notifications.senders.DiffNotificationSender;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.business.notifications.senders.slack.client.SlackClientBuilder;
import net.dravevan.business.notifications.senders.slack.message.SlackNotificationMessageFactory;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.schema.notification.SlackConfigEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

import software.pritanor.dravevan.persistence.impl.querydsl.notification.slack_config.SlackConfigMapper;
import software.pritanor.dravevan.persistence.spi.notification.SlackConfigDatabaseService;

public class SlackNotificationSender
        extends AbstractNotificationSender<SlackConfigEntity>
        implements DiffNotificationSender {

    private static final Logger log = LoggerFactory.getLogger(SlackNotificationSender.class);

    public static final String SERVICE_NAME = "Slack notifications";

    private final SlackConfigDatabaseService slackConfigDatabaseService;
    private final SlackConfigMapper slackConfigMapper;
    /**
     * Not final: onConfigChanged replaces it, and it is null while Slack is disabled.
     */
    private SlackClient slackClient;
    private final SlackClientBuilder slackClientBuilder;

    public SlackNotificationSender(
            @NonNull final ApplicationContext appContext,
            @NonNull final SlackClientBuilder slackClientBuilder,
            @NonNull final SlackConfigDatabaseService slackConfigDatabaseService,
            @NonNull final SlackConfigMapper slackConfigMapper,
            @NonNull final SlackNotificationMessageFactory messageFactory
    ) {
        super(appContext, messageFactory);

        Assert.notNull(slackClientBuilder, "SlackApiBuilder cannot be null");
        this.slackClientBuilder = slackClientBuilder;

        this.slackConfigDatabaseService = slackConfigDatabaseService;
        this.slackConfigMapper = slackConfigMapper;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public SenderType getType() {
        return SenderType.SLACK;
    }

    @Override
    public String getLineSeparator() {
        return "\n";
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
        // Used wherever a message or its options carry no recipient of their own.
        return getConfig().getChannelID();
    }

    @Override
    public String getRecipientAttributeName() {
        return "Channel";
    }

    @Override
    protected SlackConfigEntity fetchConfig() {
        // Takes the oldest config row by create time, so when several rows exist only the first
        // one created is used.
        return slackConfigMapper.toEntity(slackConfigDatabaseService.findFirstByOrderByCreateTimeAsc());
    }

    @Override
    protected void onConfigChanged(@NonNull SlackConfigEntity config) {
        // Boolean.TRUE.equals treats a null enabled flag as disabled and drops the client.
        if (Boolean.TRUE.equals(config.getEnabled())) {
            this.slackClient = slackClientBuilder.build(config);
        } else {
            this.slackClient = null;
        }
    }

    @Override
    protected void doSendNotification(@NonNull String title, @NonNull String text) {

        // join() waits for the asynchronous Slack call to finish before the result is examined.
        Result<ChatPostMessageResponse, SlackError> result = slackClient.postMessage(
                ChatPostMessageParams.builder()
                        .setText(text)
                        .setAsUser(true)
                        .setChannelId(getDefaultRecipient())
                        .build()
        ).join();

        if (result.isOk()) {
            log.trace("[sendNotification] Notification ['{}'] sent by Slack.", text);
        } else {
            // Reached only when isOk is false, so the result holds an error to unwrap.
            SlackError slackError = result.unwrapErrOrElseThrow();
            log.warn(
                    "Failed to send a Slack message - '{}'. Error message = '{}'",
                    text,
                    slackError.getError()
            );
        }
    }

    @Override
    public SenderResult doSendConfigSearch(@NonNull SenderMessageBuilder message, @NonNull BackupFile attachment) {

        log.debug("[doSendConfigSearch] sending via Slack");
        boolean success = false;
        String errorMessage = null;
        SenderMessageBuilder.SlackMessage slackMessage = message.getSlackMessage();

        log.info("Sending a config search via Slack");
        final String fileName = attachment.getFileName() + "." + attachment.getFileExtensionType().getFileExtension();

        File file = null;
        try {
            // createTempFile needs a prefix of at least three characters and throws
            // IllegalArgumentException for a shorter content title.
            file = File.createTempFile(slackMessage.getContentTitle(), attachment.getFileExtensionType()
                    .getFileExtension());
            Files.write(file.toPath(), attachment.getBytes());
        } catch (IOException e) {
            log.warn("Failed to send a config search via Slack. Reason = '{}','{}'",
                    e.getClass().getSimpleName(),
                    e.getMessage()
            );
            // file is still null when createTempFile itself failed, so only a file that was
            // actually created is removed.
            if (Objects.nonNull(file)) {
                this.deleteFile(file.toPath());
            }
            return SenderResult.FAILED_TO_SEND;
        }

        // Declared outside the try so the finally block can delete the temp file before the result
        // is examined.
        Result<FilesUploadResponse, SlackError> result;
        try {
            // The message's own recipient takes priority, with a null one falling back to the
            // default channel; the message text becomes the upload's initial comment.
            result = slackClient.uploadFile(
                    FilesUploadParams.builder()
                            .addChannels(slackMessage.getRecipient() != null
                                    ? slackMessage.getRecipient()
                                    : getDefaultRecipient())
                            .setFilename(fileName)
                            .setTitle(fileName)
                            .setInitialComment(slackMessage.getText())
                            .setFile(file)
                            .build()
            ).join();
        } finally {
            // The temp file is deleted whatever the upload outcome, including when the call throws.
            this.deleteFile(file.toPath());
        }

        if (result.isOk()) {
            success = true;
            log.info("Config search sent via Slack.");
        } else {
            // The Slack error text is only logged; the returned result carries the generic
            // FAILED_TO_SEND message instead.
            errorMessage = result.expectErr("Slack api failure").getError();
            log.warn("Failed to send a config search via Slack. Reason = '{}'", errorMessage);
            errorMessage = SenderResult.FAILED_TO_SEND.getErrorMessage();
        }
        return SenderResult.builder()
                .success(success)
                .errorMessage(errorMessage)
                .build();
    }

    /**
     * Deletion failures are logged and swallowed, so a failed cleanup does not change the send
     * result.
     */
    private void deleteFile(Path path) {
        log.debug("[deleteFile] Deleting temporary file '{}'", path);
        try {
            Files.delete(path);
            log.debug("[deleteFile] File was deleted");
        } catch (IOException e) {
            log.warn("Failed to delete file", e);
        }
    }

    /**
     * Builds a separate client from the given config instead of using the field, so the config
     * under test need not be the one currently applied.
     */
    @Override
    public void sendNotificationTest(@NonNull SlackConfigEntity slackConfig) throws NotificationSenderException {

        // Only an explicit false is rejected; a null enabled flag still goes on to send, unlike
        // onConfigChanged, which treats null as disabled.
        if (Boolean.FALSE.equals(slackConfig.getEnabled())) {
            throw new NotificationSenderException("Internal error - Slack sender not configured correctly");
        }

        log.debug("[sendNotificationTest] sending via Slack");

        SlackClient testSlackClient = slackClientBuilder.build(slackConfig);

        Result<ChatPostMessageResponse, SlackError> result = testSlackClient.postMessage(
                ChatPostMessageParams.builder()
                        .setText("This is a Slack notification test from " + ApplicationName.VALUE + ".")
                        .setAsUser(true)
                        .setChannelId(slackConfig.getChannelID())
                        .build()
        ).join();

        if (result.isErr()) {
            SlackError slackError = result.unwrapErrOrElseThrow();
            log.warn("Failed to send test slack message. Reason = '{}'", slackError.getError());
            // The Slack error string becomes the exception message seen by the caller.
            throw new NotificationSenderException(slackError.getError());
        }
    }

    @Override
    protected SenderResult doSendBackupDiff(@NonNull DiffNotificationMessage message, @NonNull DiffSendOptions options) {

        log.debug("[doSendBackupDiff] sending via Slack");
        log.debug("[doSendDiffNotification] via Slack");

        Result<FilesUploadResponse, SlackError> result = slackClient.uploadFile(
                FilesUploadParams.builder()
                        .addChannels(options.hasRecipient() ? options.getRecipient() : getDefaultRecipient())
                        .setFilename("Configuration_change.diff")
                        .setTitle("Configuration change")
                        .setInitialComment(message.getTitle())
                        .setContent(message.getText())
                        .build()
        ).join();

        if (result.isOk()) {
            log.info("Diff notification sent by Slack.");
            return SenderResult.OK;
        } else {
            SlackError error = result.unwrapErrOrElseThrow();
            log.warn("Failed to send a diff via Slack. Reason = '{}'", error.getError());
            return SenderResult.FAILED_TO_SEND;
        }
    }

    @Override
    protected SenderResult doSendBackups(@NonNull List<SenderMessageBuilder> messages) {
        // An empty list counts as success without touching the client.
        if (messages.isEmpty()) {
            return SenderResult.OK;
        }

        log.debug("[doSendBackups] sending via Slack");

        List<Result<FilesUploadResponse, SlackError>> resultList = new ArrayList<>();
        Result<FilesUploadResponse, SlackError> result = null;

        for (SenderMessageBuilder content : messages) {
            SenderMessageBuilder.SlackMessage slackMessage = content.getSlackMessage();

            // Resolved per message, so messages in one batch may go to different channels.
            String resolvedRecipient = Objects.nonNull(slackMessage.getRecipient())
                    ? slackMessage.getRecipient()
                    : getDefaultRecipient();

            result =
                    slackClient.uploadFile(
                            FilesUploadParams.builder()
                                    .addChannels(resolvedRecipient)
                                    .setFilename(slackMessage.getFileName())
                                    .setTitle(slackMessage.getContentTitle())
                                    .setInitialComment(slackMessage.getInitialComment())
                                    .setContent(slackMessage.getText())
                                    .build()
                    ).join();

            resultList.add(result);

            if (result.isErr()) {
                break;
            }
        }

        long successCount = resultList.stream()
                .filter(r -> Boolean.TRUE.equals(r.isOk()))
                .count();

        // Succeeds only when every message uploaded. For example, with 3 messages where the second
        // fails, the loop stops after 2 results with 1 success, and 1 is not 3, so FAILED_TO_SEND
        // is returned.
        if (successCount == messages.size()) {
            log.info("Backup(s) sent by Slack.");
            return SenderResult.OK;
        } else {
            // On this path the loop ended on a failed upload, so the last result holds the error
            // that is logged.
            SlackError error = Objects.isNull(result)
                    ? SlackError.of("Dravevan internal error, contact us")
                    : result.unwrapErrOrElseThrow();
            log.warn("Failed to send a backup(s) via Slack. Reason = '{}'", error.getError());
            return SenderResult.FAILED_TO_SEND;
        }


    }
}
