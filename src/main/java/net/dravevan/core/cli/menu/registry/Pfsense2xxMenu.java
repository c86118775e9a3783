package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

/**
 * Definition for PFsense version 2.x.x menu used in CLI emulation.
 *
 */
public final class Pfsense2xxMenu extends AbstractMenuDefinition {

    private static final Pattern REGEX = Pattern.compile(
            "(?ims)" +
                    "^ ?+\\d\\) .+?" +
                    "(?:pfsense.+?8\\) Shell|8\\) Shell.+?pfsense).+?" +
                    "^Enter an option: ?(?-m)$");

    public Pfsense2xxMenu() {
        super(REGEX);
    }
}
