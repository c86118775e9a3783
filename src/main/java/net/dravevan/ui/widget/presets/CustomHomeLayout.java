package net.dravevan.ui.widget.presets;

import com.vaadin.ui.TabSheet;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan._new.ui.view.push.CustomPushPreviewWidget;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.unsorted.event.DravevanEvent;

/**
 * Custom home layout.
 */
public abstract class CustomHomeLayout<T> extends Layout implements EventListener<DravevanEvent> {

    private static final long serialVersionUID = -6017059725596208667L;

    /**
     * The factory and tab sheet stay null until their setters run, and the getters return null
     * before then.
     */
    private LayoutsFactory<T> layoutsFactory;
    private TabSheet tabSheet;

    /**
     * Keyed by preview widget. HashMap keeps no order, and the getter hands out this live map, so
     * callers change it directly.
     */
    private final Map<CustomPushPreviewWidget, DetailedLayout> customPresetsDetailedLayouts = new HashMap<>();

    /**
     * Name for the tab with this layout.
     *
     * @return tab name
     */
    protected String getTabName() {
        // Overrides nothing, since Layout declares no tab name. Subclasses override it to rename
        // the tab.
        return "API jobs";
    }

    /**
     * Sets layouts factory which will be used to generate UI layouts.
     *
     * @param layoutsFactory layouts factory
     */
    void setLayoutsFactory(@NonNull LayoutsFactory<T> layoutsFactory) {
        this.layoutsFactory = layoutsFactory;
    }

    /**
     * Sets tab sheet.
     *
     * @param tabSheet tab sheet
     */
    void setTabSheet(@NonNull TabSheet tabSheet) {
        this.tabSheet = tabSheet;
    }

    /**
     * Adds additional tab with preset.
     *
     * @param speedPresetId speed preset ID to be added
     * @return add custom preset preview widget
     */
    public abstract CustomPushPreviewWidget addAdditionalTabsFoundInMetadata(@NonNull Long speedPresetId);

    /**
     * @return factory used to generate UI layouts
     */
    public LayoutsFactory<T> getLayoutsFactory() {
        return layoutsFactory;
    }

    /**
     * @return tab sheet
     */
    public TabSheet getTabSheet() {
        return tabSheet;
    }

    /**
     * @return detailed layouts of custom presets
     */
    public Map<CustomPushPreviewWidget, DetailedLayout> getCustomPresetsDetailedLayouts() {
        return customPresetsDetailedLayouts;
    }
}
