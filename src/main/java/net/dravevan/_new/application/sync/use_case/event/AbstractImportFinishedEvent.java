/*
 * Extends an import event with the run's ImportResult and is the common base for the success and
 * failure events.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.sync.use_case.sync.operation.ImportResult;
import net.dravevan.data.schema.job.sync.ImporterType;

@Getter
@ToString(callSuper = true)
public abstract class AbstractImportFinishedEvent extends AbstractImportEvent {

    private static final long serialVersionUID = 8203623557412427869L;

    /**
     * Being transient, the result is dropped when the event is serialized and reads back as null;
     * equality inherited from the base ignores it too.
     */
    protected final transient ImportResult importResult;

    AbstractImportFinishedEvent(
            @NonNull ImporterType importerType,
            @NonNull Long presetId,
            @NonNull String importerUniqueName,
            @NonNull ImportResult importResult
    ) {
        super(importerType, presetId, importerUniqueName);
        this.importResult = importResult;
    }
}
