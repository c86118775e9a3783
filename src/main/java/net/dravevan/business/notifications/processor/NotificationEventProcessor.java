package net.dravevan.business.notifications.processor;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.EventProcessor;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.event.backup.BackupUploadedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.system.service.HasConfig;
import net.dravevan.system.service.SystemService;

import org.springframework.context.event.EventListener;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginFailedEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

/**
 * Consumes application events as they are published and sends out notifications (if so configured)
 * when the event happens
 *
 */
public interface NotificationEventProcessor<T> extends HasConfig<T>, SystemService, EventProcessor {

    /**
     * Reconfigure the processor during run-time, e.g.:
     * <ul>
     *     <li>stops the processor</li>
     *     <li>updates the config of the running processor</li>
     *     <li>starts the processor to run with a new config</li>
     * </ul>
     *
     * @param config the new notification config
     */
    void reconfigureHandler(@NonNull T config);

    /**
     * Set senders used by this event processor
     *
     * @param senders {@link NotificationSender} implementations used by this handler
     */
    void setSenders(@NonNull Collection<NotificationSender<?>> senders);

    /**
     * Handle {@link ImportSuccessfulEvent}s
     *
     * @param event {@link ImportSuccessfulEvent}
     */
    @EventListener
    void handleSuccessfulImport(ImportSuccessfulEvent event);

    /**
     * Handle {@link ImportFailedEvent}s
     *
     * @param event {@link ImportFailedEvent}
     */
    @EventListener
    void handleFailedImport(ImportFailedEvent event);

    /**
     * Handle {@link DravevanUserLoginSuccessfulEvent}s
     *
     * @param event {@link DravevanUserLoginSuccessfulEvent}
     */
    @EventListener
    void handleUserSuccessfulLogin(DravevanUserLoginSuccessfulEvent event);

    /**
     * Handle {@link DravevanUserLoginFailedEvent}s
     *
     * @param event {@link DravevanUserLoginFailedEvent}
     */
    @EventListener
    void handleUserFailedLogin(DravevanUserLoginFailedEvent event);

    /**
     * Handle {@link DravevanUserLogoutEvent}s
     *
     * @param event {@link DravevanUserLogoutEvent}
     */
    @EventListener
    void handleUserLogout(DravevanUserLogoutEvent event);

    /**
     * Handle {@link DiscoveryOperationFinishedEvent}s
     *
     * @param event {@link DiscoveryOperationFinishedEvent}
     */
    @EventListener
    void handleDiscoveryOperationFinishedEvent(DiscoveryOperationFinishedEvent event);

    /**
     * Handle {@link BackupOperationFinishedEvent}s
     *
     * @param event {@link BackupOperationFinishedEvent}
     */
    @EventListener
    void handleBackupOperationFinishedEvent(BackupOperationFinishedEvent event);

    /**
     * Handle {@link BackupJobFinishedEvent}s
     *
     * @param event {@link BackupJobFinishedEvent}
     */
    @EventListener
    void handleBackupJobFinishedEvent(BackupJobFinishedEvent event);

    /**
     * Handle {@link BackupUploadedEvent}s
     *
     * @param event {@link BackupUploadedEvent}
     */
    @EventListener
    void handleBackupUploadedEvent(BackupUploadedEvent event);

    /**
     * Handle {@link NetworkScanOperationFinishedEvent}s
     *
     * @param event {@link NetworkScanOperationFinishedEvent}
     */
    @EventListener
    void handleNetworkScanOperationFinishedEvent(NetworkScanOperationFinishedEvent event);

    /**
     * Handle {@link PushOperationFinishedEvent}s
     *
     * @param event {@link PushOperationFinishedEvent}
     */
    @EventListener
    void handlePushOperationFinishedEvent(PushOperationFinishedEvent event);

    /**
     * Handle {@link CoreConnectionOpenEvent}s
     *
     * @param event {@link CoreConnectionOpenEvent}
     */
    @EventListener
    void handleCoreConnectionOpenEvent(CoreConnectionOpenEvent event);

    /**
     * Handle {@link CoreConnectionCloseEvent}s
     *
     * @param event {@link CoreConnectionCloseEvent}
     */
    @EventListener
    void handleCoreConnectionCloseEvent(CoreConnectionCloseEvent event);

    /**
     * Handle {@link CoreConnectionInvalidEvent}s
     *
     * @param event {@link CoreConnectionInvalidEvent}
     */
    @EventListener
    void handleCoreConnectionInvalidEvent(CoreConnectionInvalidEvent event);
}
