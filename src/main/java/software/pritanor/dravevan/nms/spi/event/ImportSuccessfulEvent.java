/*
 * Final import-finished event for a successful import; it adds nothing to the base, so its only
 * payload beyond the importer fields is the ImportResult, which is transient and lost when the
 * event is serialized.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.ImportResult;

@ToString(callSuper = true)
public final class ImportSuccessfulEvent extends AbstractImportFinishedEvent {

    private static final long serialVersionUID = -5364541659098605732L;

    public ImportSuccessfulEvent(@NonNull ImporterType importerType,
                                 @NonNull Long presetId,
                                 @NonNull String importerUniqueName,
                                 @NonNull ImportResult importResult) {
        super(importerType, presetId, importerUniqueName, importResult);
    }

}
