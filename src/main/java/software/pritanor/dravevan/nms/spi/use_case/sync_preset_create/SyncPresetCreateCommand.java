/*
 * Immutable, builder-built value carrying the inputs for creating a sync preset. Importer type,
 * credentials and sync rules are required, while connection details, schedule and advanced
 * settings may be null.
 */
package software.pritanor.dravevan.nms.spi.use_case.sync_preset_create;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;
import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;
import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;
import software.pritanor.dravevan.nms.spi.use_case.ScheduledSync;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;

/**
 * Create command object for sync preset.
 */
@Value
@Builder
public class SyncPresetCreateCommand {
    @NonNull ImporterType importerType;
    @Nullable NmsConnectionDetails connectionDetails;
    @NonNull NmsCredentials credentials;
    @Nullable ScheduledSync scheduledSync;
    @Nullable NmsAdvancedSettings advancedSettings;
    @NonNull Set<SyncRule> syncRules;

    @Override
    public String toString() {
        // Null optional fields print as "null", and the rules appear in brackets in the set's
        // iteration order.
        return "CreateSyncPresetCommand{importerType=" + importerType + ", connectionDetails=" + connectionDetails
                + ", credentials=" + credentials + ", scheduledSync=" + scheduledSync + ", advancedSettings="
                + advancedSettings + ", syncRules=" + Arrays.toString(syncRules.toArray()) + '}';
    }
}
