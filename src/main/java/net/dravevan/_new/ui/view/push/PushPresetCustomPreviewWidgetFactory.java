/*
 * Supplies rows for a lazily loaded list: each CustomPushPresetProjectionDto passed to build
 * becomes a new CustomPushPreviewWidget. Every widget receives the same role, tab sheet, layouts
 * factory and widget-to-layout map, all fixed in the constructor.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.ui.TabSheet;

import java.util.Map;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.CustomPushPresetProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan.ui.widget.lazy_rows.LazyRowCustom;
import net.dravevan.ui.widget.lazy_rows.LazyRowFactoryCustom;
import net.dravevan.ui.widget.presets.AbstractDetailedLayout;
import net.dravevan.ui.widget.presets.LayoutsFactory;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class PushPresetCustomPreviewWidgetFactory implements LazyRowFactoryCustom<CustomPushPresetProjectionDto> {

    @NonNull
    private final Role role;
    @NonNull
    private final TabSheet tabSheet;
    @NonNull
    private final LayoutsFactory<PushPresetPreviewProjectionDto> layoutsFactory;
    /**
     * The same map instance is handed to every widget this factory builds, so any entries the
     * widgets put there are shared across all rows.
     */
    @NonNull
    private final Map<CustomPushPreviewWidget, AbstractDetailedLayout> layoutsMapping;

    @Override
    public LazyRowCustom<CustomPushPresetProjectionDto> build(@NonNull CustomPushPresetProjectionDto projectionDto) {
        return new CustomPushPreviewWidget(
                this.role,
                projectionDto,
                this.tabSheet,
                this.layoutsFactory,
                this.layoutsMapping
        );
    }

    public PushPresetCustomPreviewWidgetFactory(final @NonNull Role role,
                                                final @NonNull TabSheet tabSheet,
                                                final @NonNull LayoutsFactory<PushPresetPreviewProjectionDto> layoutsFactory,
                                                final @NonNull Map<CustomPushPreviewWidget, AbstractDetailedLayout> layoutsMapping) {
        this.role = role;
        this.tabSheet = tabSheet;
        this.layoutsFactory = layoutsFactory;
        this.layoutsMapping = layoutsMapping;
    }
}
