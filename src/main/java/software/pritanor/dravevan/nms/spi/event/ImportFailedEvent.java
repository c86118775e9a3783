/*
 * Import-finished event for a failed import, adding an error message alongside the result; Lombok
 * null-checks all five constructor arguments.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.ImportResult;

@ToString(callSuper = true)
@Getter
public class ImportFailedEvent extends AbstractImportFinishedEvent {

    private static final long serialVersionUID = 5994551169017633531L;

    private final String error;

    public ImportFailedEvent(@NonNull ImporterType importerType,
                             @NonNull Long presetId,
                             @NonNull String importerUniqueName,
                             @NonNull ImportResult result,
                             @NonNull String error) {
        super(importerType, presetId, importerUniqueName, result);

        this.error = error;
    }

}
