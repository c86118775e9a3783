package net.dravevan.common.ui.html.element.table;

import net.dravevan.common.ui.html.element.AbstractHTMLElement;

/**
 * Builds a {@code <td>} element.
 */
public class TableDataElement extends AbstractHTMLElement<TableDataElement> {

    private static final long serialVersionUID = 1L;

    public TableDataElement() {
        super("td");
    }
}
