/*
 * Mutable holder that the CSV import form's binder reads and writes. It carries the uploaded file
 * content as text, whether to skip the header line, and the target zone. toString prints the full
 * file data.
 */
package net.dravevan._new.ui.view._import.basic;

import net.dravevan.data.schema.zone.ZoneEntity;

final class CsvBean {

    /**
     * Defaults to false, so a fresh bean does not skip the header.
     */
    private boolean isHeaderIgnored;
    private String fileData;
    private ZoneEntity zone;

    @Override
    public String toString() {
        return "CsvBean{" +
                "fileData='" + fileData + '\'' +
                ", isHeaderIgnored=" + isHeaderIgnored +
                ", zone=" + zone +
                '}';
    }

    public boolean isHeaderIgnored() {
        return isHeaderIgnored;
    }

    public String getFileData() {
        return fileData;
    }

    public ZoneEntity getZone() {
        return zone;
    }

    public void setHeaderIgnored(final boolean headerIgnored) {
        isHeaderIgnored = headerIgnored;
    }

    public void setFileData(final String fileData) {
        this.fileData = fileData;
    }

    public void setZone(final ZoneEntity zone) {
        this.zone = zone;
    }

}
