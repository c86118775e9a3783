/*
 * Declares two custom accounting-record queries: lookup of a single record by session id, and one
 * page of records with optional sorting.
 */
package net.dravevan.data.repository.account.accounting;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;

import org.springframework.data.domain.Pageable;

public interface AccountingRepositoryCustom {

    AccountingRecordEntity findBySessionId(@NonNull final String sessionId);

    List<AccountingRecordEntity> pageAccountingRecords(@NonNull final Pageable pageable);
}
