/*
 * Holds one diff row's type, text, line number, separator counts and ignored flag, all fixed at
 * construction. Lombok makes the getters protected, so each subclass chooses which values it
 * exposes publicly.
 */
package net.dravevan.business.diff2.generator.rows;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

@Getter(AccessLevel.PROTECTED)
public abstract class AbstractRow<T extends RowType> {

    @NonNull
    private final T rowType;

    private final String value;

    private final Integer hiddenRowsCount;
    private final Integer ignoredRowsCount;

    private final boolean ignored;

    private final Integer lineNumber;


    protected AbstractRow(
            @NonNull T rowType,
            String value,
            Integer lineNumber,
            Integer hiddenRowsCount,
            Integer ignoredRowsCount,
            boolean ignored) {

        this.rowType = rowType;
        this.value = value;
        this.lineNumber = lineNumber;
        this.hiddenRowsCount = hiddenRowsCount;
        this.ignoredRowsCount = ignoredRowsCount;
        this.ignored = ignored;
    }

    /**
     * Each subclass decides which line number counts as the row's largest.
     */
    public abstract Integer getMaxLineNumber();

    public Integer getLineNumber() {
        return lineNumber;
    }
}
