package net.dravevan.common.ui.html.element.table;

import net.dravevan.common.ui.html.element.AbstractHTMLElement;

/**
 * Builds a {@code <tr>} element.
 */
public class TableRowElement extends AbstractHTMLElement<TableRowElement> {

    private static final long serialVersionUID = 1L;

    public TableRowElement() {
        super("tr");
    }
}
