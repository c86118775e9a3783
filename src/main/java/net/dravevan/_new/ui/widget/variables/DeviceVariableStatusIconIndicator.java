/*
 * Shows a device variable's status as a borderless, icon-only button with a check or exclamation
 * icon. Fluent methods switch icon, style and visibility and return this same button, so calls
 * chain, for example asWarning followed by asVisible.
 */
package net.dravevan._new.ui.widget.variables;

import com.vaadin.icons.VaadinIcons;

import net.dravevan.common.ui.components.Div;

import org.vaadin.viritin.button.MButton;

public class DeviceVariableStatusIconIndicator extends MButton {

    private static final long serialVersionUID = -6208514621657694253L;

    /**
     * Markup with the same icon and style inside a div, for rendering the status as HTML instead
     * of as this component.
     */
    public static final String OK_HTML = Div.of(
            VaadinIcons.CHECK.getHtml(),
            "device-variables-ok-icon-component"
    ).getHTML();
    public static final String WARNING_HTML = Div.of(
            VaadinIcons.EXCLAMATION.getHtml(),
            "device-variables-warning-icon-component"
    ).getHTML();

    /**
     * Both status styles; asWarning and asOK remove them all before adding one, so the button
     * never carries both.
     */
    private static final String[] allCustomStyles = {
            "device-variables-warning-icon-component",
            "device-variables-ok-icon-component"
    };

    public DeviceVariableStatusIconIndicator() {
        init();
    }

    private void init() {
        addStyleName("icon-only");
        addStyleName("borderless");
    }

    public DeviceVariableStatusIconIndicator asHidden() {
        setVisible(false);
        return this;
    }

    public DeviceVariableStatusIconIndicator asVisible() {
        setVisible(true);
        return this;
    }

    public DeviceVariableStatusIconIndicator asWarning() {
        setIcon(VaadinIcons.EXCLAMATION);
        removeStyleNames(allCustomStyles);
        addStyleName("device-variables-warning-icon-component");
        return this;
    }

    public DeviceVariableStatusIconIndicator asOK() {
        setIcon(VaadinIcons.CHECK);
        removeStyleNames(allCustomStyles);
        addStyleName("device-variables-ok-icon-component");
        return this;
    }
}
