/*
 * Holds a read request for dynamic backup filters of one type, along with an account id, search
 * text and page request, none of which is checked for null.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands;

import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

import org.springframework.data.domain.Pageable;

@Builder
@Getter
@ToString
public class DynamicBackupFiltersGetCommand {

    private final String search;
    private final Pageable pageable;
    private final Long accountId;
    @NonNull
    private final BackupFilterType dynamicBackupFilterType;

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }
}
