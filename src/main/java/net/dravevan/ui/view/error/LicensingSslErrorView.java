/*
 * Shows a static, full-size page saying an SSL session with the licensing server could not be
 * established, pointing to the Java installation or the CA trust store as likely causes. The page
 * is built when the view is entered and offers no action or retry.
 */
package net.dravevan.ui.view.error;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;

import net.dravevan._new.ui.AbstractView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.span.Span;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = LicensingSslErrorView.VIEW_NAME)
public class LicensingSslErrorView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(LicensingSslErrorView.class);
    private static final long serialVersionUID = -7399920472035876462L;
    /**
     * Route name used both by the SpringView registration and by getViewName, so the two always
     * match.
     */
    public static final String VIEW_NAME = "error/licensing_error";

    @Override
    public String getViewName() {
        return VIEW_NAME;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();
    }

    private void buildUi() {
        // The application name is inserted into the first sentence. The paired Br elements
        // separate the cause from the support text.
        MCssLayout descriptionLayout = new MCssLayout()
                .add(new H1("Licensing communication SSL error"))
                .add(new Br())
                .add(new Span("Your " + ApplicationName.VALUE + " instance was not able to establish a SSL session with the licensing server."))
                .add(new Br())
                .add(new Span("This usually means that your Java installation has issues, or your CA trust-store is invalid."))
                .add(new Br())
                .add(new Br())
                .add(new Span("If you require help, please contact support."))
                .add(new Br())
                .add(new Span("We will be glad to assist with any issues."))
                .add(new Br())
                .add(new Br())
                .withStyleName("white-space-break");

        // Undefined size keeps the block only as large as its text, so it can be centred on the
        // page.
        MVerticalLayout mainLayout = new MVerticalLayout()
                .add(descriptionLayout, Alignment.MIDDLE_CENTER)
                .withUndefinedSize();

        // The view itself is stretched to full width and height so MIDDLE_CENTER places the
        // message in the middle of the page.
        add(mainLayout, Alignment.MIDDLE_CENTER)
                .withFullWidth()
                .withFullHeight();
    }
}
