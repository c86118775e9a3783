package net.dravevan.common.ui.widget;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;

import net.dravevan.common.ui.Css;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * A popup form that opens where it stands: the subclass's header and body above a submit and a
 * cancel button. {@link #build()} puts it together and may be called again to rebuild it.
 */
public abstract class AbstractCustomPopup extends PopupView {

    private static final long serialVersionUID = -2106776853117426223L;

    protected final MButton submitButton = new MButton("Submit").withStyleName(ValoTheme.BUTTON_PRIMARY);

    protected final MButton cancelButton = new MButton("Cancel");

    protected AbstractCustomPopup() {
        super();
        setHideOnMouseOut(false);
        submitButton.addClickListener((Button.ClickListener & Serializable) event -> onSubmit());
        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> setPopupVisible(false));
    }

    public void build() {
        MVerticalLayout layout = new MVerticalLayout()
                .withUndefinedSize()
                .add(getHeader())
                .add(getBody())
                .add(new MCssLayout(submitButton, cancelButton).withStyleName(Css.FOOTER));
        setContent(createContent("", layout));
    }

    protected abstract Component getHeader();

    protected abstract Component getBody();

    /**
     * Called when the user submits the form.
     */
    protected void onSubmit() {
        setPopupVisible(false);
    }

    /**
     * Called each time the popup opens, to give the form a fresh start.
     */
    protected void reset() {
    }

    @Override
    public void setPopupVisible(boolean visible) {
        super.setPopupVisible(visible);
        if (visible) {
            reset();
        }
    }
}
