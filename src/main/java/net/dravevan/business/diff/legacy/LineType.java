/*
 * Kinds of display row; SEPARATOR stands for hidden common lines.
 */
package net.dravevan.business.diff.legacy;

public enum LineType {

    COMMON,
    REMOVED,
    INSERTED,
    SEPARATOR
}
