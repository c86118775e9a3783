/*
 * Builds a fresh PanoptaSyncOperation for each SyncOperationContext it is given, passing along the
 * event publisher, persistence and licensing server held by this factory.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.Builder;
import lombok.NonNull;

import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServer;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;

@Builder
public final class PanoptaSyncOperationFactory implements SyncOperationFactory {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final SyncOperationPersistence persistence;
    @NonNull
    private final LicensingServer licensingServer;

    /**
     * {@inheritDoc}
     */
    @Override
    public SyncOperation get(@NonNull final SyncOperationContext context) {

        // Every call builds a new operation around the caller's context, and Lombok's @NonNull
        // check rejects a null context first.
        return PanoptaSyncOperation.builder()
                .context(context)
                .persistence(persistence)
                .eventPublisher(eventPublisher)
                .licensingServer(licensingServer)
                .build();
    }
}
