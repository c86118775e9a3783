/*
 * Attaches the xterm.js web-links add-on, script plus source map listed in the annotation, to a
 * Vaadin connector as a JavaScript extension. It identifies itself as WEB_LINKS_ADDON through
 * getDefinition for code that treats add-ons through XtermAddon.
 */
package net.dravevan.common.ui.components.terminal.extension;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractJavaScriptExtension;

import lombok.NonNull;

import net.dravevan.common.ui.components.terminal.definition.EXtermExtensionDefinition;

/**
 * An implementation of Xterm.js extension for xterm-addon-web-links.js
 * <p>
 * Extends to {@link AbstractJavaScriptExtension} and the call for a dedicated communication with client-side
 */
@JavaScript({"vaadin://js/xterm/0.8.0/xterm-addon-web-links.js", "vaadin://js/xterm/0.8.0/xterm-addon-web-links.js.map"})
public class XtermWebLinksJsExtension extends AbstractJavaScriptExtension implements XtermAddon {

    private static final long serialVersionUID = -6793465645550893782L;

    // Lombok's @NonNull makes a null component throw a NullPointerException before extend runs, so
    // the extension is never attached to nothing.
    private XtermWebLinksJsExtension(@NonNull final AbstractClientConnector component) {
        extend(component);
    }

    public static XtermWebLinksJsExtension getInstance(@NonNull final AbstractClientConnector component) {
        return new XtermWebLinksJsExtension(component);
    }

    @Override
    public EXtermExtensionDefinition getDefinition() {
        return EXtermExtensionDefinition.WEB_LINKS_ADDON;
    }
}
