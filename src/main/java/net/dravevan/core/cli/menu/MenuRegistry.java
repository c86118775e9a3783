/*
 * Holds one eagerly built, process-wide set of the five known menu definitions, filled in the
 * private constructor and handed out by reference through the singleton.
 */
package net.dravevan.core.cli.menu;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.core.cli.menu.registry.AbstractMenuDefinition;
import net.dravevan.core.cli.menu.registry.MetaswitchMenu;
import net.dravevan.core.cli.menu.registry.OpnsenseMenu;
import net.dravevan.core.cli.menu.registry.Pfsense2xxMenu;
import net.dravevan.core.cli.menu.registry.ProcurveMainMenu;
import net.dravevan.core.cli.menu.registry.ProcurveStackSelectionMenu;

/**
 * Registry of possible menu systems during CLI emulation.
 *
 */
public final class MenuRegistry {

    private static final MenuRegistry instance = new MenuRegistry();

    /**
     * A HashSet gives no fixed iteration order, so code walking these definitions cannot rely on
     * which one is tried first.
     */
    private final Set<AbstractMenuDefinition> menuDefinitions = new HashSet<>();

    private MenuRegistry() {
        menuDefinitions.add(new OpnsenseMenu());
        menuDefinitions.add(new Pfsense2xxMenu());
        menuDefinitions.add(new ProcurveMainMenu());
        menuDefinitions.add(new ProcurveStackSelectionMenu());

        menuDefinitions.add(new MetaswitchMenu());
    }

    public static MenuRegistry getInstance() {
        return instance;
    }

    public Set<AbstractMenuDefinition> getMenuDefinitions() {
        // Returns the live set rather than a copy, so any caller's change alters the registry for
        // everyone.
        return menuDefinitions;
    }
}
