/*
 * Import event for an import that has started; like the queued event it carries only the three
 * base fields, with no result yet, and all three must be non-null.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.job.sync.ImporterType;

@ToString(callSuper = true)
public class ImportStartedEvent extends AbstractImportEvent {

    private static final long serialVersionUID = 8701224227137871725L;

    public ImportStartedEvent(@NonNull ImporterType importerType,
                              @NonNull Long presetId,
                              @NonNull String importerUniqueName) {
        super(importerType, presetId, importerUniqueName);
    }

}
