/*
 * Implements the account-to-tag custom queries with Querydsl on top of Spring's
 * QuerydslRepositorySupport. The two search methods share one filter and both inner-join account
 * and tag, so count(searchText) gives the total for the pages that findAll(searchText, pageable)
 * returns. Reads run in read-only transactions, while the two deletes need writable ones because
 * they are bulk JPQL updates.
 */
package net.dravevan.data.repository.account.account_to_tag;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring Data repository for accessing {@link net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity}s in database
 */
@Repository
public class SystemAccountToTagRepositoryDefaultImpl extends QuerydslRepositorySupport implements SystemAccountToTagRepositoryCustom {

    /**
     * QuerydslRepositorySupport needs the entity class here; its entity manager is injected
     * afterwards and getQuerydsl() stays null until then, which is why later calls wrap it in
     * requireNonNull.
     */
    public SystemAccountToTagRepositoryDefaultImpl() {
        super(SystemAccountToTagEntity.class);
    }


    @Override
    @Transactional(readOnly = true)
    public long countAll() {
        // Counts every link row without joining account or tag.
        return from(QSystemAccountToTagEntity.systemAccountToTagEntity).fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public long count(@NonNull final String searchText) {
        // searchText is used as the LIKE pattern as given, with no wildcards added: "adm%" matches
        // username "Administrator" or tag "ADMINS", while "adm" matches only names equal to it
        // ignoring case. Lombok's @NonNull rejects a null searchText with NullPointerException
        // before any query runs.
        QSystemAccountToTagEntity qSystemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        JPQLQuery<SystemAccountToTagEntity> query = from(qSystemAccountToTag)
                .join(qSystemAccountToTag.account, QSystemAccountEntity.systemAccountEntity)
                .join(qSystemAccountToTag.tag, QTagEntity.tagEntity)
                .where(Expressions.anyOf(qSystemAccountToTag.account.username.likeIgnoreCase(searchText),
                        qSystemAccountToTag.tag.name.likeIgnoreCase(searchText)));

        return query.fetchCount();
    }

    /**
     * Remove {@link SystemAccountToTagEntity} by tag
     *
     * @param tag - {@link TagEntity}
     */
    @Override
    @Transactional
    public void deleteAllByTag(final TagEntity tag) {
        // A bulk JPQL delete removes matching rows directly in the database without loading the
        // entities, and the affected-row count returned by execute() is discarded.
        delete(QSystemAccountToTagEntity.systemAccountToTagEntity)
                .where(QSystemAccountToTagEntity.systemAccountToTagEntity.tag.eq(tag)).execute();
    }

    /**
     * Remove {@link SystemAccountToTagEntity} by account
     *
     * @param account - {@link SystemAccountEntity}
     */
    @Override
    @Transactional
    public void deleteAllByAccount(final SystemAccountEntity account) {
        // Same bulk delete as deleteAllByTag, filtered on the account reference instead.
        delete(QSystemAccountToTagEntity.systemAccountToTagEntity)
                .where(QSystemAccountToTagEntity.systemAccountToTagEntity.account.eq(account)).execute();
    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountToTagEntity> findAll(@NonNull final String searchText, @NonNull final Pageable pageable) {
        QSystemAccountToTagEntity qSystemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        JPQLQuery<SystemAccountToTagEntity> query = from(qSystemAccountToTag)
                .join(qSystemAccountToTag.account, QSystemAccountEntity.systemAccountEntity)
                .join(qSystemAccountToTag.tag, QTagEntity.tagEntity)
                .where(Expressions.anyOf(qSystemAccountToTag.account.username.likeIgnoreCase(searchText),
                        qSystemAccountToTag.tag.name.likeIgnoreCase(searchText)));

        // For a paged pageable, applyPagination adds offset, limit and the pageable's sort; an
        // unpaged one leaves the query unchanged. Example: page index 2 with size 10 gives offset
        // 20, limit 10.
        Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        return query.fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountToTagEntity> findAll(@NonNull final Pageable pageable) {
        QSystemAccountToTagEntity qSystemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        JPQLQuery<SystemAccountToTagEntity> query = from(qSystemAccountToTag)
                .join(qSystemAccountToTag.account, QSystemAccountEntity.systemAccountEntity)
                .join(qSystemAccountToTag.tag, QTagEntity.tagEntity);

        // Same pagination as the search variant; the inner joins still drop links whose account or
        // tag reference is null.
        Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        return query.fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountToTagEntity> findSystemAccountToTagsByAccount(final SystemAccountEntity account) {
        QSystemAccountToTagEntity qSystemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        // Returns all links of the account, unpaged and unsorted; no match yields an empty list.
        return from(qSystemAccountToTag).join(qSystemAccountToTag.account, QSystemAccountEntity.systemAccountEntity)
                .where(qSystemAccountToTag.account.eq(account)).fetch();
    }
}
