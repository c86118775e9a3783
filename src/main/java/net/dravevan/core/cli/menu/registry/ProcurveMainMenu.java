/*
 * Recognises a ProCurve main menu from "Menu", a line with 5 followed by Command Line or CLI, and
 * a select-and-press-enter line, capturing no groups.
 */
package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

/**
 * Definition for ProCurve main menu used in CLI emulation.
 *
 */
public final class ProcurveMainMenu extends AbstractMenuDefinition {

    private static final Pattern REGEX = Pattern.compile(
            "(?is)" +
                    "Menu.+(?-s)5.+(?:Command Line|CLI)(?s)" +
                    ".+(?-s)" +
                    "select menu item.+press.+enter");

    public ProcurveMainMenu() {
        super(REGEX);
    }
}
