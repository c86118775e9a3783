/*
 * Builds a PanoptaSyncOperation for each SyncOperationContext by pairing that per-call context
 * with four collaborators fixed when the factory itself is built. The Lombok builder creates the
 * factory, and @NonNull on the fields makes construction fail with a NullPointerException if any
 * collaborator is missing.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.licensing.LicensingServer;
import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan.business.core.service.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;

@Builder
public final class PanoptaSyncOperationFactory implements SyncOperationFactory {

    @Override
    public SyncOperation get(@NonNull SyncOperationContext context) {
        // Each call builds a fresh operation; the collaborators are shared by every operation this
        // factory creates, while the context belongs to one.
        return PanoptaSyncOperation.builder()
                .context(context)
                .persistence(persistence)
                .eventPublisher(eventPublisher)
                .licensingServer(licensingServer)
                .discoveryBackupService(discoveryBackupService)
                .build();
    }

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncOperationPersistence persistence;

    @NonNull
    private final LicensingServer licensingServer;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;
}
