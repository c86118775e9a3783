/*
 * Spring Data repository for scan address results, adding custom preset-scoped delete, paging and
 * counting to the base operations.
 */
package net.dravevan.data.repository.job.scan.address_result;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.scan.ScanAddressResult;

import org.springframework.stereotype.Repository;

@Repository
public interface ScanAddressResultRepository extends BaseRepository<ScanAddressResult>, ScanAddressResultRepositoryCustom {
}
