package org.vaadin.addons.stackpanel;

import com.vaadin.event.MouseEvents;
import com.vaadin.server.Resource;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the StackPanel add-on (not served by Maven Central), without client code: it
 * listens to a {@link Panel} so that a click on the panel's caption bar opens or closes it. A
 * closed panel hides its content and shows the "down" icon; an open one shows the "up" icon.
 */
public class StackPanel implements Serializable {

    /**
     * Height of the panel's caption bar in the Valo theme; clicks below it belong to the content.
     */
    private static final int CAPTION_HEIGHT_PX = 37;

    private final Panel panel;

    private final List<ToggleListener> toggleListeners = new ArrayList<>();

    private boolean open = true;

    private Resource toggleDownIcon;

    private Resource toggleUpIcon;

    public StackPanel(Panel panel) {
        this.panel = panel;
        panel.addClickListener((MouseEvents.ClickListener & Serializable) event -> {
            if (!open || event.getRelativeY() <= CAPTION_HEIGHT_PX) {
                toggle();
            }
        });
    }

    public static StackPanel extend(Panel panel) {
        return new StackPanel(panel);
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void toggle() {
        setOpen(!open);
        toggleListeners.forEach(listener -> listener.toggle(this));
    }

    public void addToggleListener(ToggleListener listener) {
        toggleListeners.add(listener);
    }

    public void setToggleDownIcon(Resource icon) {
        this.toggleDownIcon = icon;
        updateIcon();
    }

    public void setToggleUpIcon(Resource icon) {
        this.toggleUpIcon = icon;
        updateIcon();
    }

    private void setOpen(boolean open) {
        this.open = open;
        Component content = panel.getContent();
        if (content != null) {
            content.setVisible(open);
        }
        updateIcon();
    }

    private void updateIcon() {
        panel.setIcon(open ? toggleUpIcon : toggleDownIcon);
    }

    /**
     * Told after the user opened or closed the panel.
     */
    @FunctionalInterface
    public interface ToggleListener extends Serializable {

        void toggle(StackPanel source);
    }
}
