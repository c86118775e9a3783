/*
 * Reads accounting records with Querydsl, either one by session id or one page at a time. Paging
 * passes through applyPageableWithCustomSort, which orders by five known property names itself and
 * hands other sorts, or no sort, to Spring's applyPagination. Every call logs its input and its
 * result at debug level.
 */
package net.dravevan.data.repository.account.accounting;

import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;
import net.dravevan.data.schema.account.accounting.QAccountingRecordEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class AccountingRepositoryDefaultImpl extends QuerydslRepositorySupport implements AccountingRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(AccountingRepositoryDefaultImpl.class);

    public AccountingRepositoryDefaultImpl() {
        super(AccountingRecordEntity.class);
    }


    @Override
    @Transactional(readOnly = true)
    public AccountingRecordEntity findBySessionId(@NonNull final String sessionId) {
        log.debug("[findBySessionId] sessionId = '{}'", sessionId);

        QAccountingRecordEntity qAccountingRecord = QAccountingRecordEntity.accountingRecordEntity;

        // fetchOne returns null when no record has this session id and throws
        // NonUniqueResultException when more than one does.
        AccountingRecordEntity accountingRecord = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(qAccountingRecord)
                .from(qAccountingRecord)
                .where(qAccountingRecord.sessionId.eq(sessionId))
                .fetchOne();

        log.debug("[findBySessionId] returning = '{}'", accountingRecord);

        return accountingRecord;
    }

    @Override
    @Transactional(readOnly = true)
    public List<AccountingRecordEntity> pageAccountingRecords(@NonNull final Pageable pageable) {
        log.debug("[pageAccountingRecords] pageable = '{}'", pageable);

        QAccountingRecordEntity qAccountingRecord = QAccountingRecordEntity.accountingRecordEntity;

        JPQLQuery<AccountingRecordEntity> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(qAccountingRecord)
                .from(qAccountingRecord);

        // Both pagination and sorting happen only inside this helper. An unsorted pageable
        // is paginated there without any ordering.
        this.applyPageableWithCustomSort(query, pageable);

        List<AccountingRecordEntity> accountingRecords = query.fetch();

        log.debug("[pageAccountingRecords] returning = '{}'", accountingRecords);

        return accountingRecords;
    }

    /*
     * We check the desired sort column name and apply the sort manually for the
     * listed columns, everything else is handled by the default method from Spring Data.
     */
    private void applyPageableWithCustomSort(@NonNull final JPQLQuery<AccountingRecordEntity> query, @NonNull final Pageable pageable) {
        // An unsorted but paged pageable gets only offset and limit, e.g. page index 3 with size
        // 25 gives offset 75, limit 25; an unpaged one gets neither.
        if (pageable.getSort().isUnsorted()) {
            Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);
            return;
        }
        for (final Sort.Order o : pageable.getSort()) {
            // Property names are matched ignoring case, so "SESSIONSTART" also takes this branch
            // and is then used in the order expression exactly as written. Any other property
            // makes the else branch pass the whole pageable, with every one of its orders, to
            // applyPagination.
            if (o.getProperty().equalsIgnoreCase("username") ||
                    o.getProperty().equalsIgnoreCase("authenticatedBy") ||
                    o.getProperty().equalsIgnoreCase("sessionStart") ||
                    o.getProperty().equalsIgnoreCase("sessionEnd") ||
                    o.getProperty().equalsIgnoreCase("sessionDuration")) {

                // Offset and limit are set again for each listed order with the same values, so
                // several listed orders still yield one page; e.g. sort sessionStart descending,
                // page index 1 with size 20 gives offset 20, limit 20, order by sessionStart desc.
                query.offset(pageable.getOffset());
                query.limit(pageable.getPageSize());
                // The order expression is a bare Long path named after the property rather than a
                // field of qAccountingRecord; orderBy appends, so listed orders keep the
                // pageable's sequence.
                query.orderBy(new OrderSpecifier<>(o.isAscending() ? Order.ASC : Order.DESC, Expressions.numberPath(Long.class, o.getProperty())));
            } else {
                /* the following method call performs the default operation for sort on regular entity fields
                 */
                Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);
            }
        }
    }
}
