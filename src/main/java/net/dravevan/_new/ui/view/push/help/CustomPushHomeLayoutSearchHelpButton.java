/*
 * Builds a help button whose hint window, titled for API job search, holds one plain text span
 * describing the fields the search can filter on; the window uses the shared push help style and
 * is configured with centering turned off.
 */
package net.dravevan._new.ui.view.push.help;

import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.QuestionMarkButton;

import org.vaadin.viritin.layouts.MCssLayout;

public class CustomPushHomeLayoutSearchHelpButton extends QuestionMarkButton {
    private static final long serialVersionUID = -2641491843090577019L;

    public CustomPushHomeLayoutSearchHelpButton() {
        this.withHintWindow("API jobs search",
                new MCssLayout()
                        .add(new Span("Search option allows you to filter API jobs by their uuid, time of execution, " +
                                "status and commands they were ran with.")),
                Configuration
                        .builder()
                        .windowStyle("config-push-help-window")
                        .center(false)
                        .build()
        );
    }

}
