package net.dravevan.common.ui.util;

import com.vaadin.ui.Component;

import java.util.UUID;

/**
 * Helpers for the scripts that find components in the page by their ids.
 */
public interface IUtilsJS {

    /**
     * Gives each component without an id a unique one.
     */
    static void addComponentIdIfMissing(Component... components) {
        for (Component component : components) {
            if (component.getId() == null) {
                component.setId("c-" + UUID.randomUUID());
            }
        }
    }
}
