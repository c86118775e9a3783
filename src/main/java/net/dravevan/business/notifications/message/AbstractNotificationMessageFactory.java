/*
 * Builds one notification message object per event type, handing each the factory's current format
 * options, line separator and server FQDN. The FQDN, repository provider and device list printer
 * are fixed at construction, while the line separator, format options and notification config are
 * mutable state set through the setters. A caller is expected to set the line separator and format
 * options before requesting messages, because both fields start as null and each getMessage call
 * passes whatever values they hold at that moment. Subclasses supply getDiffMessage,
 * getBackupsMessage and getConfigSearchMessage, which this class does not implement.
 */
package net.dravevan.business.notifications.message;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.impl.accounting.UserLoginFailedResultMessage;
import net.dravevan.business.notifications.message.impl.accounting.UserLoginSuccessfulResultMessage;
import net.dravevan.business.notifications.message.impl.accounting.UserLogoutResultMessage;
import net.dravevan.business.notifications.message.impl.device.BackupConfigChangedResultMessage;
import net.dravevan.business.notifications.message.impl.device.BackupOperationFinishedResultMessage;
import net.dravevan.business.notifications.message.impl.device.DiscoveryOperationFinishedResultMessage;
import net.dravevan.business.notifications.message.impl.importer.ImportFailedResultMessage;
import net.dravevan.business.notifications.message.impl.importer.ImportSuccessfulResultMessage;
import net.dravevan.business.notifications.message.impl.push.ConfigPushFinishedResultMessage;
import net.dravevan.business.notifications.message.impl.scan.ScanFinishedResultMessage;
import net.dravevan.business.notifications.message.impl.zone.CoreConnectionCloseResultMessage;
import net.dravevan.business.notifications.message.impl.zone.CoreConnectionInvalidResultMessage;
import net.dravevan.business.notifications.message.impl.zone.CoreConnectionOpenResultMessage;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.schema.notification.NotificationConfigEntity;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginFailedEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

public abstract class AbstractNotificationMessageFactory implements NotificationMessageFactory {

    /**
     * Only stored and exposed through its getter; none of the getMessage methods here read it, so
     * it is there for subclasses.
     */
    private final RepositoryProvider repositoryProvider;

    private final FQDN fqdn;

    /**
     * Passed only to the discovery and backup messages, the ones built with a device list.
     */
    private final DeviceListPrinter deviceListPrinter;

    /**
     * Null until setLineSeparator is called; messages created earlier would receive null.
     */
    @Getter
    private String lineSeparator;

    @Getter
    private NotificationFormatOptions formatOptions;

    /**
     * Stored and exposed only; no method in this class reads it.
     */
    @Getter
    private NotificationConfigEntity notificationConfig;

    /**
     * Only the construction-time dependencies are required here; the per-notification settings
     * arrive later through the setters, so one factory instance can be reconfigured between
     * messages.
     */
    protected AbstractNotificationMessageFactory(@NonNull RepositoryProvider repositoryProvider, @NonNull FQDN fqdn,
            @NonNull DeviceListPrinter deviceListPrinter) {

        this.repositoryProvider = repositoryProvider;
        this.fqdn = fqdn;
        this.deviceListPrinter = deviceListPrinter;
    }

    /**
     * Replaces the previous config outright; messages already created are unaffected because they
     * never receive it.
     */
    @Override
    public void setNotificationConfig(final NotificationConfigEntity notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    @Override
    public void setLineSeparator(@NonNull final String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    @Override
    public void setNotificationFormatOptions(@NonNull final NotificationFormatOptions formatOptions) {
        this.formatOptions = formatOptions;
    }

    /**
     * Each getMessage overload creates a new message on every call; nothing is cached, and the
     * event is passed through unchanged.
     */
    @Override
    public NotificationMessage getMessage(@NonNull final DiscoveryOperationFinishedEvent event) {
        return new DiscoveryOperationFinishedResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event,
                this.deviceListPrinter);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final BackupOperationFinishedEvent event) {
        return new BackupOperationFinishedResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event, this.deviceListPrinter);
    }

    /**
     * Supplying a BackupOperationResult selects the config-changed message instead of the plain
     * backup-finished message built by the one-argument overload.
     */
    @Override
    public NotificationMessage getMessage(@NonNull final BackupOperationFinishedEvent event, @NonNull final BackupOperationResult result) {
        return new BackupConfigChangedResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event, result, this.deviceListPrinter);
    }

    /**
     * From here on the messages get no device list printer, only format options, line separator,
     * FQDN and the event.
     */
    @Override
    public NotificationMessage getMessage(@NonNull final NetworkScanOperationFinishedEvent event) {
        return new ScanFinishedResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final PushOperationFinishedEvent event) {
        return new ConfigPushFinishedResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final DravevanUserLoginSuccessfulEvent event) {
        return new UserLoginSuccessfulResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final DravevanUserLoginFailedEvent event) {
        return new UserLoginFailedResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final DravevanUserLogoutEvent event) {
        return new UserLogoutResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final ImportSuccessfulEvent event) {
        return new ImportSuccessfulResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final ImportFailedEvent event) {
        return new ImportFailedResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final CoreConnectionOpenEvent event) {
        return new CoreConnectionOpenResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final CoreConnectionCloseEvent event) {
        return new CoreConnectionCloseResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    @Override
    public NotificationMessage getMessage(@NonNull final CoreConnectionInvalidEvent event) {
        return new CoreConnectionInvalidResultMessage(this.formatOptions, this.lineSeparator, this.fqdn, event);
    }

    /**
     * Exposes the construction-time dependencies so that subclasses implementing the remaining
     * interface methods can use them.
     */
    public RepositoryProvider getRepositoryProvider() {
        return repositoryProvider;
    }

    public FQDN getFqdn() {
        return fqdn;
    }

    public DeviceListPrinter getDeviceListPrinter() {
        return deviceListPrinter;
    }
}
