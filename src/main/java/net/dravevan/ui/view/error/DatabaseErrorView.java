/*
 * Shows a full-size, static notice that the database connection was lost, with an indeterminate
 * progress bar and a two-line note that the user will be sent back once reconnected. The page is
 * assembled on each navigation into the view; nothing in this class performs the reconnect or the
 * redirect.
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
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = DatabaseErrorView.VIEW)
public class DatabaseErrorView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(DatabaseErrorView.class);
    private static final long serialVersionUID = 7270919127038173458L;
    /**
     * Route name used both by the SpringView registration and by getViewName, so the two always
     * match.
     */
    public static final String VIEW = "error/database";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        // Building on entry rather than in the constructor means the components are created only
        // when the navigator actually shows this view.
        buildUi();
    }

    private void buildUi() {
        H1 label = new H1("Database connection lost");

        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);
        // The Br splits the message into two lines, and undefined width lets the block shrink to
        // its text instead of stretching across the page.
        MCssLayout progressDescriptionLayout = new MCssLayout().add(new Span("Reconnecting to database. After successful reconnection,"))
                .add(new Br())
                .add(new Span("you will be redirected back to " + ApplicationName.VALUE + "."))
                .withUndefinedWidth()
                .withStyleName("white-space-break", "margin-left", "text-center");
        MCssLayout progressContainer = new MCssLayout().add(progressBar).add(progressDescriptionLayout);

        MVerticalLayout content = new MVerticalLayout()
                .withUndefinedWidth()
                .add(label)
                .add(progressContainer);

        addComponent(content);
        // Because the content has undefined width and the view is made full size, MIDDLE_CENTER
        // puts the block in the middle of the page.
        setComponentAlignment(content, Alignment.MIDDLE_CENTER);
        setSizeFull();
    }
}
