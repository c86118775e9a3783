/*
 * Vertical block with no margin or spacing that shows a full-width horizontal rule with the given
 * text below it, aligned to the right.
 */
package net.dravevan.ui.widget;

import com.vaadin.ui.Alignment;

import lombok.NonNull;

import net.dravevan.common.ui.widget.SeparatorHorizontal;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class Separator extends MVerticalLayout {

    private static final long serialVersionUID = -7408632019552518185L;

    public Separator(@NonNull final String text) {

        withMargin(false);
        withSpacing(false);

        add(new SeparatorHorizontal().withStyleName("margin-top", "m", "full-width"));
        add(new MLabel(text).withUndefinedWidth(), Alignment.MIDDLE_RIGHT);

    }
}
