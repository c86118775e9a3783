/*
 * Renders one line-number cell into the context's text builder, wrapped in the number-column open
 * and close tags.
 */
package net.dravevan.business.diff.email;

import static java.util.Objects.nonNull;
import static net.dravevan.business.diff.email.EmailTableUtils.closeNumberColumnTag;
import static net.dravevan.business.diff.email.EmailTableUtils.openNumberColumnTag;

import lombok.Builder;

@Builder
class NumberCol implements Column {

    private final Integer number;


    @Override
    public void render(RenderContext context) {
        final StringBuilder sb = context.getTextColumnsBuilder();

        openNumberColumnTag(sb);

        // A null number still emits the cell, holding a non-breaking space, so the row's columns
        // stay aligned.
        if (nonNull(number)) {
            sb.append(number);

        } else {
            sb.append("&nbsp;");
        }

        closeNumberColumnTag(sb);
    }
}
