/*
 * Dispatches application events to notification senders according to one notification config.
 * doInit loads the oldest stored NotificationConfigEntity, and each time a config is set it is
 * pushed, with format options built from it, into every sender's message factory. Every handler
 * acts only while the service is running and only when the matching config flag allows it; it then
 * asks each sender's factory for a message for the event and sends its title and text. Backup job
 * and upload events go through sendDiff, which sends configuration diffs instead. setSenders must
 * be called before setConfig or init, because both iterate the senders.
 */
package net.dravevan.business.notifications.processor;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.event.backup.BackupUploadedEvent;
import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.notification.notification_config.NotificationConfigRepository;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.system.service.AbstractSystemService;
import net.dravevan.system.service.ServiceInitException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginFailedEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

/**
 * Processes application events using the {@link NotificationConfigEntity}
 *
 */
public final class NotificationEventProcessorImpl extends AbstractSystemService implements NotificationEventProcessor<NotificationConfigEntity> {

    private static final Logger log = LoggerFactory.getLogger(NotificationEventProcessorImpl.class);

    public static final String SERVICE_NAME = "Notifications dispatcher";
    /**
     * SLF4J templates shared by the handlers; the {} placeholder is filled with the event received
     * or the config being used.
     */
    private static final String RECEIVED = "Received '{}'";
    private static final String PROCESSING_EVENT_USING = "Processing event using '{}'";

    private final RepositoryProvider repoProvider;
    /**
     * Current config; null until doInit or setConfig assigns it, and doStart refuses to start
     * while it is null.
     */
    private NotificationConfigEntity config;

    /**
     * Assigned only through setSenders; updateSenders and every handler iterate it, so it must be
     * set before any of them runs.
     */
    private Collection<NotificationSender<?>> senders;

