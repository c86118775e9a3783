/*
 * Declares the two terminal connection modes, POLL and PUSH.
 */
package net.dravevan.common.ui.components.terminal.definition;

public enum ETerminalConnectionMode {
    POLL, PUSH;
}
