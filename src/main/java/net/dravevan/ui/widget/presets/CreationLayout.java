package net.dravevan.ui.widget.presets;

import lombok.NonNull;

/**
 * Layout for creating presets.
 */
public abstract class CreationLayout extends PresetLayout {

    private static final long serialVersionUID = -6467108694791394899L;
    /**
     * Stays null until setCreationFinishListener is called.
     */
    private CreationFinishListener creationFinishListener;

    /**
     * Name for the tab with this layout.
     *
     * @return tab name
     */
    protected String getTabName() {
        return "New preset";
    }

    /**
     * Finalizes creation of new preset.
     *
     * @param presetId preset ID.
     */
    protected void finalizeCreation(@NonNull Long presetId) {
        // The listener must be set before this is called, because a null listener throws
        // NullPointerException here.
        creationFinishListener.onFinished(presetId);
    }

    /**
     * Sets listener that will be called when custom preset creation is finished.
     * <p>
     * Listener argument is newly created preset ID.
     *
     * @param creationFinishListener creation finish listener
     */
    void setCreationFinishListener(final CreationFinishListener creationFinishListener) {
        this.creationFinishListener = creationFinishListener;
    }
}
