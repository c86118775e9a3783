/*
 * Spring Data repository for accounting records that runs read-only by default. It finds a record
 * by session id, and it pages records with one JPQL query and counts them with a separate one.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import lombok.NonNull;

import net.dravevan.schema.AccountingRecord;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface AccountingRepository extends BaseRepository<AccountingRecord> {
    AccountingRecord findBySessionId(@NonNull String sessionId);

    /**
     * The query has no ORDER BY, so page order comes only from any sort the pageable carries.
     */
    @Query("SELECT a FROM AccountingRecord a")
    List<AccountingRecord> pageAccountingRecords(Pageable pageable);

    @Query("SELECT COUNT(a) FROM AccountingRecord a")
    int countAccountingRecords();
}
