/*
 * Shows a fixed-width, non-resizable window that tells the user how many connected Cores run a
 * different version than the server. The constructor builds the layout once, and each show call
 * refills it with the current count.
 */
package net.dravevan.ui.widget.dashboard;

import com.vaadin.ui.UI;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.FWindow;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class CoreVersionMissmatchWindow extends FWindow {

    private static final long serialVersionUID = -1538271295457358175L;

    /**
     * Holds the message text and is emptied and refilled by show, so one window instance can be
     * reused.
     */
    private final MCssLayout contentLayout = new MCssLayout();

    CoreVersionMissmatchWindow() {
        this.setWidth("375px");
        this.setResizable(false);
        this.withCaptionAsOneLine("Core version miss-match");

        this.setContent(
                new MVerticalLayout()
                        .add(contentLayout)
        );
    }

    void show(long olderCoresConnectedCount) {
        UiUtils.showWindow(this, UI.getCurrent());
        focus();

        // Cleared first so that a second call, say show(3) after show(5), replaces the earlier
        // message instead of appending to it.
        contentLayout.removeAllComponents();
        contentLayout.add(new Span(olderCoresConnectedCount + " of Cores currently connected are not the same version as your Dravevan server."))
                .add(new Br())
                .add(new Br())
                .add(new Span("We recommend using the same version on the Dravevan server and all connected Cores."));
    }
}
