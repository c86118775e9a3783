/*
 * The kinds of row a unified diff emits: insert, delete, common and separator.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import net.dravevan.business.diff2.generator.rows.RowType;

public enum UnifiedRowType implements RowType {
    INSERT,
    DELETE,
    COMMON,
    SEPARATOR;
}
