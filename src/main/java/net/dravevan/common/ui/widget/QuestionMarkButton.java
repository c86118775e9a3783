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
 * A small "?" button that opens a window with a hint. The window opens in the middle of the page,
 * or at the pointer (shifted by the configured offset) when centering is off or an offset is set.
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
            if (configuration.isCenter() && configuration.getRelativeWindowPositionX() == null) {
                hintWindow.center();
            } else {
                int offsetX = configuration.getRelativeWindowPositionX() == null ? 0 : configuration.getRelativeWindowPositionX();
                hintWindow.setPosition(Math.max(0, event.getClientX() + offsetX), event.getClientY());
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

        @Builder.Default
        private final boolean center = true;

        /**
         * Horizontal offset of the window from the pointer, in pixels.
         */
        private final Integer relativeWindowPositionX;
    }
}
