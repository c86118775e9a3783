package net.dravevan.common.ui.support.html;

import java.io.Serializable;

import lombok.RequiredArgsConstructor;

/**
 * A cell of a {@link Table}; its content is HTML and is not escaped.
 */
@RequiredArgsConstructor
public class Column implements Serializable {

    private static final long serialVersionUID = 6105018236367467367L;

    private final String html;

    @Override
    public String toString() {
        return "<td>" + html + "</td>";
    }
}
