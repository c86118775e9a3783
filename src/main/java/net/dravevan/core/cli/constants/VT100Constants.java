package net.dravevan.core.cli.constants;

import lombok.Getter;

/**
 * Control characters sent to a device terminal.
 */
@Getter
public enum VT100Constants {
    CTRL_C("\u0003");

    private final String stringValue;

    VT100Constants(String stringValue) {
        this.stringValue = stringValue;
    }
}
