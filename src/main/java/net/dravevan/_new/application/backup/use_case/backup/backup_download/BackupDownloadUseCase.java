/*
 * Contract for turning a download command into an in-memory zip stream, with zip failures reported
 * as ZipException.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_download;

import java.io.ByteArrayInputStream;

import lombok.NonNull;

import net.dravevan.unsorted.ZipException;

public interface BackupDownloadUseCase {

    ByteArrayInputStream downloadBackups(@NonNull BackupDownloadCommand backupDownloadCommand) throws ZipException;
}
