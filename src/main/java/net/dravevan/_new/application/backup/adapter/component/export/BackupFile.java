/*
 * Holds an export's file name without extension, its extension type and its content bytes; only
 * the bytes may be null, and toString prints their length (0 for null) rather than the content.
 */
package net.dravevan._new.application.backup.adapter.component.export;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import net.dravevan._new.application.backup.use_case._internal.export.FileExtension;


@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class BackupFile {

    @NonNull
    private final String fileName;

    @NonNull
    private final FileExtension fileExtensionType;

    private final byte[] bytes;

    @Override
    public String toString() {
        return "BackupSearchExportData{" +
               "fileName='" + fileName + '\'' +
               ", fileExtension=" + fileExtensionType +
               ", bytes=" + (bytes == null ? 0 : bytes.length) + " bytes" +
               '}';
    }
}
