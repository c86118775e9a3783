/*
 * Pages, counts and bulk-deletes the address results of one scan preset, optionally narrowed by an
 * address search. Each list query has a count query with the same filter, so a caller can build
 * one page plus its total.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface ScanAddressResultRepository extends BaseRepository<ScanAddressResult> {

    @Query("SELECT s FROM ScanAddressResult s WHERE s.scanPreset = :preset")
    List<ScanAddressResult> pageScanAddressResults(@Param("preset") ScanPreset preset, Pageable request);

    /**
     * The address is uppercased but the search text is not, so the caller passes an uppercase
     * pattern with its own wildcards; for example, %10.0.% matches 10.0.5.1.
     */
    @Query("SELECT s FROM ScanAddressResult s WHERE s.scanPreset = :preset AND UPPER(s.address) LIKE :searchText")
    List<ScanAddressResult> pageScanAddressResults(
            @Param("preset") ScanPreset preset, @Param("searchText") String searchText, Pageable request);

    @Query("SELECT COUNT(s) FROM ScanAddressResult s WHERE s.scanPreset = :preset")
    int countScanAddressResults(@Param("preset") ScanPreset preset);

    @Query("SELECT COUNT(s) FROM ScanAddressResult s WHERE s.scanPreset = :preset AND UPPER(s.address) LIKE :searchText")
    int countScanAddressResults(@Param("preset") ScanPreset preset, @Param("searchText") String searchText);

    /**
     * A bulk JPQL delete that returns the number of rows removed; it skips entity callbacks and
     * cascades, and results already loaded stay in the persistence context.
     */
    @Modifying
    @Query("DELETE FROM ScanAddressResult s WHERE s.scanPreset = ?1")
    int deleteAll(ScanPreset preset);
}
