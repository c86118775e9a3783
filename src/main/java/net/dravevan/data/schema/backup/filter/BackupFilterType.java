/*
 * Filter kinds, stored by constant name in the filter_type column.
 */
package net.dravevan.data.schema.backup.filter;

public enum BackupFilterType {
    IGNORED,
    DELETED
}
