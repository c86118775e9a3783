/*
 * Bundles everything one backup search needs: the search specification, device and backup filters,
 * optional paging and the requesting account's identity. With Lombok's builder and @NonNull,
 * build() throws NullPointerException for a null in any field except pageable.
 */
package net.dravevan.data.repository.backup.search;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import org.springframework.data.domain.Pageable;

@Getter
@Builder
public final class BackupSearchRequest {

    @NonNull
    private final SearchSpecification searchSpecification;

    @NonNull
    private final DeviceFilter deviceFilter;

    @NonNull
    private final BackupFilter backupFilter;

    @Nullable
    private final Pageable pageable;

    @NonNull
    private final Identity accountIdentity;

    @Override
    public String toString() {
        return "BackupSearchRequest{" +
                "searchSpecification=" + searchSpecification +
                ", deviceFilter=" + deviceFilter +
                ", backupFilter=" + backupFilter +
                ", pageable=" + pageable +
                ", accountIdentity=" + accountIdentity +
                '}';
    }

}
