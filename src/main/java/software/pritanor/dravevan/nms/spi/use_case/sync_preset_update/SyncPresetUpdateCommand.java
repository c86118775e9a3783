package software.pritanor.dravevan.nms.spi.use_case.sync_preset_update;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;
import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;
import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;
import software.pritanor.dravevan.nms.spi.use_case.ScheduledSync;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;

/**
 * Command object for {@link SyncPresetUpdateUseCase}
 *
 * @see SyncPresetUpdateUseCase
 */
@Getter
@EqualsAndHashCode
@Builder
public final class SyncPresetUpdateCommand {

    /**
     * ID of a {@link SyncPreset} to update
     */
    @NonNull
    private final Long id;

    /**
     * {@link SyncPreset}'s type of the importer
     */
    @NonNull
    private final ImporterType importerType;

    /**
     * Optional {@link NmsConnectionDetails}
     */
    @Nullable
    private final NmsConnectionDetails connectionDetails;

    /**
     * Access credentials to the NMS with access details to the API
     */
    @NonNull
    private final NmsCredentials credentials;

    /**
     * Scheduled sync options
     */
    @Nullable
    private final ScheduledSync scheduledSync;

    /**
     * Advanced settings for the sync preset
     */
    @Nullable
    private final NmsAdvancedSettings advancedSettings;

    /**
     * Set of sync rules
     */
    @NonNull
    private final Set<SyncRule> syncRules;

    @Override
    public String toString() {
        return "UpdateSyncPresetCommand{" +
                "id=" + id +
                ", importerType=" + importerType +
                ", connectionDetails=" + connectionDetails +
                ", credentials=" + credentials +
                ", scheduledSync=" + scheduledSync +
                ", advancedSettings=" + advancedSettings +
                ", syncRules=" + Arrays.toString(syncRules.toArray()) +
                '}';
    }
}
