/*
 * Lists what a backup filter is matched against. The entity stores the constant name, and the
 * label is only for display.
 */
package net.dravevan.data.schema.backup.filter;

public enum BackupFilterAppliedType {
    TAG("Tag"),
    DEVICE_TYPE("Device type"),
    VENDOR("Vendor");

    private final String prettyValue;

    BackupFilterAppliedType(String prettyValue) {
        this.prettyValue = prettyValue;
    }

    public String getPrettyValue() {
        return prettyValue;
    }
}
