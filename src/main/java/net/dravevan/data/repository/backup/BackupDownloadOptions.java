/*
 * Enumerates the two backup download choices, each carrying a fixed caption that getCaption
 * returns.
 */
package net.dravevan.data.repository.backup;

public enum BackupDownloadOptions {
    ALL_BACKUPS("All backups of all devices"),
    LATEST_BACKUPS("Latest backups of all devices");

    private final String caption;

    BackupDownloadOptions(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
