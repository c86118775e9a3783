/*
 * Attaches the xterm.js fit add-on to a Vaadin connector as a JavaScript extension, loading the
 * script and its source map through the annotation. It names itself as FIT_ADDON through
 * getDefinition for code that handles add-ons via XtermAddon.
 */
package net.dravevan.common.ui.components.terminal.extension;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractJavaScriptExtension;

import lombok.NonNull;

import net.dravevan.common.ui.components.terminal.definition.EXtermExtensionDefinition;

/**
 * An implementation of Xterm.js extension for xterm-addon-fit.js
 * <p>
 * Extends to {@link AbstractJavaScriptExtension} and the call for a dedicated communication with client-side
 */
@JavaScript({"vaadin://js/xterm/0.7.0/xterm-addon-fit.js", "vaadin://js/xterm/0.7.0/xterm-addon-fit.js.map"})
public class XtermFitJsExtension extends AbstractJavaScriptExtension implements XtermAddon {

    private static final long serialVersionUID = 2199294279579662970L;

    // The constructor attaches the extension, so no instance is ever left unbound. Because it is
    // private, getInstance is the only way to create one.
    private XtermFitJsExtension(@NonNull final AbstractClientConnector component) {
        extend(component);
    }

    public static XtermFitJsExtension getInstance(@NonNull final AbstractClientConnector component) {
        return new XtermFitJsExtension(component);
    }

    @Override
    public EXtermExtensionDefinition getDefinition() {
        return EXtermExtensionDefinition.FIT_ADDON;
    }
}
