/*
 * Shows a full-size page saying the instance could not reach the licensing server, together with
 * an indeterminate progress bar captioned as a synchronization attempt. The message comes in one
 * of two variants, chosen by a profile check when the page is built. This class only displays the
 * page and does not itself contact the server.
 */
package net.dravevan.ui.view.error;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ProgressBar;

import net.dravevan._new.ui.AbstractView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.span.Span;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = LicensingOfflineView.VIEW)
public class LicensingOfflineView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(LicensingOfflineView.class);
    private static final long serialVersionUID = 7570886741414183962L;
    public static final String VIEW = "error/licensing_offline";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();
    }

    private void buildUi() {
        // The white-space-break style is added to whichever variant getDesc returns, so both
        // variants get the same wrapping.
        MCssLayout descriptionLayout = getDesc()
                .withStyleName("white-space-break");

        // Undefined size lets the block take only the room its message and bar need, so the
        // centring below has an effect.
        MVerticalLayout mainLayout = new MVerticalLayout()
                .add(descriptionLayout, Alignment.MIDDLE_CENTER)
                .add(buildProgressBar(), Alignment.MIDDLE_CENTER)
                .withUndefinedSize();

        add(mainLayout, Alignment.MIDDLE_CENTER);
        // The view is made full width and height so the centred block sits in the middle of the
        // whole page.
        withFullWidth();
        withFullHeight();
    }

    private Component buildProgressBar() {
        ProgressBar progressBar = new ProgressBar();
        // Indeterminate mode shows ongoing activity without a measured amount, because no progress
        // value is ever set.
        progressBar.setIndeterminate(true);

        MLabel description = new MLabel("Attempting to synchronize license ...");
        return new MHorizontalLayout()
                .add(progressBar)
                .add(description)
                .withSpacing(true);
    }

    /**
     * Builds a new layout on each call. The two variants share the heading and support text and
     * differ only in the extra line asking to check network access to the licensing server.
     */
    private MCssLayout getDesc() {
        // When this check returns true, the connectivity hint is left out.
        if (isPanoptaProfileActive()) {
            return new MCssLayout()
                    .add(new H1("License synchronization error"))
                    .add(new Br())
                    .add(new Span("Your " + ApplicationName.VALUE + " instance was not able to contact the licensing server."))
                    .add(new Br())
                    .add(new Br())
                    .add(new Span("If you require help, please contact support."))
                    .add(new Br())
                    .add(new Span("We will be glad to assist with any issues."))
                    .add(new Br())
                    .add(new Br());
        }
        // Default variant, with the application name inserted into both the first sentence and the
        // network hint.
        return new MCssLayout()
                .add(new H1("License synchronization error"))
                .add(new Br())
                .add(new Span("Your " + ApplicationName.VALUE + " instance was not able to contact the licensing server."))
                .add(new Br())
                .add(new Span("Please ensure this " + ApplicationName.VALUE + " instance can talk to 'https://licensing.vendor.example'."))
                .add(new Br())
                .add(new Br())
                .add(new Span("If you require help, please contact support."))
                .add(new Br())
                .add(new Span("We will be glad to assist with any issues."))
                .add(new Br())
                .add(new Br());
    }
}
