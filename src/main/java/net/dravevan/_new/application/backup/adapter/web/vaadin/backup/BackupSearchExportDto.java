/*
 * Wraps an exported BackupFile as a Vaadin StreamResource named after the file plus its extension,
 * and keeps the extension type for callers.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin.backup;

import com.vaadin.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import lombok.Getter;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan._new.application.backup.use_case._internal.export.FileExtension;

@Getter
public class BackupSearchExportDto {

    private final StreamResource exportData;
    private final FileExtension fileExtensionType;

    public BackupSearchExportDto(BackupFile backupFile) {
        String filename = backupFile.getFileName();
        fileExtensionType = backupFile.getFileExtensionType();
        byte[] bytes = backupFile.getBytes();

        // The intersection cast makes the lambda serializable along with the StreamResource. Each
        // stream request opens a fresh ByteArrayInputStream over the same captured array, so the
        // download can be read more than once.
        StreamResource.StreamSource streamSource = (StreamResource.StreamSource & Serializable) () -> new ByteArrayInputStream(bytes);
        // The dot is added here, so a file name "backups" with extension "csv" is served as
        // "backups.csv".
        exportData = new StreamResource(streamSource, filename + "." + fileExtensionType.getFileExtension());

        // A cache time of zero tells the browser not to cache the export, so each download fetches
        // the current bytes.
        exportData.setCacheTime(0L);
    }

}
