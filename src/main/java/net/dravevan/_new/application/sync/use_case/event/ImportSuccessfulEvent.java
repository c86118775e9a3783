/*
 * Finished-import event for a successful run, holding only the inherited importer fields and
 * result; being final, it cannot be subclassed further.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.sync.use_case.sync.operation.ImportResult;
import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * With no extra fields, the output shows only the inherited importer fields and the result.
 */
@ToString(callSuper = true)
public final class ImportSuccessfulEvent extends AbstractImportFinishedEvent {

    private static final long serialVersionUID = -5364541659098605732L;

    public ImportSuccessfulEvent(
            @NonNull ImporterType importerType,
            @NonNull Long presetId,
            @NonNull String importerUniqueName,
            @NonNull ImportResult importResult
    ) {
        super(importerType, presetId, importerUniqueName, importResult);
    }
}
