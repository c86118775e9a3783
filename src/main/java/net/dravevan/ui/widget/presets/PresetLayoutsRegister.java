/*
 * Pairs one preset's preview layout, built in the constructor, with a detailed layout that is
 * created only when first asked for. The preview's open operation and tab-name listener call back
 * into this register. Opening a preset therefore creates the detailed layout on demand. A rename
 * reaches the detailed layout only if it already exists. Both layouts get the same remove
 * listener, and only the detailed one is given the tab sheet.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.ui.TabSheet;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;

final class PresetLayoutsRegister<T> {

    private final TabSheet tabSheet;
    private final LayoutsFactory<T> layoutsFactory;
    private final InitialPreview<T> initialPreview;
    private final RemoveListener removeListener;

    @Getter
    private final AbstractPreviewLayout previewLayout;
    private AbstractDetailedLayout detailedLayout;

    PresetLayoutsRegister(@NonNull TabSheet tabSheet, @NonNull LayoutsFactory<T> layoutsFactory,
                          @NonNull RemoveListener removeListener,
                          @NonNull InitialPreview<T> initialPreview) {
        this.tabSheet = tabSheet;
        this.layoutsFactory = layoutsFactory;
        this.removeListener = removeListener;
        this.initialPreview = initialPreview;

        this.previewLayout = buildPreviewLayout();
    }

    /**
     * The first call creates the detailed layout without building it. A call with withFullBuild
     * true builds it once and marks it fully built, so later calls skip the build. A call with
     * false returns the layout as it is, possibly unbuilt.
     */
    AbstractDetailedLayout getDetailedLayout(boolean withFullBuild) {
        if (!hasDetailedLayoutInitialized()) {
            detailedLayout = buildDetailedLayout();
        }

        if (withFullBuild && !detailedLayout.isFullyBuilt()) {
            detailedLayout.build();
            detailedLayout.makeFullyBuilt();
        }

        return detailedLayout;
    }

    boolean hasDetailedLayoutInitialized() {
        return Objects.nonNull(detailedLayout);
    }

    private AbstractPreviewLayout buildPreviewLayout() {
        AbstractPreviewLayout previewLayout = this.layoutsFactory.createPreviewLayout(this.initialPreview);
        previewLayout.setRemoveListener(this.removeListener);
        // The selectTab flag also serves as the full-build flag: opening with false creates the
        // detailed layout but leaves it unbuilt before open is called.
        previewLayout.setOpenPresetOp(selectTab -> getDetailedLayout(selectTab).open(selectTab));
        previewLayout.setTabNameChangeListener(tabName -> {
            // only propagate the name to an already existing detailed layout
            if (hasDetailedLayoutInitialized()) {
                getDetailedLayout(false).updateTabName(tabName);
            }
        });
        previewLayout.build();

        // The refresh runs only when fetch reports true.
        if (previewLayout.fetch()) {
            previewLayout.refresh();
        }

        return previewLayout;
    }

    private AbstractDetailedLayout buildDetailedLayout() {
        AbstractDetailedLayout detailedLayout = this.layoutsFactory.createDetailedLayout(initialPreview.getPresetId());
        detailedLayout.setRemoveListener(this.removeListener);
        detailedLayout.setTabSheet(this.tabSheet);
        return detailedLayout;
    }
}
