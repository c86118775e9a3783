package net.dravevan.ui.widget;

import com.vaadin.ui.Component;

import lombok.NonNull;

import net.dravevan.common.ui.components.html.h3.H3;

import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Base of the widgets: a layout built for the role of the user it is shown to.
 */
public abstract class AbstractWidget extends MVerticalLayout {

    private static final long serialVersionUID = 7127744307458359018L;

    private final Role role;

    protected AbstractWidget(@NonNull Role role) {
        this.role = role;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Puts the widget's content together.
     */
    public abstract void build();

    /**
     * Brings the content up to date by building it again.
     */
    public void refresh() {
        build();
    }

    /**
     * Closes what the widget opened; widgets that open a window close it here.
     */
    public void close() {
    }

    /**
     * What the widget shows to a role that may not use it.
     */
    protected Component noPermission() {
        return new H3("Sorry, you don't have access to this part").withStyleName("white-space-break");
    }
}
