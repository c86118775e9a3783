/*
 * Domain entry point that turns an account's backups into a zip archive held in memory.
 */
package net.dravevan.service.priv.impl.device.backup.export.domain;

import java.io.ByteArrayInputStream;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.service.priv.impl.device.backup.export.domain.model.ExportType;
import net.dravevan.unsorted.ZipException;

public interface ExportBackupsUseCase {
    /**
     * Any failure during loading or zipping reaches the caller as ZipException.
     */
    ByteArrayInputStream exportBackups(@NonNull ExportType exportType, @NonNull DravevanUser dravevanUser) throws ZipException;
}
