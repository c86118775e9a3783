package net.dravevan.ui.widget.presets;

import lombok.NonNull;

/**
 * Creates preset layouts of a certain UI-Layout type.
 */
public interface LayoutsFactory<T> {

    /**
     * The layout needs to be built afterwards.
     *
     * @return Creation layout.
     */
    AbstractCreationLayout createCreationLayout();

    /**
     * The layout is created in a unfinished state, call {@link AbstractDetailedLayout#build()} afterwards.
     *
     * @return Unfinished preset detailed layout.
     */
    AbstractDetailedLayout createDetailedLayout(@NonNull Long presetId);

    /**
     * The layout is created in a unfinished state, call {@link AbstractDetailedLayout#build()} afterwards.
     *
     * @return Unfinished custom preset detailed layout.
     */
    AbstractDetailedLayout createCustomDetailedLayout(@NonNull Long presetId);

    /**
     * @return Preview layout in an initialized state. Call {@link AbstractPreviewLayout#build()} afterwards and use
     * {@link AbstractPreviewLayout#fetch()} (and then {@link AbstractPreviewLayout#refresh()}) for data fetching.
     */
    AbstractPreviewLayout createPreviewLayout(@NonNull InitialPreview<T> initialPreview);

    /**
     * @return Presets home layout.
     */
    AbstractHomeLayout<T> createHomeLayout();

    /**
     * @return Custom presets home layout.
     */
    AbstractCustomHomeLayout<T> createCustomHomeLayout();
}
