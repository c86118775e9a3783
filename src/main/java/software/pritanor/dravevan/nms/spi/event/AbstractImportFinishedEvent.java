/*
 * Adds an ImportResult to import events that have ended, as the base for the success and failure
 * subclasses.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.ImportResult;

@ToString(callSuper = true)
@Getter
public abstract class AbstractImportFinishedEvent extends AbstractImportEvent {

    private static final long serialVersionUID = 8203623557412427869L;

    /**
     * Transient, so Java serialization skips it and it reads back as null on a deserialized event;
     * it is also outside the inherited equals and hashCode.
     */
    protected final transient ImportResult importResult;

    AbstractImportFinishedEvent(@NonNull ImporterType importerType,
                                @NonNull Long presetId,
                                @NonNull String importerUniqueName,
                                @NonNull ImportResult importResult) {
        super(importerType, presetId, importerUniqueName);

        this.importResult = importResult;
    }

}
