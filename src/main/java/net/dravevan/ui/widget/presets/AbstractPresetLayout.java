/*
 * Common base type for preset layouts; it adds nothing to AbstractLayout.
 */
package net.dravevan.ui.widget.presets;

public abstract class AbstractPresetLayout extends AbstractLayout {

    private static final long serialVersionUID = 5911734697303302068L;

}
