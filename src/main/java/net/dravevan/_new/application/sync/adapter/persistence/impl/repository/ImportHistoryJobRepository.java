/*
 * Spring Data repository for import history jobs. Methods run in read-only transactions unless
 * they override that, and paged or filtered queries come from ImportHistoryJobRepositoryCustom.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface ImportHistoryJobRepository extends BaseRepository<ImportHistoryJob>, ImportHistoryJobRepositoryCustom {

    /**
     * Overrides the read-only default with a writable transaction for this bulk JPQL delete. Rows
     * with createTime strictly below timestamp are removed and their number is returned, so a row
     * stamped exactly at timestamp is kept.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM ImportHistoryJob i WHERE i.createTime < ?1")
    int deleteHistoryJobOlderThan(long timestamp);

    /**
     * Counts every job, whether it succeeded or failed.
     */
    long count();
}
