/*
 * Builds the sync-preset layouts for the generic preset screens, giving each one the same role,
 * API, documentation properties and event listener register. The creation, preview and home
 * layouts are added to the register as soon as they are built. The detailed layout receives the
 * register and adds or removes itself as its tab is entered or left. Both custom variants return
 * null.
 */
package net.dravevan._new.ui.view._import.nms;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.presets.AbstractCreationLayout;
import net.dravevan.ui.widget.presets.AbstractCustomHomeLayout;
import net.dravevan.ui.widget.presets.AbstractDetailedLayout;
import net.dravevan.ui.widget.presets.AbstractHomeLayout;
import net.dravevan.ui.widget.presets.AbstractPreviewLayout;
import net.dravevan.ui.widget.presets.InitialPreview;
import net.dravevan.ui.widget.presets.LayoutsFactory;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetPreviewDto;

@RequiredArgsConstructor
final class SyncPresetLayoutsFactory implements LayoutsFactory<SyncPresetPreviewDto> {

    @NonNull
    private final Role role;
    @NonNull
    private final DravevanApi dravevanApi;
    @NonNull
    private final DocumentationProperties documentationProperties;
    @NonNull
    private final EventListenersRegister eventListenersRegister;

    @Override
    public AbstractCreationLayout createCreationLayout() {
        SyncPresetCreationWidget sphc = new SyncPresetCreationWidget(this.role, this.dravevanApi, this.documentationProperties);
        this.eventListenersRegister.addEventListener(sphc);

        return sphc;
    }

    @Override
    public AbstractDetailedLayout createDetailedLayout(@NonNull Long presetId) {
        // Not registered here. Registration is deferred to onTabEntered, so the widget listens
        // only while its tab is shown.
        return new SyncPresetDetailedWidget(presetId, this.role, this.dravevanApi, this.documentationProperties, this.eventListenersRegister);
    }

    @Override
    public AbstractDetailedLayout createCustomDetailedLayout(@NonNull Long presetId) {
        // Returns null for custom layouts, so callers must handle the absence of a custom detailed
        // view.
        return null;
    }

    @Override
    public AbstractPreviewLayout createPreviewLayout(@NonNull InitialPreview<SyncPresetPreviewDto> initialPreview) {
        SyncPresetPreviewWidget syncPresetPreviewWidget = new SyncPresetPreviewWidget(initialPreview, this.role, this.dravevanApi);
        this.eventListenersRegister.addEventListener(syncPresetPreviewWidget);

        return syncPresetPreviewWidget;
    }

    @Override
    public AbstractHomeLayout<SyncPresetPreviewDto> createHomeLayout() {
        SyncHomeLayout syncHomeLayout = new SyncHomeLayout(this.role);
        this.eventListenersRegister.addEventListener(syncHomeLayout);

        return syncHomeLayout;
    }

    @Override
    public AbstractCustomHomeLayout<SyncPresetPreviewDto> createCustomHomeLayout() {
        return null;
    }
}
