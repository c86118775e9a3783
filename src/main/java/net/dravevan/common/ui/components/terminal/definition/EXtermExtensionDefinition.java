/*
 * Lists the xterm add-ons and turns each one into an extension for a given client connector.
 * createXtermAddon switches on the constant and delegates to the matching extension class's
 * getInstance, passing the component through unchanged. FIT_ADDON maps to XtermFitJsExtension,
 * SEARCH_ADDON to XtermSearchJsExtension and WEB_LINKS_ADDON to XtermWebLinksJsExtension.
 */
package net.dravevan.common.ui.components.terminal.definition;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.Extension;

import lombok.NonNull;

import net.dravevan.common.ui.components.terminal.extension.XtermFitJsExtension;
import net.dravevan.common.ui.components.terminal.extension.XtermSearchJsExtension;
import net.dravevan.common.ui.components.terminal.extension.XtermWebLinksJsExtension;

public enum EXtermExtensionDefinition {
    FIT_ADDON, WEB_LINKS_ADDON, SEARCH_ADDON;

    /**
     * Lombok rejects a null component with a NullPointerException, and a constant without a case
     * here falls to the default branch and yields null.
     */
    public Extension createXtermAddon(@NonNull AbstractClientConnector component) {
        switch (this) {
            case FIT_ADDON:
                return XtermFitJsExtension.getInstance(component);
            case SEARCH_ADDON:
                return XtermSearchJsExtension.getInstance(component);
            case WEB_LINKS_ADDON:
                return XtermWebLinksJsExtension.getInstance(component);
            default:
                return null;
        }
    }
}
