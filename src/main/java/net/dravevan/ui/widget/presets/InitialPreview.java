package net.dravevan.ui.widget.presets;

import lombok.NonNull;

/**
 * Represents the initial setup of {@link AbstractPreviewLayout}
 */
public final class InitialPreview<T> {

    /**
     * presetId is always set. preview is null only when the single-argument constructor was used.
     */
    private final Long presetId;
    private final T preview;

    /**
     * Preview will be loaded later on.
     */
    public InitialPreview(@NonNull Long presetId) {
        this.presetId = presetId;
        this.preview = null;
    }

    /**
     * Immediate preview available.
     */
    public InitialPreview(@NonNull T preview, @NonNull Long presetId) {
        this.preview = preview;
        this.presetId = presetId;
    }

    /**
     * A false result means the preview still has to be loaded later.
     */
    public boolean hasPreview() {
        return this.preview != null;
    }

    public Long getPresetId() {
        return presetId;
    }

    public T getPreview() {
        return preview;
    }
}
