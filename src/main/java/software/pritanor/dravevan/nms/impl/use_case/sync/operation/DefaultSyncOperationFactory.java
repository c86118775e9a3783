/*
 * Creates a fresh DefaultSyncOperation for each context, while one event publisher, persistence
 * adapter and licensing server are shared by every operation it builds.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.Builder;
import lombok.NonNull;

import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServer;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;

@Builder
public final class DefaultSyncOperationFactory implements SyncOperationFactory {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncOperationPersistence persistence;

    @NonNull
    private final LicensingServer licensingServer;

    @Override
    public SyncOperation get(@NonNull SyncOperationContext context) {
        // The context is per run and the three collaborators are the factory's own; the operation
        // builder rejects null for any of them.
        return DefaultSyncOperation.builder()
                .context(context)
                .persistence(this.persistence)
                .eventPublisher(this.eventPublisher)
                .licensingServer(this.licensingServer)
                .build();
    }
}
