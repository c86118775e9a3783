package net.dravevan.ui.widget.presets;

/**
 * When selectTab is true, the detailed layout is also fully built first.
 */
@FunctionalInterface
interface OpenPresetOp {

    /**
     * Opens detailed layout of the associated preset.
     *
     * @param selectTab Whether the tab should be activated.
     */
    void open(boolean selectTab);
}
