package net.dravevan.business.metrics;

import net.dravevan.EventProcessor;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.specific.event.NewJobStartedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationStartedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryJobFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationStartedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushJobFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationStartedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanJobFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationStartedEvent;

import org.springframework.context.event.EventListener;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.licensing.spi.event.LicenseRefreshedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;

/**
 * <p>MetricsEventProcessor interface.</p>
 *
 */
interface MetricsEventProcessor extends EventProcessor {

    /**
     * <p>on.</p>
     *
     * @param event a {@link software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent} object
     */
    @EventListener
    void on(DravevanUserLoginSuccessfulEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent} object
     */
    @EventListener
    void on(DravevanUserLogoutEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link software.pritanor.dravevan.licensing.spi.event.LicenseRefreshedEvent} object.
     */
    @EventListener
    void on(LicenseRefreshedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link software.pritanor.dravevan.nms.spi.event.ImportStartedEvent} object
     */
    @EventListener
    void on(ImportStartedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationStartedEvent} object
     */
    @EventListener
    void on(DiscoveryOperationStartedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent} object
     */
    @EventListener
    void on(DiscoveryOperationFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.discovery.event.DiscoveryJobFinishedEvent} object
     */
    @EventListener
    void on(DiscoveryJobFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.backup.event.BackupOperationStartedEvent} object
     */
    @EventListener
    void on(BackupOperationStartedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent} object
     */
    @EventListener
    void on(BackupOperationFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent} object
     */
    @EventListener
    void on(BackupJobFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.push.event.PushOperationStartedEvent} object
     */
    @EventListener
    void on(PushOperationStartedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent} object
     */
    @EventListener
    void on(PushOperationFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.push.event.PushJobFinishedEvent} object
     */
    @EventListener
    void on(PushJobFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationStartedEvent} object
     */
    @EventListener
    void on(NetworkScanOperationStartedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent} object
     */
    @EventListener
    void on(NetworkScanOperationFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link net.dravevan.business.core.specific.operation.scan.event.NetworkScanJobFinishedEvent} object
     */
    @EventListener
    void on(NetworkScanJobFinishedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link NewJobStartedEvent} object
     */
    @EventListener
    void on(NewJobStartedEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link CoreConnectionOpenEvent} object
     */
    @EventListener
    void on(CoreConnectionOpenEvent event);

    /**
     * <p>on.</p>
     *
     * @param event a {@link CoreConnectionCloseEvent} object
     */
    @EventListener
    void on(CoreConnectionCloseEvent event);
}
