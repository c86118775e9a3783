/*
 * Scan history job repository that combines base operations with the hand-written paging, counting
 * and deletion queries.
 */
package net.dravevan.business.database.repository;

import net.dravevan.data.schema.job.scan.ScanHistoryJob;

public interface NetworkScanHistoryRepository extends BaseRepository<ScanHistoryJob>, NetworkScanHistoryRepositoryCustom {

}
