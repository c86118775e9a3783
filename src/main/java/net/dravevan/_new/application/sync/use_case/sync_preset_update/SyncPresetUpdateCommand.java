/*
 * Immutable input for updating a stored sync preset. The id, importer type, credentials and sync
 * rules are required, while connection details, schedule and advanced settings may be null. Lombok
 * generates the builder and getters, and its @NonNull checks make the build throw
 * NullPointerException when a required field is null.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_update;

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
public class SyncPresetUpdateCommand {

    @NonNull
    Long id;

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
     * Arrays.toString lists each rule's string form in the set's iteration order. syncRules cannot
     * be null here because construction already rejected that case.
     */
    @Override
    public String toString() {
        return "UpdateSyncPresetCommand{"
                + "id=" + id
                + ", importerType=" + importerType
                + ", connectionDetails=" + connectionDetails
                + ", credentials=" + credentials
                + ", scheduledSync=" + scheduledSync
                + ", advancedSettings=" + advancedSettings
                + ", syncRules=" + Arrays.toString(syncRules.toArray())
                + '}';
    }
}
