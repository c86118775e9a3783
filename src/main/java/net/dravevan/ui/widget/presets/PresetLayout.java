package net.dravevan.ui.widget.presets;

/**
 * Base {@link Layout} for preset layouts.
 */
public abstract class PresetLayout extends Layout {

    /**
     * Common parent for preview, detailed and creation layouts.
     */
    private static final long serialVersionUID = 5911734697303302068L;
}
