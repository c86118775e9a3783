/*
 * Immutable result of an export: a file base name, a FileExtension that supplies both extension
 * and MIME type, and the raw bytes, built through Lombok's builder.
 */
package net.dravevan._new.application.backup.use_case._internal.export;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class BackupSearchExportData {

    @NonNull
    private final String fileName;

    @NonNull
    private final FileExtension fileExtension;

    /**
     * Unlike the other fields, the bytes are not null-checked; toString reports their length,
     * treating null as 0, rather than their content.
     */
    private final byte[] bytes;

    @Override
    public String toString() {
        return "BackupSearchExportData{" +
                "fileName='" + fileName + '\'' +
                ", fileExtension=" + fileExtension +
                ", bytes=" + (bytes == null ? 0 : bytes.length) + " bytes" +
                '}';
    }
}
