package net.dravevan.common.ui.html.element.table;

import net.dravevan.common.ui.html.element.AbstractHTMLElement;

/**
 * Builds a {@code <table>} element.
 */
public class TableElement extends AbstractHTMLElement<TableElement> {

    private static final long serialVersionUID = 1L;

    public TableElement() {
        super("table");
    }
}
