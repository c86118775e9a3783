/*
 * Shows a non-closable, non-resizable 200-pixel window with an indeterminate progress bar while
 * devices import, placed near the browser's top-right corner and moved when a resize event
 * arrives.
 */
package net.dravevan.ui.widget;

import com.vaadin.server.Page;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.Window;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public class ImportNotificationWindow extends Window implements Page.BrowserWindowResizeListener, NotificationWindow {

    private static final long serialVersionUID = 6304191038649126341L;

    public ImportNotificationWindow() {
        this.setClosable(false);
        this.setResizable(false);
        this.setWidth(200, Unit.PIXELS);
        // 210 leaves a 10-pixel gap right of the 200-pixel window; a 1280-pixel browser places it
        // at x=1070.
        this.setPositionX(Page.getCurrent().getBrowserWindowWidth() - 210);
        this.setPositionY(10);

        final ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);

        this.setContent(new MHorizontalLayout().add(new MLabel("Importing devices... "))
                .add(progressBar)
                .withMargin(true));
    }

    @Override
    public void browserWindowResized(Page.BrowserWindowResizeEvent event) {
        this.setPositionX(event.getWidth() - 210);
    }
}
