package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

/**
 * Stacked switch system definition for ProCurve main menu used in CLI emulation.
 *
 */
public final class ProcurveStackSelectionMenu extends AbstractMenuDefinition {

    private static final Pattern REGEX = Pattern.compile(
            "(?i)" +
                    "Enter switch number to connect.*: ?$");

    public ProcurveStackSelectionMenu() {
        super(REGEX);
    }
}
