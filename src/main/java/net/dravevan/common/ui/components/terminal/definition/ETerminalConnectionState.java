/*
 * The two connection states on which the side bar toggles its buttons.
 */
package net.dravevan.common.ui.components.terminal.definition;

public enum ETerminalConnectionState {
    CONNECTED, DISCONNECTED;
}
