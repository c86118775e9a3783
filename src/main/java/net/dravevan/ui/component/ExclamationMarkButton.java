/*
 * Borderless, icon-only button showing an exclamation-mark icon; no caption or click listener is
 * set here.
 */
package net.dravevan.ui.component;

import com.vaadin.icons.VaadinIcons;

import org.vaadin.viritin.button.MButton;

public class ExclamationMarkButton extends MButton {

    public ExclamationMarkButton() {
        setIcon(VaadinIcons.EXCLAMATION);
        addStyleName("icon-only");
        addStyleName("borderless");
    }
}
