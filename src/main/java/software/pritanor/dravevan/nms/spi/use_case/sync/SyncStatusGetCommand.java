package software.pritanor.dravevan.nms.spi.use_case.sync;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * This class represents a status get command for an NMS import or sync type operation.
 *
 * @see SyncUseCase
 */
@Builder
@EqualsAndHashCode
@Getter
public final class SyncStatusGetCommand {

    /**
     * Type of the importer.
     */
    @NonNull
    private final ImporterType importerType;

    /**
     * The output is labelled GetSyncStatusCommand rather than the class name, so log searches must
     * use that label.
     */
    @Override
    public String toString() {
        return "GetSyncStatusCommand{importerType=" + importerType + '}';
    }

}
