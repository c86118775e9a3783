package net.dravevan.business.diff2.generator.rows.split;

import net.dravevan.business.diff2.generator.rows.RowType;

/**
 * Kinds of rows in the side-by-side layout, one per side.
 */
public enum SplitRowType implements RowType {

    INSERT,

    DELETE,

    CHANGE,

    COMMON,

    /**
     * Represents a gap for alignment for split layout
     */
    VOID,

    /**
     * Represents a row standing in for hidden rows
     */
    SEPARATOR
}
