/*
 * Carries the query for fetching or counting dynamic backup filters of one type under one account.
 * Search text and paging may be absent, and their getters wrap them in Optional so callers never
 * receive null.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_get;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

import org.springframework.data.domain.Pageable;

@Builder
@ToString
@Getter
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class DynamicBackupFiltersGetCommand {
    @NonNull
    private final BackupFilterType dynamicBackupFilterType;

    @NonNull
    private final Long accountId;

    private final String search;

    private final Pageable pageable;

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }
}
