package net.dravevan.business.notifications.message;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderMessageBuilder;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginFailedEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

/**
 * Interface for factory implementation to produce different types of NotificationMessages.
 */
public interface NotificationMessageFactory {

    /**
     * Sets the notification configuration.
     *
     * @param notificationConfig The {@link NotificationConfigEntity} to use.
     */
    void setNotificationConfig(@NonNull NotificationConfigEntity notificationConfig);

    /**
     * Sets the line separator for the notification.
     *
     * @param lineSeparator Separator to separate lines in the notification.
     */
    void setLineSeparator(@NonNull String lineSeparator);

    /**
     * Sets the format options for the notification.
     *
     * @param formatOptions Format options for the notification.
     */
    void setNotificationFormatOptions(@NonNull NotificationFormatOptions formatOptions);

    /**
     * Gets an instance of NotificationMessage for the given DiscoveryOperationFinishedEvent.
     *
     * @param event The DiscoveryOperationFinishedEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull DiscoveryOperationFinishedEvent event);

    /**
     * Gets an instance of NotificationMessage for the given BackupOperationFinishedEvent.
     *
     * @param event The BackupOperationFinishedEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull BackupOperationFinishedEvent event);

    /**
     * Gets an instance of NotificationMessage for the given BackupOperationFinishedEvent and BackupOperationResult.
     *
     * @param event  The BackupOperationFinishedEvent used to get info for the notification message.
     * @param result The BackupOperationResult providing information about the backup result.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull BackupOperationFinishedEvent event, @NonNull BackupOperationResult result);

    /**
     * Gets an instance of NotificationMessage for the given NetworkScanOperationFinishedEvent.
     *
     * @param event The NetworkScanOperationFinishedEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull NetworkScanOperationFinishedEvent event);

    /**
     * Gets an instance of NotificationMessage for the given PushOperationFinishedEvent.
     *
     * @param event The PushOperationFinishedEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull PushOperationFinishedEvent event);

    /**
     * Gets an instance of NotificationMessage for the given DravevanUserLoginSuccessfulEvent
     *
     * @param event The DravevanUserLoginSuccessfulEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull DravevanUserLoginSuccessfulEvent event);

    /**
     * Gets an instance of NotificationMessage for the given DravevanUserLoginFailedEvent
     *
     * @param event The DravevanUserLoginFailedEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull DravevanUserLoginFailedEvent event);

    /**
     * Gets an instance of NotificationMessage for the given DravevanUserLogoutEvent
     *
     * @param event The DravevanUserLogoutEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull DravevanUserLogoutEvent event);

    /**
     * Gets an instance of NotificationMessage for the given ImportSuccessfulEvent.
     *
     * @param event The ImportSuccessfulEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull ImportSuccessfulEvent event);

    /**
     * Gets an instance of NotificationMessage for the given ImportFailedEvent.
     *
     * @param event The ImportFailedEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull ImportFailedEvent event);

    /**
     * Gets an instance of NotificationMessage for the given CoreConnectionOpenEvent.
     *
     * @param event The CoreConnectionOpenEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull CoreConnectionOpenEvent event);

    /**
     * Gets an instance of NotificationMessage for the given CoreConnectionCloseEvent.
     *
     * @param event The CoreConnectionCloseEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull CoreConnectionCloseEvent event);

    /**
     * Gets an instance of NotificationMessage for the given CoreConnectionInvalidEvent.
     *
     * @param event The CoreConnectionInvalidEvent for which the notification message is created.
     * @return A new instance of NotificationMessage.
     */
    NotificationMessage getMessage(@NonNull CoreConnectionInvalidEvent event);

    /**
     * Gets an instance of DiffNotificationMessage for the given BackupEntities
     *
     * @param firstBackup first backup used for creating the diff
     * @param secondBackup second backup used for creating the diff
     * @param sendOptions diff send options
     * @param formatForEmail whether diff should be generated as email
     * @return A new instance of DiffNotificationMessage.
     */
    Optional<DiffNotificationMessage> getDiffMessage(@NonNull BackupEntity firstBackup,
            @NonNull BackupEntity secondBackup, @NonNull DiffSendOptions sendOptions, boolean formatForEmail);

    /**
     * Gets backups messages for the given list of backup entities.
     *
     * @param backups The list of BackupEntity for which the notification messages are created.
     * @param zoneName The name of the zone to use in the messages.
     * @param separateByDevice Flag indicating whether to separate messages by device or not.
     * @return A list of SenderMessageBuilder containing all messages for the backups.
     */
    List<SenderMessageBuilder> getBackupsMessage(@NonNull List<BackupEntity> backups, String zoneName,
            boolean separateByDevice) throws ServiceException;

    /**
     * Gets a config search message for the given search string.
     *
     * @param searchString The string searched for in configs.
     * @param newLine The line separator to use.
     * @return A SenderMessageBuilder containing the message.
     */
    SenderMessageBuilder getConfigSearchMessage(@NonNull String searchString, String newLine);
}
