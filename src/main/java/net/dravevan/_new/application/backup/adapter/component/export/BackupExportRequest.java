/*
 * Immutable bundle of the search specification, device and backup filters, and account identity
 * that one export runs with. Lombok generates the builder and getters, and building throws
 * NullPointerException when any of the four fields is null. toString lists all four values.
 */
package net.dravevan._new.application.backup.adapter.component.export;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchSpecification;

@Getter
@Builder
public final class BackupExportRequest {

    @NonNull
    private final SearchSpecification searchSpecification;

    @NonNull
    private final DeviceFilter deviceFilter;

    @NonNull
    private final BackupFilter backupFilter;

    @NonNull
    private final Identity accountIdentity;

    @Override
    public String toString() {
        return "BackupSearchExportRequest{" +
                "searchSpecification=" + searchSpecification +
                ", deviceFilter=" + deviceFilter +
                ", backupFilter=" + backupFilter +
                ", accountIdentity=" + accountIdentity +
                '}';
    }
}
