package net.dravevan.common.ui.widget.grid;

import com.vaadin.server.Sizeable;

import java.io.Serializable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The width a grid takes while the browser window is between the two widths, both included.
 */
@Getter
@RequiredArgsConstructor
public class GridDimen implements Serializable {

    private static final long serialVersionUID = 5405733640604040813L;

    private final int minBrowserWidth;
    private final int maxBrowserWidth;
    private final float size;
    private final Sizeable.Unit unit;

    public boolean matches(int browserWidth) {
        return browserWidth >= minBrowserWidth && browserWidth <= maxBrowserWidth;
    }
}
