/*
 * Declares the custom queries for account-to-tag links: counts, case-insensitive LIKE searches
 * over account username or tag name, paged listing, bulk deletion by account or by tag, and lookup
 * by account; the default implementation builds each with Querydsl.
 */
package net.dravevan.data.repository.account.account_to_tag;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Pageable;

public interface SystemAccountToTagRepositoryCustom {

    long countAll();

    long count(@NonNull final String searchText);

    void deleteAllByAccount(final SystemAccountEntity account);

    void deleteAllByTag(final TagEntity tag);

    List<SystemAccountToTagEntity> findAll(@NonNull final String searchText, @NonNull final Pageable pageable);

    List<SystemAccountToTagEntity> findAll(@NonNull final Pageable pageable);

    List<SystemAccountToTagEntity> findSystemAccountToTagsByAccount(final SystemAccountEntity account);
}
