package net.dravevan.common.ui.support.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple HTML table; {@link #toString()} gives its HTML. Styles are inline CSS declarations such
 * as {@code "width:600px"}.
 */
public class Table implements Serializable {

    private static final long serialVersionUID = 2884146950436470553L;

    private final List<String> styles = new ArrayList<>();

    private final List<Row> rows = new ArrayList<>();

    public Table withStyle(String style) {
        styles.add(style);
        return this;
    }

    public Table withRow(Row row) {
        rows.add(row);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder html = new StringBuilder("<table");
        if (!styles.isEmpty()) {
            html.append(" style=\"").append(String.join(";", styles)).append('"');
        }
        html.append('>');
        rows.forEach(html::append);
        return html.append("</table>").toString();
    }
}
