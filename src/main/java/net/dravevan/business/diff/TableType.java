/*
 * Whether a diff table shows one line-number column or two.
 */
package net.dravevan.business.diff;

@Deprecated
public enum TableType {
    SINGLE_NUMBER_COLUMN,
    DOUBLE_NUMBER_COLUMN
}
