/*
 * Finished-import event for a failed run, carrying an error message alongside the result; all five
 * constructor arguments must be non-null.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.sync.use_case.sync.operation.ImportResult;
import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * Output includes the inherited importer fields and result, followed by the error text.
 */
@ToString(callSuper = true)
@Getter
public class ImportFailedEvent extends AbstractImportFinishedEvent {

    private static final long serialVersionUID = 5994551169017633531L;

    private final String error;

    public ImportFailedEvent(
            @NonNull ImporterType importerType,
            @NonNull Long presetId,
            @NonNull String importerUniqueName,
            @NonNull ImportResult result,
            @NonNull String error
    ) {
        super(importerType, presetId, importerUniqueName, result);
        this.error = error;
    }
}
