/*
 * Supplies the custom account-to-tag repository methods by forwarding every call unchanged to
 * another implementation of the same interface, such as the Querydsl-based default implementation.
 * It adds no query logic or transaction settings of its own, so results, exceptions and
 * transaction behavior all come from the delegate.
 */
package net.dravevan.data.repository.account.account_to_tag;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Pageable;

public class SystemAccountToTagRepositoryCustomImpl implements SystemAccountToTagRepositoryCustom {

    @NonNull
    private final SystemAccountToTagRepositoryCustom delegate;

    public SystemAccountToTagRepositoryCustomImpl(@NonNull final SystemAccountToTagRepositoryCustom systemAccountToTagRepositoryDefaultImpl) {
        this.delegate = systemAccountToTagRepositoryDefaultImpl;
    }


    @Override
    public long countAll() {
        return this.delegate.countAll();
    }

    @Override
    public long count(@NonNull final String searchText) {
        return this.delegate.count(searchText);
    }

    @Override
    public void deleteAllByTag(final TagEntity tag) {
        this.delegate.deleteAllByTag(tag);
    }

    @Override
    public void deleteAllByAccount(final SystemAccountEntity account) {
        this.delegate.deleteAllByAccount(account);
    }

    @Override
    public List<SystemAccountToTagEntity> findAll(@NonNull final String searchText, @NonNull final Pageable pageable) {
        return this.delegate.findAll(searchText, pageable);
    }

    @Override
    public List<SystemAccountToTagEntity> findAll(@NonNull final Pageable pageable) {
        return this.delegate.findAll(pageable);
    }

    @Override
    public List<SystemAccountToTagEntity> findSystemAccountToTagsByAccount(final SystemAccountEntity account) {
        return this.delegate.findSystemAccountToTagsByAccount(account);
    }
}