    /**
     * @param appContext   {@link ApplicationContext}
     * @param repoProvider {@link RepositoryProvider}
     */
    public NotificationEventProcessorImpl(@NonNull ApplicationContext appContext, @NonNull RepositoryProvider repoProvider) {
        super(appContext);
        this.repoProvider = repoProvider;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public void setConfig(@NonNull NotificationConfigEntity config) {
        // While running, the call only logs a warning and leaves both the config and the senders
        // unchanged; reconfigureHandler stops the service first so that this check passes.
        if (this.isRunning()) {
            log.warn("[setConfig] Cannot change NotificationConfig while service is running!");

            return;
        }
        log.debug("[setConfig] Config changed from '{}' to '{}'", this.config, config);
        this.config = config;
        // Propagates the new config to the senders' message factories right away, so messages
        // built after the next start use it.
        updateSenders();
    }

    private void updateSenders() {
        // Format options are derived only from the FQDN and device-list fields of the config.
        NotificationFormatOptions formatOptions = NotificationFormatOptions.builder()
                .fqdnInNotificationTitle(config.getFqdnInNotificationTitle())
                .fqdnInNotificationText(config.getFqdnInNotificationText())
                .filteredDevicesList(config.getFilteredDevicesList())
                .failedDevicesList(config.getFailedDevicesList())
                .build();
        // The same format options object and the same config are handed to each sender's factory,
        // so all senders format from identical settings.
        this.senders.forEach(notificationSender -> {
            notificationSender.getMessageFactory().setNotificationFormatOptions(formatOptions);
            notificationSender.getMessageFactory().setNotificationConfig(config);
        });
    }

    @Override
    public void setSenders(@NonNull Collection<NotificationSender<?>> senders) {
        this.senders = senders;
    }

    @Override
    public void reconfigureHandler(@NonNull NotificationConfigEntity config) {
        // Order matters: stopping first keeps setConfig from being refused, and start then runs
        // doStart with the new config, which the @NonNull parameter guarantees is non-null.
        this.stop();
        this.setConfig(config);
        this.start();
    }

    @Override
    public void handleSuccessfulImport(ImportSuccessfulEvent event) {
        // Every event is logged on receipt, even when the service is stopped and the event is then
        // ignored.
        log.debug(RECEIVED, event);

        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            // Boolean.TRUE.equals treats a null flag as false, so an unset flag means no
            // notification rather than an unboxing exception; the other Boolean flags below use
            // the same pattern.
            if (Boolean.TRUE.equals(config.getNotifyOnSuccessfulImport())) {
                // One message is built per sender, because each sender has its own message
                // factory.
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handleFailedImport(ImportFailedEvent event) {
        log.debug(RECEIVED, event);

        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            if (Boolean.TRUE.equals(config.getNotifyOnFailedImport())) {
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }


    @Override
    public void handleUserSuccessfulLogin(DravevanUserLoginSuccessfulEvent event) {
        log.debug(RECEIVED, event);

        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            if (Boolean.TRUE.equals(config.getNotifyOnSuccessfulUserLogin())) {
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handleUserFailedLogin(DravevanUserLoginFailedEvent event) {
        log.debug(RECEIVED, event);
        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            if (Boolean.TRUE.equals(config.getNotifyOnFailedUserLogin())) {
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handleUserLogout(DravevanUserLogoutEvent event) {
        log.debug(RECEIVED, event);
        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            if (Boolean.TRUE.equals(config.getNotifyOnUserLogout())) {
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handleDiscoveryOperationFinishedEvent(DiscoveryOperationFinishedEvent event) {
        log.debug(RECEIVED, event);

        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            //Notify on success or failure, if configured
            if ((Boolean.TRUE.equals(config.getNotifyOnSuccessfulDiscoveries()) && event.isSuccessful()) ||
                    (Boolean.TRUE.equals(config.getNotifyOnFailedDiscoveries()) && event.isFailed())) {

                // Example: with only failure notifications enabled, a successful discovery matches
                // neither branch and nothing is sent, while a failed one goes to every sender.
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handleBackupOperationFinishedEvent(BackupOperationFinishedEvent event) {
        log.debug(RECEIVED, event);

        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            // Status notification: sent when the success or failure flag matches the outcome,
            // independently of the change check below.
            if ((Boolean.TRUE.equals(config.getNotifyOnSuccessfulBackups()) && event.isSuccessful()) ||
                    (Boolean.TRUE.equals(config.getNotifyOnFailedBackups()) && event.isFailed())) {

                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }

            // Evaluated even when no status notification was sent, so one backup can produce both
            // a status and a changes notification per sender.
            BackupOperationResult result = event.getOperation().getResult();

            // The changes message needs change notifications enabled and a non-empty change list;
            // the result is passed to getMessage as a second argument so the factory can build
            // from its changes.
            if (Boolean.TRUE.equals(config.getNotifyOnChangedBackups()) && !result.getBackupChanges().isEmpty()) {
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event, result);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handleBackupJobFinishedEvent(BackupJobFinishedEvent event) {
        log.debug(RECEIVED, event);

        // No running or flag check here; sendDiff performs both, so job and upload events follow
        // the same rules.
        sendDiff(event.getBackupChange());
    }

    @Override
    public void handleBackupUploadedEvent(BackupUploadedEvent event) {
        log.debug(RECEIVED, event);

        sendDiff(event.getBackupChange());
    }

    @Override
    public void handleNetworkScanOperationFinishedEvent(NetworkScanOperationFinishedEvent event) {
        log.debug(RECEIVED, event);

        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            // Sends only when a history job is attached to the event; events without one are
            // skipped even when the flag is on.
            if (config.isNotifyOnScanHistoryJobCreated() && Objects.nonNull(event.getHistoryJob())) {
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handlePushOperationFinishedEvent(PushOperationFinishedEvent event) {
        log.debug(RECEIVED, event);

        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            if (config.isNotifyOnPushHistoryJobCreated() && Objects.nonNull(event.getHistoryJob())) {
                for (NotificationSender<?> sender : senders) {
                    var message = sender.getMessageFactory().getMessage(event);
                    sender.sendNotification(message.getTitle(), message.getText());
                }
            }
        }
    }

    @Override
    public void handleCoreConnectionOpenEvent(CoreConnectionOpenEvent event) {
        // Nothing is logged here; && short-circuits so the config is read only while running, and
        // events whose core connection has a null or empty zone UUID are skipped, since
        // StringUtils.isNotEmpty is false for both.
        if (this.isRunning() && config.isNotifyOnZoneOnline() && StringUtils.isNotEmpty(event.getCoreConnection().getZoneUuid())) {
            for (NotificationSender<?> sender : senders) {
                var message = sender.getMessageFactory().getMessage(event);
                sender.sendNotification(message.getTitle(), message.getText());
            }
        }
    }

    @Override
    public void handleCoreConnectionCloseEvent(CoreConnectionCloseEvent event) {
        // Same guard as the online handler, keyed on the offline flag.
        if (this.isRunning() && config.isNotifyOnZoneOffline() && StringUtils.isNotEmpty(event.getCoreConnection().getZoneUuid())) {
            for (NotificationSender<?> sender : senders) {
                var message = sender.getMessageFactory().getMessage(event);
                sender.sendNotification(message.getTitle(), message.getText());
            }
        }
    }

    @Override
    public void handleCoreConnectionInvalidEvent(CoreConnectionInvalidEvent event) {
        // Same guard as the online handler, keyed on the invalid-zone flag.
        if (this.isRunning() && config.isNotifyOnZoneInvalid() && StringUtils.isNotEmpty(event.getCoreConnection().getZoneUuid())) {
            for (NotificationSender<?> sender : senders) {
                var message = sender.getMessageFactory().getMessage(event);
                sender.sendNotification(message.getTitle(), message.getText());
            }
        }
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            // Takes the oldest stored config by creation time; when none exists the empty Optional
            // yields null, which is handled below.
            config = repoProvider.lookup(NotificationConfigRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);
            if (config == null) {
                log.warn("[init] Cannot init service, Notification config not found");

                // This throw lands in the catch block below, which rethrows it unchanged so its
                // error code is kept instead of being wrapped.
                throw new ServiceInitException("Notification config not found", ErrorCode.DB_DATA_MALFORMED);
            }

            updateSenders();

            log.debug("[init] Service initialized. '{}'", config);
        } catch (Exception ex) {
            // Any other failure, for example from the repository lookup or updateSenders, is
            // logged and wrapped in a ServiceInitException with the original as its cause.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }

            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        // Returning false reports that the start did not succeed; config is null only when neither
        // doInit nor setConfig assigned one.
        if (config != null) {
            log.debug("[start] Service started");

            return true;
        } else {
            log.warn("[start] Cannot start the service. Notification config is null");

            return false;
        }
    }

    @Override
    protected void doStop() {
        log.debug("[stop] Service stopped");
    }

    /**
     * Diffs go out only while running, when there is a change object that reports a change and
     * diff notifications are enabled; a null change from either event is ignored.
     */
    private void sendDiff(BackupConfigChange backupConfigChange) {
        if (this.isRunning()) {
            log.debug(PROCESSING_EVENT_USING, config);

            if (backupConfigChange != null && backupConfigChange.isChanged() && Boolean.TRUE.equals(config.getNotifyWithConfigurationDiff())) {
                for (NotificationSender<?> sender : senders) {
                    // A fresh options object per sender, since it is modified below and passed to
                    // sendBackupDiff; the context size overrides the default only when the config
                    // sets one.
                    var options = new DiffSendOptions(true, true, true, true);
                    if (Objects.nonNull(config.getDiffContextSize())) {
                        options.setContextSize(config.getDiffContextSize());
                    }
                    Optional<DiffNotificationMessage> optional = sender.getMessageFactory().getDiffMessage(
                            backupConfigChange.getOldBackup(),
                            backupConfigChange.getNewBackup(),
                            options,
                            true);
                    // The factory may return an empty Optional; then this sender sends nothing and
                    // the loop moves on to the next sender.
                    optional.ifPresent(diffMessage -> sender.sendBackupDiff(diffMessage, options));
                }
            }
        }
    }

    @Override
    public NotificationConfigEntity getConfig() {
        // Returns null before doInit or setConfig has assigned a config.
        return config;
    }
}
