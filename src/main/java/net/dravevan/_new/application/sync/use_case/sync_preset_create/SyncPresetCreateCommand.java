/*
 * Immutable command with the data for creating a sync preset: importer type, credentials and sync
 * rules are required, while connection details, schedule and advanced settings may be null.
 * Lombok's @Value makes the fields private final with getters, and @Builder provides construction,
 * throwing NullPointerException when a @NonNull field is left null.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_create;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.sync.use_case.command.NmsAdvancedSettings;
import net.dravevan._new.application.sync.use_case.command.NmsConnectionDetails;
import net.dravevan._new.application.sync.use_case.command.NmsCredentials;
import net.dravevan._new.application.sync.use_case.command.ScheduledSync;
import net.dravevan._new.application.sync.use_case.command.SyncRule;
import net.dravevan.data.schema.job.sync.ImporterType;

@Value
@Builder
public class SyncPresetCreateCommand {

    @NonNull
    ImporterType importerType;

    @Nullable
    NmsConnectionDetails connectionDetails;

    @NonNull
    NmsCredentials credentials;

    @Nullable
    ScheduledSync scheduledSync;

    @Nullable
    NmsAdvancedSettings advancedSettings;

    @NonNull
    Set<SyncRule> syncRules;

    /**
     * The label reads CreateSyncPresetCommand rather than the class name, so log searches must
     * match that text.
     */
    @Override
    public String toString() {
        return "CreateSyncPresetCommand{"
                + "importerType=" + importerType
                + ", connectionDetails=" + connectionDetails
                + ", credentials=" + credentials
                + ", scheduledSync=" + scheduledSync
                + ", advancedSettings=" + advancedSettings
                + ", syncRules=" + Arrays.toString(syncRules.toArray())
                + '}';
    }
}
