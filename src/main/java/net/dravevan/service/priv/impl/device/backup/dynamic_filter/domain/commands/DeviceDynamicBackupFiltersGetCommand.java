/*
 * Holds an immutable request for one device's dynamic backup filters of a single type, with an
 * optional search text and page request; the Lombok builder creates it, and callers read the
 * optional parts as Optional values.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands;

import java.util.Optional;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

import org.springframework.data.domain.Pageable;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class DeviceDynamicBackupFiltersGetCommand {

    @NonNull
    BackupFilterType dynamicBackupFilterType;
    @NonNull
    Long deviceId;
    @Nullable
    String search;
    @Nullable
    Pageable pageable;

    /**
     * Lombok generates no getter where one is written by hand, so a null search reaches callers as
     * Optional.empty().
     */
    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }

    @Override
    public String toString() {
        // Only search is quoted, so a null search prints as search='null' and a null pageable
        // prints as pageable=null.
        return new StringBuilder().append("DeviceDynamicBackupFiltersGetCommand{dynamicBackupFilterType=")
                .append(dynamicBackupFilterType).append(", deviceId=").append(deviceId).append(", search='")
                .append(search).append('\'').append(", pageable=").append(pageable).append('}').toString();
    }

    @Builder
    DeviceDynamicBackupFiltersGetCommand(
            @NonNull final BackupFilterType dynamicBackupFilterType,
            @NonNull final Long deviceId,
            @Nullable final String search,
            @Nullable final Pageable pageable) {
        this.dynamicBackupFilterType = dynamicBackupFilterType;
        this.deviceId = deviceId;
        this.search = search;
        this.pageable = pageable;
    }
}
