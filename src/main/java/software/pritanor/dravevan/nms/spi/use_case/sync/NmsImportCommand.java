package software.pritanor.dravevan.nms.spi.use_case.sync;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * This class represents an import command for a sync that imports devices from an NMS.
 *
 * @see SyncUseCase
 */
@ToString
@Builder
@EqualsAndHashCode
@Getter
public final class NmsImportCommand {

    /**
     * ID of an existing sync preset which will be used to define the import.
     */
    @NonNull
    private final Long syncPresetId;
    /**
     * Type of the NMS importer.
     */
    @NonNull
    private final ImporterType importerType;
    /**
     * Identity object of the Account of which behalf this command should be executed, may be null.
     */
    @Nullable
    private final Identity accountIdentity;

}
