/*
 * Abstract base for import events that records which importer type, preset id and importer name an
 * event belongs to, all required and immutable.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.Data;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.unsorted.event.DravevanEvent;

@Data
@ToString(callSuper = true)
public abstract class ImportEvent extends DravevanEvent {

    private static final long serialVersionUID = -896343636980084359L;

    // used for keeping track with importers
    private final ImporterType importerType;
    private final Long presetId;
    private final String importerUniqueName;

    ImportEvent(@NonNull ImporterType importerType, @NonNull Long presetId, @NonNull String importerUniqueName) {
        this.importerType = importerType;
        this.presetId = presetId;
        this.importerUniqueName = importerUniqueName;

        // Both flags are set here, so every import event starts with ignore-user-info on and
        // tx-sync-before-push off.
        this.setIgnoreUserInfo(true);

        this.setTxSyncBeforePush(false);
    }
}
