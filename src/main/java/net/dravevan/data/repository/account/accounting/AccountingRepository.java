/*
 * Repository for accounting records that adds the session-id lookup and paged listing of
 * AccountingRepositoryCustom to BaseRepository.
 */
package net.dravevan.data.repository.account.accounting;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface AccountingRepository extends BaseRepository<AccountingRecordEntity>, AccountingRepositoryCustom {

}
