package net.dravevan.common.ui.widget;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.common.ui.Css;

import org.vaadin.viritin.button.MButton;

/**
 * A small "?" button that opens a window with a hint. The window opens beside the pointer, or in
 * the middle of the page when so configured.
 */
public class QuestionMarkButton extends MButton {

    private static final long serialVersionUID = -5062744564622580357L;

    private FWindow hintWindow;

    public QuestionMarkButton() {
        super();
        withIcon(VaadinIcons.QUESTION_CIRCLE_O).withStyleName(ValoTheme.BUTTON_BORDERLESS, ValoTheme.BUTTON_ICON_ONLY, Css.QUESTION_MARK_BUTTON);
    }

    public QuestionMarkButton withHintWindow(String title, Component content) {
        return withHintWindow(title, content, Configuration.builder().build());
    }

    public QuestionMarkButton withHintWindow(String title, Component content, Configuration configuration) {
        hintWindow = new FWindow().withCaptionAsOneLine(title).withContent(content).withResizable(false);
        hintWindow.addStyleName(Css.QUESTION_MARK_WINDOW);
        if (configuration.getWindowStyle() != null) {
            hintWindow.addStyleName(configuration.getWindowStyle());
        }
        addClickListener((Button.ClickListener & Serializable) event -> {
            closeWindow();
            if (configuration.isCenter()) {
                hintWindow.center();
            } else {
                hintWindow.setPosition(event.getClientX(), event.getClientY());
            }
            UI.getCurrent().addWindow(hintWindow);
        });
        return this;
    }

    public void closeWindow() {
        if (hintWindow != null) {
            hintWindow.close();
        }
    }

    /**
     * How the hint window is shown.
     */
    @Getter
    @Builder
    public static class Configuration implements Serializable {

        private static final long serialVersionUID = 2263347460213584208L;

        /**
         * An extra style name of the window.
         */
        private final String windowStyle;

        private final boolean center;
    }
}
