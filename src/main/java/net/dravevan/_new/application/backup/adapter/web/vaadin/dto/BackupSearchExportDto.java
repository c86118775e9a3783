/*
 * Turns a use-case export result into a Vaadin StreamResource that serves the exported bytes as a
 * download, and keeps the file extension next to it.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin.dto;

import com.vaadin.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import lombok.Getter;

import net.dravevan._new.application.backup.use_case._internal.export.FileExtension;
import net.dravevan._new.application.backup.use_case.backup_search_export.BackupSearchExport;

@Getter
public class BackupSearchExportDto {

    private final StreamResource exportData;
    private final FileExtension fileExtension;

    public BackupSearchExportDto(final BackupSearchExport backupSearchExport) {
        String filename = backupSearchExport.getExportData().getFileName();

        this.fileExtension = backupSearchExport.getExportData().getFileExtension();
        byte[] bytes = backupSearchExport.getExportData().getBytes();

        // The intersection cast makes the lambda serializable so the resource can be stored with
        // the session, and each call opens a new stream over the same captured bytes.
        StreamResource.StreamSource streamSource = (StreamResource.StreamSource & Serializable) () -> new ByteArrayInputStream(bytes);
        // For example, a file name "backup" with extension "txt" produces the download name
        // "backup.txt".
        this.exportData = new StreamResource(streamSource, filename + "." + fileExtension.getFileExtension());

        // A cache time of zero keeps the browser from reusing an earlier export with the same
        // name.
        this.exportData.setCacheTime(0);
    }
}
