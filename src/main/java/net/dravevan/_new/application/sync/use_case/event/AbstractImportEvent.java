/*
 * Base for events about a single importer run of a preset, holding the importer type, preset id
 * and importer unique name, all required to be non-null.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

@Getter
@ToString(callSuper = true)
@EqualsAndHashCode
public abstract class AbstractImportEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -896343636980084359L;

    private final ImporterType importerType;
    private final Long presetId;
    private final String importerUniqueName;

    @SuppressWarnings("ConstantConditions")
    AbstractImportEvent(
            @NonNull ImporterType importerType,
            @NonNull Long presetId,
            @NonNull String importerUniqueName
    ) {
        super();
        this.importerType = importerType;
        this.presetId = presetId;
        this.importerUniqueName = importerUniqueName;

        // Every import event is built with user info ignored and without transaction sync before
        // push, using setters inherited from the parent event.
        setIgnoreUserInfo(true);
        setTxSyncBeforePush(false);
    }
}
