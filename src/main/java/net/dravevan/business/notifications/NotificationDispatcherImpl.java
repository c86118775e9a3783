package net.dravevan.business.notifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.NotificationSenderTarget;

/**
 * Senders are tried in the collection's iteration order. Results go into a HashMap keyed by sender
 * type, so two senders of the same type would leave only the later result.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public class NotificationDispatcherImpl implements NotificationDispatcher {

    @NonNull
    private final Collection<NotificationSender<?>> senders;

    /**
     * @param searchTerm    search term
     * @param backupFile    {@link BackupFile} object containing config search result
     * @param senderTargets {@link List<NotificationSenderTarget>} containing list of applicable targets for each specific sender
     * @return A map of {@link SenderType} to {@link SenderResult} with key-value vector results for each applicable sender
     */
    @Override
    public Map<SenderType, SenderResult> sendConfigSearchNotification(@NonNull final String searchTerm, @NonNull final BackupFile backupFile, @NonNull final List<NotificationSenderTarget> senderTargets) {

        // An empty senderTargets list yields an empty map.
        Map<SenderType, SenderResult> resultMap = new HashMap<>();

        for (final NotificationSender<?> sender : senders) {

            for (NotificationSenderTarget senderTarget : senderTargets) {

                // Only the first target of this sender's type is used. The break skips any further
                // targets of the same type.
                if (sender.getType().equals(senderTarget.getSenderType())) {

                    SenderMessageBuilder configSearchMessage = sender.getMessageFactory().getConfigSearchMessage(searchTerm, senderTarget.getRecipient());
                    // Exceptions from building or sending are not caught here. One failing sender
                    // ends the whole call, and the results gathered so far are not returned.
                    SenderResult senderResult = sender.sendConfigSearch(configSearchMessage, backupFile);

                    resultMap.put(sender.getType(), senderResult);
                    break;
                }
            }
        }

        return resultMap;
    }

    /**
     * @param revised          {@link BackupEntity} representing the newer version of the change
     * @param original         {@link BackupEntity} representing the original version for comparison
     * @param options          {@link DiffSendOptions} options for outgoing message
     * @param senderTargets    {@link List<NotificationSenderTarget>} containing list of applicable targets for each
     *                         specific sender
     * @return A map of {@link SenderType} to {@link SenderResult} with key-value vector results for each applicable sender
     */
    @Override
    public Map<SenderType, SenderResult> sendBackupDiffNotification(@NonNull final BackupEntity original, @NonNull final BackupEntity revised, @NonNull final DiffSendOptions options, @NonNull final List<NotificationSenderTarget> senderTargets) {

        Map<SenderType, SenderResult> resultMap = new HashMap<>();

        for (final NotificationSender<?> sender : senders) {

            for (NotificationSenderTarget senderTarget : senderTargets) {

                if (sender.getType().equals(senderTarget.getSenderType())) {
                    // The diff message is built once per sender, before the recipient is set.
                    Optional<DiffNotificationMessage> optional = sender.getMessageFactory().getDiffMessage(original, revised, options, false);

                    if (optional.isPresent()) {

                        // Writes the recipient into the caller's options object. After the call it
                        // holds the recipient of the last sender that sent.
                        options.setRecipient(senderTarget.getRecipient());
                        SenderResult senderResult = sender.sendBackupDiff(optional.get(), options);

                        resultMap.put(sender.getType(), senderResult);

                    } else {
                        // An empty message means either the sender does not support diffs or the
                        // payload could not be built.
                        if (!sender.supportSendBackupDiff()) {

                            resultMap.put(sender.getType(), SenderResult.UNSUPPORTED_OPERATION);

                        } else {
                            resultMap.put(sender.getType(), SenderResult.MESSAGE_PAYLOAD_ERROR);
                        }
                    }

                    break;
                }
            }
        }

        return resultMap;
    }

    /**
     * @param backups       {@link List<BackupEntity>} collection (or single element) of entities to be sent.
     * @param isWindows     flag passed to the message factory when building backup messages
     * @param senderTargets {@link List<NotificationSenderTarget>} containing list of applicable targets for each specific sender
     * @return A map of {@link SenderType} to {@link SenderResult} with key-value vector results for each applicable sender
     */
    @Override
    public Map<SenderType, SenderResult> sendBackupsNotification(@NonNull final List<BackupEntity> backups, final boolean isWindows, @NonNull final List<NotificationSenderTarget> senderTargets) {

        Map<SenderType, SenderResult> resultMap = new HashMap<>();

        for (final NotificationSender<?> sender : senders) {

            for (NotificationSenderTarget senderTarget : senderTargets) {

                if (sender.getType().equals(senderTarget.getSenderType())) {

                    List<SenderMessageBuilder> backupMessages = new ArrayList<>();

                    // A ServiceException leaves the list empty, which is then reported below as
                    // MESSAGE_PAYLOAD_ERROR or UNSUPPORTED_OPERATION. Other exceptions propagate
                    // and end the call.
                    try {
                        backupMessages = sender.getMessageFactory().getBackupsMessage(backups, senderTarget.getRecipient(), isWindows);
                    } catch (ServiceException e) {
                        log.warn("Type: '{}': Unable to build message payload - internal error. Reason = '{}','{}'", sender.getType(), e.getClass().getSimpleName(), e.getMessage());
                    }

                    // An empty message list is never sent. The result then depends on whether the
                    // sender supports backups at all.
                    if (!backupMessages.isEmpty()) {

                        SenderResult senderResult = sender.sendBackups(backupMessages);

                        resultMap.put(sender.getType(), senderResult);

                    } else {
                        if (!sender.supportSendBackups()) {

                            resultMap.put(sender.getType(), SenderResult.UNSUPPORTED_OPERATION);

                        } else {
                            resultMap.put(sender.getType(), SenderResult.MESSAGE_PAYLOAD_ERROR);
                        }
                    }

                    break;
                }
            }
        }

        return resultMap;
    }
}
