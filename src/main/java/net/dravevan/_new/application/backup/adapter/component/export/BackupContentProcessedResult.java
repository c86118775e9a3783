/*
 * Pairs an export request with the page of adjusted backup content made for it; the Lombok builder
 * rejects null for either field.
 */
package net.dravevan._new.application.backup.adapter.component.export;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.data.domain.Page;

@Getter
@Builder
public final class BackupContentProcessedResult {

    @NonNull
    private final BackupExportRequest backupExportRequest;

    @NonNull
    private final Page<AdjustedBackupContent> adjustedBackupContent;

    public boolean isEmpty() {
        // True when this page has no content, even if other pages of the result do.
        return this.adjustedBackupContent.isEmpty();
    }

    @Override
    public String toString() {
        return "BackupContentProcessedResult{" +
                "backupExportRequest=" + backupExportRequest +
                ", adjustedBackupContent='" + adjustedBackupContent.getContent().size() + "' backups" +
                '}';
    }
}
