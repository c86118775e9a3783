/*
 * Kinds of table column; the renderer here uses INSERT, DELETE and COMMON.
 */
package net.dravevan.business.diff;

public enum ColumnType {
    INSERT,
    DELETE,
    CHANGE,
    COMMON,
    VOID,
    HIDDEN
}
