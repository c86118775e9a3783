/*
 * Renders one text cell whose content is the HTML of its fragments, joined in collection order.
 * The content sits inside a div that gets the search-match background class when matches is set.
 */
package net.dravevan.business.diff.vaadin;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

import net.dravevan._new.application.backup.adapter.component.export.processor.text.TextFragment;

@Builder
public class FragmentedTextColumn implements Column {

    @NonNull
    @Singular
    private Collection<TextFragment> textFragments;
    private boolean matches;

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        AbstractVaadinTableUtils.textColTdOpen(sb);
        sb.append("<div");

        if (matches) {
            sb.append(" class=\"").append("config-search-matching-line-bg").append("\"");
        }

        sb.append(">");
        for (TextFragment tf : textFragments) {
            // Fragment HTML is appended unchanged, so any escaping must already be done by
            // getHtmlString.
            sb.append(tf.getHtmlString());
        }

        sb.append("</div>");
        sb.append(AbstractVaadinTableUtils.HTML_TD_CLOSE_TAG);
    }
}
