/*
 * Kinds of row group a grouped diff result holds.
 */
package net.dravevan.business.diff.legacy;

public enum LineGroupType {
    COMMON,
    CHANGED,
    INSERTED,
    DELETED
}
