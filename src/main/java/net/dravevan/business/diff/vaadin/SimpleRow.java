/*
 * Plain table row that wraps its cells in a tr element, in the columns collection's iteration
 * order, with each cell appending its own markup to the same builder.
 */
package net.dravevan.business.diff.vaadin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

@Builder(builderClassName = "SimpleRowBuilder")
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class SimpleRow implements Row {
    /**
     * Not consulted during rendering; callers read it through the getter.
     */
    private boolean ignored;

    /**
     * Singular gives the builder a one-at-a-time column adder; NonNull makes construction fail on
     * a null collection.
     */
    @Singular @NonNull
    private Collection<Column> columns;

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        sb.append("<tr>");

        for (Column c : columns) {
            c.render(sb, context);
        }

        sb.append("</tr>");
    }
}
