package net.dravevan.ui.widget.presets;

/**
 * Listener used with Preset Tabs, its purpose is to remove the associated
 * component
 *
 */
@FunctionalInterface
public interface RemoveListener {

    /**
     * Takes no arguments, so each listener must already know its component.
     */
    void remove();
}
