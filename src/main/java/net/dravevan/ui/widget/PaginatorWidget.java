/*
 * Renders a result summary line and a page navigation bar for a Paginator, with the bar above or
 * below the summary. showPaginator stores the paginator, rebuilds the summary and puts the current
 * page into the number field without firing its listener. The four buttons and a typed page number
 * move that shared paginator and then hand it to the ChangePageListener. The button handlers
 * dereference both the paginator and the listener, so showPaginator and setChangePageListener must
 * be called before the user can click.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.HasValue;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Objects;

import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.data.repository.backup.Paginator;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class PaginatorWidget extends MVerticalLayout {

    private static final long serialVersionUID = -7291428089843331749L;

    private final MCssLayout textLayout;

    private final IntegerField pageNumberIntegerField;

    /**
     * Kept as one field so setPageNumberValue can detach and re-attach the very same listener; the
     * intersection cast makes the lambda serializable along with the component.
     */
    private final HasValue.ValueChangeListener<Integer> pageChangeListener =
            (HasValue.ValueChangeListener<Integer> & Serializable) event -> onPgeNumberChanged(event.getValue());

    private final MLabel pageCountLabel;

    private Paginator paginator;

    private Registration pageChangeListenerRegistration;

    private ChangePageListener changePageListener;

    public PaginatorWidget() {
        this(false);
    }

    public PaginatorWidget(boolean upSideDown) {
        this.withUndefinedWidth();
        this.withMargin(false);
        this.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

        this.textLayout = new MCssLayout().withUndefinedWidth();

        this.pageNumberIntegerField = new FIntegerField().withWidth(4f, Sizeable.Unit.EM);
        // The registration is stored because setPageNumberValue removes it and replaces it with a
        // new one on every programmatic update.
        this.pageChangeListenerRegistration = this.pageNumberIntegerField.addValueChangeListener(this.pageChangeListener);

        MHorizontalLayout pageLayout =
                new MHorizontalLayout()
                        .add(new MButton()
                                .withIcon(VaadinIcons.ARROW_CIRCLE_LEFT)
                                .withStyleName("config-search-paginator-button")
                                .withListener((Button.ClickListener & Serializable) e -> atStart()))
                        .add(new MButton()
                                .withIcon(VaadinIcons.ARROW_CIRCLE_LEFT_O)
                                .withStyleName("config-search-paginator-button")
                                .withListener((Button.ClickListener & Serializable) e -> previous()))
                        .add(new MLabel().withContent("Page"))
                        .add(this.pageNumberIntegerField)
                        .add(new MLabel().withContent("/"))
                        .add(this.pageCountLabel = new MLabel())
                        .add(new MButton()
                                .withIcon(VaadinIcons.ARROW_CIRCLE_RIGHT_O)
                                .withStyleName("config-search-paginator-button")
                                .withListener((Button.ClickListener & Serializable) e -> next()))
                        .add(new MButton()
                                .withIcon(VaadinIcons.ARROW_CIRCLE_RIGHT)
                                .withStyleName("config-search-paginator-button")
                                .withListener((Button.ClickListener & Serializable) e -> atEnd()));

        // With upSideDown the navigation bar sits above the summary text; otherwise the summary
        // comes first.
        if (upSideDown) {
            this.add(pageLayout, this.textLayout);
        } else {
            this.add(this.textLayout, pageLayout);
        }
    }

    /**
     * Handles a page number typed by the user, which is 1-based. A cleared field gives null and is
     * ignored. Out-of-range input is only clamped back into the field, silently: with 5 pages,
     * typing 9 shows 5 but leaves the paginator and the listener untouched.
     */
    private void onPgeNumberChanged(Integer pageNumber) {
        if (Objects.isNull(this.paginator) || Objects.isNull(pageNumber)) {
            return;
        }

        if (pageNumber < 1) {
            this.setPageNumberValue(1);

        } else if (pageNumber > this.paginator.getPageCount()) {
            this.setPageNumberValue((int) this.paginator.getPageCount());

        } else {
            // Converts the 1-based field value to the 0-based index, so page 3 becomes index 2.
            this.paginator.setCurrentPageIndex(pageNumber - 1);
            this.changePageListener.changePage(this.paginator);
        }
    }

    /**
     * Detaches the listener around setValue so a programmatic change does not re-enter
     * onPgeNumberChanged and start a page change of its own.
     */
    private void setPageNumberValue(Integer pageNumber) {
        this.pageChangeListenerRegistration.remove();
        this.pageNumberIntegerField.setValue(pageNumber);
        this.pageChangeListenerRegistration = this.pageNumberIntegerField.addValueChangeListener(this.pageChangeListener);
    }

    public void showPaginator(Paginator paginator) {
        this.paginator = paginator;

        // Clears the previous summary so that repeated calls replace the text rather than
        // appending to it.
        this.textLayout.removeAllComponents();

        this.textLayout
                .add(new Span("Found"))
                .add(new Bold(String.valueOf(paginator.getItemCount())).withStyleName("white-space-left", "white-space-right"))
                .add(new Span("results, displaying"))
                .add(new Span(String.valueOf(paginator.getPageSize())).withStyleName("white-space-left", "white-space-right"))
                .add(new Span("on page"));

        // The 0-based index is shown 1-based, so index 0 displays as page 1.
        this.setPageNumberValue((int) (paginator.getCurrentPageIndex() + 1));
        this.pageCountLabel.withContent(String.valueOf(paginator.getPageCount()));
    }

    /**
     * Each button handler notifies the listener only when the paginator call returns true. None of
     * them updates the number field or the count label; those change only through showPaginator.
     */
    private void atStart() {
        if (this.paginator.atStart()) {
            this.changePageListener.changePage(this.paginator);
        }
    }

    private void next() {
        if (this.paginator.nextPage()) {
            this.changePageListener.changePage(this.paginator);
        }
    }

    private void previous() {
        if (this.paginator.prevPage()) {
            this.changePageListener.changePage(this.paginator);
        }
    }

    private void atEnd() {
        if (this.paginator.atEnd()) {
            this.changePageListener.changePage(this.paginator);
        }
    }

    /**
     * Add action to happen on a page change initiation. On page change event, the
     * paginator object is set to the requested page and is passed to injected method for
     * processing.
     *
     * @param changePageListener listener
     */
    public void setChangePageListener(final ChangePageListener changePageListener) {
        this.changePageListener = changePageListener;
    }

    /**
     * Receives the paginator after it has already been moved to the requested page.
     */
    @FunctionalInterface
    public interface ChangePageListener {
        void changePage(Paginator paginator);
    }
}
