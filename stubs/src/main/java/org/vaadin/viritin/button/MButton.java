package org.vaadin.viritin.button;

import com.vaadin.server.Resource;
import com.vaadin.ui.Button;

/**
 * Stand-in for the Viritin add-on's button (not served by Maven Central): a server-side
 * {@link Button} with the fluent members this program calls. No widgetset is needed.
 */
public class MButton extends Button {

    public MButton() {
        super();
    }

    public MButton(String caption) {
        super(caption);
    }

    public MButton(String caption, ClickListener listener) {
        super(caption, listener);
    }

    public MButton(Resource icon, String caption, ClickListener listener) {
        super(caption, listener);
        setIcon(icon);
    }

    public MButton withListener(ClickListener listener) {
        addClickListener(listener);
        return this;
    }

    public MButton withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MButton withDescription(String description) {
        setDescription(description);
        return this;
    }

    public MButton withIcon(Resource icon) {
        setIcon(icon);
        return this;
    }

    public MButton withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MButton withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MButton withEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    public MButton withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MButton withClickShortcut(int keyCode, int... modifiers) {
        setClickShortcut(keyCode, modifiers);
        return this;
    }

    /**
     * Adds a listener that needs no event.
     */
    public MButton addClickListener(MClickListener listener) {
        addClickListener((ClickListener) event -> listener.onClick());
        return this;
    }

    /**
     * A click listener without the event argument.
     */
    @FunctionalInterface
    public interface MClickListener extends java.io.Serializable {

        void onClick();
    }
}
