package net.dravevan.common.ui.widget;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.common.ui.Css;
import net.dravevan.common.ui.components.html.h2.H2;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * A modal dialog that asks the user to confirm: a title, a description and a confirm and a cancel
 * button. It is a component so that it can stand beside the component that opens it, but it takes
 * no room: the dialog is a window of its own, shown by {@link #show()}.
 */
public class ConfirmDialogPopupV3 extends CustomComponent {

    private static final long serialVersionUID = 4146716193849512735L;

    private final FWindow window = new FWindow();

    private final H2 title = new H2();

    private ConfirmationListener confirmationListener;

    private ConfirmationListener declineListener;

    public ConfirmDialogPopupV3(Configuration configuration) {
        this(new MVerticalLayout(), configuration, null);
    }

    /**
     * @param contentLayout   the layout that holds the dialog's title, description and buttons
     * @param windowStyleName an extra style name of the dialog's window, or null
     */
    public ConfirmDialogPopupV3(ComponentContainer contentLayout, Configuration configuration, String windowStyleName) {
        setCompositionRoot(new CssLayout());
        setVisible(false);

        title.withValue(configuration.getTitle());
        title.setVisible(configuration.isWithTitle());

        MButton confirm = new MButton(configuration.getConfirmBtnCaption())
                .withStyleName(ValoTheme.BUTTON_PRIMARY)
                .withListener((Button.ClickListener & Serializable) event -> {
                    if (confirmationListener != null) {
                        confirmationListener.onConfirm();
                    }
                });
        MButton cancel = new MButton(configuration.getCancelBtnCaption())
                .withListener((Button.ClickListener & Serializable) event -> {
                    if (declineListener != null) {
                        declineListener.onConfirm();
                    } else {
                        close();
                    }
                });
        MCssLayout footer = new MCssLayout(confirm, cancel).withStyleName(Css.FOOTER);
        footer.setVisible(configuration.isWithFooter());

        contentLayout.addComponent(title);
        if (configuration.getDescriptionLayout() != null) {
            contentLayout.addComponent(configuration.getDescriptionLayout());
        }
        contentLayout.addComponent(footer);
        contentLayout.addStyleName(Css.CONFIRM_DIALOG);
        contentLayout.setSizeUndefined();

        window.withContent(contentLayout).withResizable(false);
        if (windowStyleName != null) {
            window.addStyleName(windowStyleName);
        }
        window.setModal(true);
        window.setClosable(true);
    }

    public void show() {
        UI ui = UI.getCurrent();
        if (window.getParent() == null && ui != null) {
            ui.addWindow(window);
        }
        window.center();
        window.focus();
    }

    public void close() {
        window.close();
    }

    public void setPopupVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            close();
        }
    }

    public void updateTitle(String caption) {
        title.withValue(caption);
    }

    public void setConfirmationListener(ConfirmationListener confirmationListener) {
        this.confirmationListener = confirmationListener;
    }

    /**
     * Called on cancel instead of closing the dialog.
     */
    public void setDeclineListener(ConfirmationListener declineListener) {
        this.declineListener = declineListener;
    }

    /**
     * What the dialog shows.
     */
    @Getter
    @Builder
    public static class Configuration implements Serializable {

        private static final long serialVersionUID = -1659155047003618106L;

        private final String title;

        private final Component descriptionLayout;

        @Builder.Default
        private final String confirmBtnCaption = "Confirm";

        @Builder.Default
        private final String cancelBtnCaption = "Cancel";

        @Builder.Default
        private final boolean withTitle = true;

        @Builder.Default
        private final boolean withFooter = true;
    }

    /**
     * Told when the user pressed the button.
     */
    @FunctionalInterface
    public interface ConfirmationListener extends Serializable {

        void onConfirm();
    }
}
