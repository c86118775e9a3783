/*
 * Lists how a filter's text is matched against lines. The entity stores the constant name, so
 * renaming a constant orphans saved rows.
 */
package net.dravevan.data.schema.backup.filter;

public enum BackupFilterConditionType {
    REGEX("Regex"),
    STARTS_WITH("Line starts with"),
    ENDS_WITH("Line ends with");

    private final String prettyValue;

    BackupFilterConditionType(String prettyValue) {
        this.prettyValue = prettyValue;
    }

    public String getPrettyValue() {
        return prettyValue;
    }
}
