/*
 * Shows a confirmation popup asking whether to render a backup of more than 100000 lines, with
 * Cancel and Show buttons. The host sets a show listener and a cancel listener, then calls open.
 * Each button calls its listener and then hides the popup. Both listeners must be set before a
 * button is clicked, since each handler calls its listener directly.
 */
package net.dravevan._new.ui.view.backup;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.PopupView;

import java.io.Serializable;

import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public final class ShowLargeBackupPopup extends PopupView {

    private static final long serialVersionUID = -6386788427346556910L;

    private ShowListener showListener;
    private CancelListener cancelListener;

    public ShowLargeBackupPopup() {
        // The empty minimized text gives the popup no visible label of its own. The vertical
        // layout passed here becomes the popup content, which is cast back and filled below.
        super("", new MVerticalLayout());

        // Keeps the popup from disappearing when the pointer leaves it, so the user answers by
        // clicking a button.
        setHideOnMouseOut(false);

        //noinspection ResultOfMethodCallIgnored
        ((MVerticalLayout) getContent().getPopupComponent())
                .add(new H3("Show large backup?"))
                .add(new MCssLayout()
                        .add(new Span("This backup has more than 100000 lines."))
                        .add(new Br())
                        .add(new Span("Rendering very large backups like this can freeze your browser.")))
                .add(new MHorizontalLayout()
                                .add(new MButton("Cancel").withListener(
                                        (Button.ClickListener) clickEvent -> {
                                            cancelListener.onCancel();
                                            setPopupVisible(false);
                                        }))
                                .add(new MButton("Show").withListener(
                                        (Button.ClickListener) clickEvent -> {
                                            // The listener runs before the popup is hidden, so its
                                            // work happens while the popup is still shown.
                                            showListener.onShow();
                                            setPopupVisible(false);
                                        })),
                        Alignment.MIDDLE_RIGHT);
    }

    public void open() {
        setPopupVisible(true);
    }

    /**
     * Replaces any earlier listener, so only the latest one is called on Show.
     */
    public void setShowListener(final ShowListener showListener) {
        this.showListener = showListener;
    }

    public void setCancelListener(final CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @FunctionalInterface
    public interface ShowListener extends Serializable {
        void onShow();
    }

    @FunctionalInterface
    public interface CancelListener extends Serializable {
        void onCancel();
    }
}
