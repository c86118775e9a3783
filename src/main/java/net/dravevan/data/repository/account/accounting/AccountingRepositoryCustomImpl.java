/*
 * Forwards both accounting-record queries unchanged to a delegate implementing the same interface,
 * with each method declared as a read-only transaction here. Lombok's @NonNull makes the
 * constructor throw NullPointerException for a null delegate, and method parameters are
 * null-checked the same way before forwarding.
 */
package net.dravevan.data.repository.account.accounting;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public class AccountingRepositoryCustomImpl implements AccountingRepositoryCustom {

    @NonNull
    private final AccountingRepositoryCustom delegate;

    public AccountingRepositoryCustomImpl(@NonNull final AccountingRepositoryCustom accountingRepositoryDefaultImpl) {
        this.delegate = accountingRepositoryDefaultImpl;
    }


    @Override
    @Transactional(readOnly = true)
    public AccountingRecordEntity findBySessionId(@NonNull final String sessionId) {
        return this.delegate.findBySessionId(sessionId);
    }

    @Override
    @Transactional(readOnly = true)
    public List<AccountingRecordEntity> pageAccountingRecords(@NonNull final Pageable pageable) {
        return this.delegate.pageAccountingRecords(pageable);
    }
}
