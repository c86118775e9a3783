/*
 * Base for import lifecycle events, carrying the importer type, preset id and importer unique
 * name, each null-checked by Lombok in the package-private constructor. Lombok's generated equals
 * and hashCode compare only these three fields, not superclass state.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.sync.ImporterType;

@ToString(callSuper = true)
@Data
@EqualsAndHashCode(callSuper = false)
public abstract class AbstractImportEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -896343636980084359L;

    private final ImporterType importerType;

    private final Long presetId;

    private final String importerUniqueName;

    AbstractImportEvent(@NonNull ImporterType importerType, @NonNull Long presetId, @NonNull String importerUniqueName) {
        this.importerType = importerType;
        this.presetId = presetId;
        this.importerUniqueName = importerUniqueName;

        // Every import event is created with ignoreUserInfo true and txSyncBeforePush false.
        this.setIgnoreUserInfo(true);
        this.setTxSyncBeforePush(false);
    }

}
