/*
 * Import event for the queued stage, adding no fields beyond the base importer type, preset id and
 * unique name.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.job.sync.ImporterType;

@ToString(callSuper = true)
public class ImportQueuedEvent extends AbstractImportEvent {

    private static final long serialVersionUID = -1183642389583804696L;

    public ImportQueuedEvent(
            @NonNull ImporterType importerType,
            @NonNull Long presetId,
            @NonNull String importerUniqueName) {
        // The base constructor also sets the ignore-user-info and no-tx-sync-before-push flags.
        super(importerType, presetId, importerUniqueName);
    }
}
