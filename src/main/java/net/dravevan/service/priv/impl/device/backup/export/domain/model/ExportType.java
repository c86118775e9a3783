/*
 * The two export modes. Each carries a readable caption, and the mode sets the zip layout in the
 * export use case.
 */
package net.dravevan.service.priv.impl.device.backup.export.domain.model;

public enum ExportType {
    ALL_BACKUPS("All backups of all devices"),
    LATEST_BACKUPS("Latest backups of all devices");

    private final String caption;

    ExportType(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
