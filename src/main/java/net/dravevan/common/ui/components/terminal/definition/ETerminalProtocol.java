/*
 * Terminal protocols, each with the caption shown in the side bar's protocol selector.
 */
package net.dravevan.common.ui.components.terminal.definition;

import lombok.Getter;
import lombok.NonNull;

@Getter
public enum ETerminalProtocol {
    TELNET("Telnet"),
    SSH("SSH");

    private final String caption;

    ETerminalProtocol(@NonNull String caption) {
        this.caption = caption;
    }

}
