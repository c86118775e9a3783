/*
 * Recognises an OpnSense console menu ending in an "Enter an option:" prompt, capturing the Shell
 * entry number in group 1 or group 2.
 */
package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

/**
 * Definition for OpnSense menu used in CLI emulation.
 *
 */
public final class OpnsenseMenu extends AbstractMenuDefinition {

    private static final Pattern REGEX = Pattern.compile(
            "(?ims)" +
                    "^ {1,2}+\\d\\) .+?" +
                    "(?:.+?(\\d+)\\) Shell|(\\d+)\\) Shell.+?).+?" +
                    "^Enter an option: ?(?-m)$");

    public OpnsenseMenu() {
        super(REGEX);
    }
}
