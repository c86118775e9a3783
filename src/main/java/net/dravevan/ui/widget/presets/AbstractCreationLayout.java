/*
 * Base for the preset creation tab, captioned "New preset"; when a subclass calls
 * finalizeCreation, the new preset's id goes to the listener installed through the package-private
 * setter.
 */
package net.dravevan.ui.widget.presets;

import lombok.NonNull;

public abstract class AbstractCreationLayout extends AbstractPresetLayout {

    private static final long serialVersionUID = -6467108694791394899L;

    private CreationFinishListener creationFinishListener;

    protected String getTabName() {
        return "New preset";
    }

    protected void finalizeCreation(@NonNull final Long presetId) {
        creationFinishListener.onFinished(presetId);
    }

    void setCreationFinishListener(final CreationFinishListener creationFinishListener) {
        this.creationFinishListener = creationFinishListener;
    }

}
