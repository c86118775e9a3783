/*
 * Carries the account whose devices are exported and the option that chooses the archive layout;
 * the Lombok builder rejects null for either field.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_download;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.BackupDownloadOptions;

@Getter
@ToString
@EqualsAndHashCode
@Builder
public class BackupDownloadCommand {

    @NonNull
    private final BackupDownloadOptions backupDownloadOptions;

    @NonNull
    Identity accountIdentity;
}
