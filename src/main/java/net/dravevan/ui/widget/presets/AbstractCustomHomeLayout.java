/*
 * Base for a custom home layout that holds a tab sheet and a layouts factory, both handed in
 * through package-private setters, and keeps a map from each CustomPushPreviewWidget to its
 * detailed layout. Subclasses implement addAdditionalTabsFoundInMetadata for a preset id and
 * return the widget it produces.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.ui.TabSheet;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan._new.ui.view.push.CustomPushPreviewWidget;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractCustomHomeLayout<T> extends AbstractLayout implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = -6017059725596208667L;

    private LayoutsFactory<T> layoutsFactory;

    private TabSheet tabSheet;

    /**
     * The getter returns this map itself, not a copy, so entries added by callers are seen here.
     */
    private final Map<CustomPushPreviewWidget, AbstractDetailedLayout> customPresetsDetailedLayouts = new HashMap<>();

    protected String getTabName() {
        return "API jobs";
    }

    void setLayoutsFactory(@NonNull final LayoutsFactory<T> layoutsFactory) {
        this.layoutsFactory = layoutsFactory;
    }

    void setTabSheet(@NonNull final TabSheet tabSheet) {
        this.tabSheet = tabSheet;
    }

    public abstract CustomPushPreviewWidget addAdditionalTabsFoundInMetadata(@NonNull final Long presetId);

    public LayoutsFactory<T> getLayoutsFactory() {
        return layoutsFactory;
    }

    public TabSheet getTabSheet() {
        return tabSheet;
    }

    public Map<CustomPushPreviewWidget, AbstractDetailedLayout> getCustomPresetsDetailedLayouts() {
        return customPresetsDetailedLayouts;
    }

}
