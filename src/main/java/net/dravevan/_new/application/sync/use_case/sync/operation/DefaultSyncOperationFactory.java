/*
 * Creates one `DefaultSyncOperation` per context, passing the same four shared collaborators to
 * each, so operations from one factory differ only in their context.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.licensing.LicensingServer;
import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan.business.core.service.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;

/**
 * The builder rejects a null for any collaborator when the factory is built.
 */
@Builder
public final class DefaultSyncOperationFactory implements SyncOperationFactory {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncOperationPersistence persistence;

    @NonNull
    private final LicensingServer licensingServer;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    @Override
    public SyncOperation get(@NonNull SyncOperationContext context) {
        return DefaultSyncOperation.builder()
                .context(context)
                .persistence(persistence)
                .eventPublisher(eventPublisher)
                .licensingServer(licensingServer)
                .discoveryBackupService(discoveryBackupService)
                .build();
    }
}
