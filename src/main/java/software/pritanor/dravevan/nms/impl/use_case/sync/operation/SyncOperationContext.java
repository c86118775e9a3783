package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.sync_operation.SyncOperationProgress;

/**
 * Represents holder of data needed for SyncOperation to operate.
 * <p>
 * For data that needs mutation {@link SyncOperationProgress} is used.
 */
@Slf4j
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class SyncOperationContext {

    @NonNull
    private final Long syncPresetId;
    /**
     * This is the only field allowed to be null. It is left out of toString.
     */
    @Nullable
    private final Identity accountIdentity;
    @NonNull
    private final Importer importer;
    @NonNull
    private final OperationRegistration registration;

    /**
     * This is initialised per instance and excluded from the constructor, so every context starts
     * with fresh progress that the operation mutates.
     */
    private final @NonNull SyncOperationProgress operationProgress = SyncOperationProgress.newInstance();

    /**
     * Factory method for creating a new instance
     *
     * @param syncPresetId    id of sync preset that will result in this operation
     * @param accountIdentity identity of the account, may be null
     * @param importer        used to import devices from remote NMS system
     * @param registration    used to terminate operation
     * @return new instance
     */
    public static SyncOperationContext newInstance(final @NonNull Long syncPresetId,
                                                   final @Nullable Identity accountIdentity,
                                                   final @NonNull Importer importer,
                                                   final @NonNull OperationRegistration registration
    ) {
        // The constructor is private, so this is the only way to create a context. A null value
        // for any @NonNull parameter throws NullPointerException.
        return new SyncOperationContext(syncPresetId, accountIdentity, importer, registration);
    }

    /**
     * Import type specified in this operation's {@link Importer}
     *
     * @return type of import
     */
    public ImporterType getType() {
        // Type and unique name are read from the importer on each call rather than stored, so they
        // always match it.
        return importer.getType();
    }

    /**
     * Name specified in this operation's {@link Importer}
     *
     * @return unique name to specific importer
     */
    public String getUniqueName() {
        return importer.getUniqueName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "SyncOperationContext{" +
                "syncPresetId=" + syncPresetId +
                ", importer type=" + importer.getType() +
                ", importer name=" + importer.getUniqueName() +
                '}';
    }
}
