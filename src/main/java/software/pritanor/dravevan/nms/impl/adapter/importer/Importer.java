/*
 * Shared contract of the NMS importers: run the import and get the resulting system wrapped in a
 * Result, plus the importer's type and unique name.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer;

import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;

public interface Importer {
    Result<NetworkMonitoringSystem> doImport();

    ImporterType getType();

    String getUniqueName();
}
