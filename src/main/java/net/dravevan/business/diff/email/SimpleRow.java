/*
 * Wraps its columns in a single table row and renders each column into the context's text builder
 * in order.
 */
package net.dravevan.business.diff.email;

import static net.dravevan.business.diff.email.EmailTableUtils.closeTextRowTag;
import static net.dravevan.business.diff.email.EmailTableUtils.openTextRowTag;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

@Builder
class SimpleRow implements Row {

    @Getter
    private boolean ignored;
    @NonNull
    @Singular
    private Collection<Column> columns;

    @Override
    public void render(RenderContext context) {

        openTextRowTag(context.getTextColumnsBuilder());

        // Columns render in insertion order, which sets their left-to-right order in the row.
        for (Column c : columns) {
            c.render(context);
        }

        closeTextRowTag(context.getTextColumnsBuilder());
    }
}
