/*
 * Rendering options for a diff table, created through Lombok's builder, with setters only for
 * tableType and changePrefixed. renderAllRows is true when contextSize is below 1, and
 * changeLinesByBlock defaults to true.
 */
package net.dravevan.business.diff;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class DiffContext {

    @Setter
    private TableType tableType;
    @Setter
    private boolean changePrefixed;
    private boolean inlineColors;

    @Builder.Default
    private boolean changeLinesByBlock = true;
    private boolean ignoreEmptyLines;

    //  Value < 1 means no filtering should be applied
    private int contextSize;

    public boolean renderAllRows() {
        return contextSize < 1;
    }

    @Deprecated
    public int getNumberColumnCount() {
        return (TableType.SINGLE_NUMBER_COLUMN == tableType) ? 1 : 2;
    }
}
