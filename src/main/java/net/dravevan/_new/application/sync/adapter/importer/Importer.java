package net.dravevan._new.application.sync.adapter.importer;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan.data.schema.job.sync.ImporterType;

public interface Importer {

    /**
     * Runs the API call of the Importer and returns the result as {@link NetworkMonitoringSystem} model of this
     * application.
     *
     * @return result of API call in the application state.
     */
    Result<NetworkMonitoringSystem> doImport();

    ImporterType getType();

    /**
     * Used for determining the Importer's duplicate.
     *
     * @return unique name of the Importer
     */
    String getUniqueName();
}
