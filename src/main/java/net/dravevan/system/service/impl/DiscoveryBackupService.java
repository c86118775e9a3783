/*
 * Declares the group service that runs device discovery and backup, reacts to finished syncs, and
 * manages the schedules that trigger these runs. Synchronous methods return the operation object
 * directly, while the async variants wrap it in a ListenableFuture or return nothing.
 */
package net.dravevan.system.service.impl;

import java.util.Collection;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.GroupService;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.util.concurrent.ListenableFuture;

import software.pritanor.dravevan.nms.spi.event.SyncFinishedEvent;

public interface DiscoveryBackupService extends GroupService {

    String SERVICE_NAME =  "Discovery & Backup";

    /**
     * Spring delivers every published SyncFinishedEvent here when the implementing bean is
     * registered as a listener.
     */
    @EventListener
    void on(SyncFinishedEvent event);

    void addSchedule(@NonNull final ScheduleEntity schedule);

    void removeSchedule(ScheduleEntity schedule);

    void cancel(final Set<DeviceEntity> devices);

    DiscoveryOperation discover(final Collection<DeviceEntity> devices);

    /**
     * With Spring's async support enabled, calls made through the bean proxy run on an executor,
     * and the returned future completes with the discovery operation.
     */
    @Async
    ListenableFuture<DiscoveryOperation> discoveryAsync(final Collection<DeviceEntity> devices);

    BackupOperation backup(final Collection<DeviceEntity> devices);

    DiscoveryOperation discoverAndBackup(final Collection<DeviceEntity> devices);

    @Async
    ListenableFuture<DiscoveryOperation> discoverAndBackupAsync(final Collection<DeviceEntity> devices);

    @Async
    void discoverUnDiscoveredAsync();

    @Async
    void backupAllDiscoveredAsync();

    CoreApi getCoreApi();
}
