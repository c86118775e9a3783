/*
 * Lets each xterm add-on extension report which add-on it is and be handled as a plain Vaadin
 * extension.
 */
package net.dravevan.common.ui.components.terminal.extension;

import com.vaadin.server.Extension;

import net.dravevan.common.ui.components.terminal.definition.EXtermExtensionDefinition;

public interface XtermAddon extends Extension {

    EXtermExtensionDefinition getDefinition();

    default Extension getExtension() {
        return this;
    }
}
