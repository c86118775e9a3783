/*
 * Attaches the xterm.js search add-on, with its source map from the annotation, to a Vaadin
 * connector as a JavaScript extension. It reports SEARCH_ADDON as its definition for code that
 * works through XtermAddon.
 */
package net.dravevan.common.ui.components.terminal.extension;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractJavaScriptExtension;

import lombok.NonNull;

import net.dravevan.common.ui.components.terminal.definition.EXtermExtensionDefinition;

/**
 * An implementation of Xterm.js extension for xterm-addon-search.js
 * <p>
 * Extends to {@link AbstractJavaScriptExtension} and the call for a dedicated communication with client-side
 */
@JavaScript({"vaadin://js/xterm/0.11.0/xterm-addon-search.js", "vaadin://js/xterm/0.11.0/xterm-addon-search.js.map"})
public class XtermSearchJsExtension extends AbstractJavaScriptExtension implements XtermAddon {

    private static final long serialVersionUID = -2864283433888434730L;

    private XtermSearchJsExtension(@NonNull final AbstractClientConnector component) {
        extend(component);
    }

    // Each call builds and attaches a new extension. Calling it twice on one component therefore
    // adds a second search extension rather than reusing the first.
    public static XtermSearchJsExtension getInstance(@NonNull final AbstractClientConnector component) {
        return new XtermSearchJsExtension(component);
    }

    @Override
    public EXtermExtensionDefinition getDefinition() {
        return EXtermExtensionDefinition.SEARCH_ADDON;
    }
}
