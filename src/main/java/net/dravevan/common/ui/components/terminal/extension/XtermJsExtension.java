package net.dravevan.common.ui.components.terminal.extension;

import com.vaadin.annotations.JavaScript;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractJavaScriptExtension;

import lombok.NonNull;

/**
 * An implementation of Xterm.js extension for xterm.js
 * <p>
 * Extends to {@link AbstractJavaScriptExtension} and the call for a dedicated communication with client-side
 */
@StyleSheet({"vaadin://css/xterm/5.1.0/xterm.css"})
@JavaScript({"vaadin://js/xterm/5.1.0/xterm.js", "vaadin://js/xterm/5.1.0/xterm.js.map"})
public class XtermJsExtension extends AbstractJavaScriptExtension {

    private static final long serialVersionUID = 2600224047673123881L;

    // Attaching happens in the constructor, so every getInstance call adds another extension to
    // the component. This class does not implement XtermAddon and has no definition.
    private XtermJsExtension(@NonNull final AbstractClientConnector component) {
        extend(component);
    }

    public static XtermJsExtension getInstance(@NonNull final AbstractClientConnector component) {
        return new XtermJsExtension(component);
    }
}
