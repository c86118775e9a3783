/*
 * Holds the inputs of one sync operation: the preset id, an optional principal, the importer and
 * its registration, plus a progress tracker that each context creates for itself. Instances come
 * only from newInstance, which hands its arguments straight to the private constructor. The
 * getType and getUniqueName methods delegate to the importer rather than storing copies.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.Principal;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.domain.sync_operation.SyncOperationProgress;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SyncOperationContext {

    private static final Logger log = LoggerFactory.getLogger(SyncOperationContext.class);

    public static SyncOperationContext newInstance(@NonNull Long syncPresetId, @Nullable Principal principal,
                                                   @NonNull Importer importer, @NonNull OperationRegistration registration) {
        return new SyncOperationContext(
                syncPresetId,
                principal,
                importer,
                registration
        );
    }

    /**
     * Read from the importer on every call, so the result tracks whatever the importer reports.
     */
    public ImporterType getType() {
        return importer.getType();
    }

    public String getUniqueName() {
        return importer.getUniqueName();
    }

    @NonNull
    @Getter
    private final Long syncPresetId;

    @Nullable
    @Getter
    private final Principal principal;

    @NonNull
    @Getter
    private final Importer importer;

    @NonNull
    @Getter
    private final OperationRegistration registration;

    /**
     * Not a constructor argument, so callers cannot share one progress object between contexts.
     */
    @NonNull
    @Getter
    private final SyncOperationProgress operationProgress;

    private SyncOperationContext(@NonNull final Long syncPresetId,
                                 @Nullable final Principal principal,
                                 @NonNull final Importer importer,
                                 @NonNull final OperationRegistration registration) {
        // Each context starts with its own new progress instance, created before the other fields
        // are assigned.
        this.operationProgress = SyncOperationProgress.newInstance();

        this.syncPresetId = syncPresetId;
        this.principal = principal;
        this.importer = importer;
        this.registration = registration;
    }

    @Override
    public String toString() {
        // Principal, registration and progress are left out; the importer type and name are read
        // live at call time.
        return "SyncOperationContext{"
                + "syncPresetId=" + syncPresetId
                + ", importer type=" + importer.getType()
                + ", importer name=" + importer.getUniqueName()
                + '}';
    }
}
