/*
 * Builds the push-preset screens by passing the factory's shared collaborators into each widget's
 * constructor. The creation and detailed widgets are returned as they are. The preview, home and
 * custom home layouts are first added to the event listener register, which connects their event
 * handling to it. Every layout except the creation widget receives the role given at construction.
 */
package net.dravevan._new.ui.view.push;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.ui.view.push.provider.PushPresetEntityProviderFactory;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.UIProperties;
import net.dravevan.ui.widget.presets.AbstractCreationLayout;
import net.dravevan.ui.widget.presets.AbstractCustomHomeLayout;
import net.dravevan.ui.widget.presets.AbstractDetailedLayout;
import net.dravevan.ui.widget.presets.AbstractHomeLayout;
import net.dravevan.ui.widget.presets.AbstractPreviewLayout;
import net.dravevan.ui.widget.presets.InitialPreview;
import net.dravevan.ui.widget.presets.LayoutsFactory;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@RequiredArgsConstructor
final class PushPresetLayoutFactory implements LayoutsFactory<PushPresetPreviewProjectionDto> {

    @NonNull
    private final Role role;
    @NonNull
    private final DravevanApi dravevanApi;
    @NonNull
    private final DocumentationProperties documentationProperties;
    @NonNull
    private final EventListenersRegister eventListenersRegister;
    @NonNull
    private final PushPresetEntityProviderFactory pushPresetEntityProviderFactory;
    @NonNull
    private final UIProperties uiProperties;
    @NonNull
    private final IDeviceVariableCoreService deviceVariableCoreService;

    @Override
    public AbstractCreationLayout createCreationLayout() {
        // The creation widget gets only the API and the documentation properties. It receives no
        // role and is not registered for events.
        return new PushPresetCreationWidget(dravevanApi, documentationProperties);
    }

    @Override
    public AbstractDetailedLayout createDetailedLayout(@NonNull Long presetId) {
        // This standard detailed view is the only layout here that receives the device-variable
        // service. It is returned without being added to the event register.
        return new PushPresetDetailedWidget(
                presetId,
                role,
                dravevanApi,
                documentationProperties,
                eventListenersRegister,
                pushPresetEntityProviderFactory,
                deviceVariableCoreService);
    }

    @Override
    public AbstractDetailedLayout createCustomDetailedLayout(@NonNull Long presetId) {
        // Takes the same arguments as the standard detailed widget except the device-variable
        // service.
        return new CustomPushPresetDetailedWidget(
                presetId,
                role,
                dravevanApi,
                documentationProperties,
                eventListenersRegister,
                pushPresetEntityProviderFactory);
    }

    @Override
    public AbstractPreviewLayout createPreviewLayout(@NonNull InitialPreview<PushPresetPreviewProjectionDto> initialPreview) {
        PushPresetPreviewWidget previewWidget = new PushPresetPreviewWidget(
                initialPreview,
                role,
                dravevanApi,
                pushPresetEntityProviderFactory);

        // Registering here is what links the preview's onEvent to published events. The preview
        // uses those events to remove itself or re-fetch its data.
        eventListenersRegister.addEventListener(previewWidget);
        return previewWidget;
    }

    @Override
    public AbstractHomeLayout<PushPresetPreviewProjectionDto> createHomeLayout() {
        PushHomeLayout homeLayout = new PushHomeLayout(role);
        // Registered the same way as the preview, so the home layout also receives events from the
        // register.
        eventListenersRegister.addEventListener(homeLayout);
        return homeLayout;
    }

    @Override
    public AbstractCustomHomeLayout<PushPresetPreviewProjectionDto> createCustomHomeLayout() {
        // The custom home layout also takes the API and the UI properties, which the plain home
        // layout does not get.
        CustomPushHomeLayout customPushHomeLayout = new CustomPushHomeLayout(
                role,
                dravevanApi,
                uiProperties);
        eventListenersRegister.addEventListener(customPushHomeLayout);
        return customPushHomeLayout;
    }

}
