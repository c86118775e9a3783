/*
 * Carries the query for fetching or counting dynamic backup filters of one type attached to a
 * single device. Instances come from Lombok's builder, with search text and paging optional and
 * returned wrapped in Optional.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_list;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

import org.springframework.data.domain.Pageable;
import org.springframework.lang.Nullable;

@Builder
@Getter
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class DeviceDynamicBackupFiltersGetCommand {
    @NonNull
    private final BackupFilterType dynamicBackupFilterType;

    @NonNull
    private final Long deviceId;

    @Nullable
    private final String search;

    @Nullable
    private final Pageable pageable;

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }

    @Override
    public String toString() {
        return "DeviceDynamicBackupFiltersGetCommand{" +
                "dynamicBackupFilterType=" + dynamicBackupFilterType +
                ", deviceId=" + deviceId +
                ", search='" + search + '\'' +
                ", pageable=" + pageable +
                '}';
    }
}
