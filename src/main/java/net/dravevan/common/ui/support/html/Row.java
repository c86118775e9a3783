package net.dravevan.common.ui.support.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a {@link Table}.
 */
public class Row implements Serializable {

    private static final long serialVersionUID = -3013830164227383338L;

    private final List<Column> columns = new ArrayList<>();

    public Row withColumn(Column column) {
        columns.add(column);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder html = new StringBuilder("<tr>");
        columns.forEach(html::append);
        return html.append("</tr>").toString();
    }
}
