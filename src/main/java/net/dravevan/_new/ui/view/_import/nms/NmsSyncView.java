/*
 * A Vaadin view at menu/import/nms_sync that lists the stored sync presets in a PresetsWidgetV2.
 * Each time the view is entered, the whole layout is rebuilt. Previews are fetched for the current
 * user, wrapped as InitialPreview items keyed by preset id, and then the widget's saved metadata
 * is loaded. On detach that metadata is saved again. Layouts for individual presets come from a
 * SyncPresetLayoutsFactory built with the role, API, documentation properties and listener
 * register.
 */
package net.dravevan._new.ui.view._import.nms;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.DocumentationProperties;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.component.WidgetMetadataAdapter;
import net.dravevan.ui.widget.presets.InitialPreview;
import net.dravevan.ui.widget.presets.PresetsWidgetV2;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetPreviewDto;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetCommand;

@Slf4j
@SpringView(name = NmsSyncView.VIEW)
public class NmsSyncView extends AbstractApplicationView {

    private static final long serialVersionUID = 3076437588828265268L;

    public static final String VIEW = "menu/import/nms_sync";

    /**
     * The transient fields are skipped when the view is serialized; dravevanApi is not transient.
     */
    @NonNull
    private final transient DocumentationProperties documentationProperties;

    @NonNull
    private final transient WidgetMetadataAdapter widgetMetadataAdapter;

    @NonNull
    private final DravevanApi dravevanApi;

    /**
     * A new widget replaces this one on every buildUi. detach saves the latest widget's metadata,
     * so buildUi must have run before detach.
     */
    private PresetsWidgetV2<SyncPresetPreviewDto> presetsWidgetV2;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        // Rebuilding on every entry means presets are fetched fresh on each visit, not once at
        // construction.
        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {
        // Clears the previous widget so that repeated entries do not stack copies.
        removeAllComponents();

        SyncPresetLayoutsFactory layoutsFactory = new SyncPresetLayoutsFactory(
                getRole(),
                getDravevanApi(),
                documentationProperties,
                getEventListenersRegister()
        );

        // An empty command builder sets no filter options; the user is passed as a copy.
        Set<SyncPresetPreviewDto> syncPresetPreviews = dravevanApi.getSyncEndpoint().getSyncPresetPreviews(
                SyncPresetPreviewsGetCommand.builder().build(),
                DravevanUI.getCurrent().getDravevanUser().copy()
        );

        presetsWidgetV2 = new PresetsWidgetV2<>(
                "Sync presets widget",
                getRole(),
                layoutsFactory,
                dravevanApi,
                getEventListenersRegister()
        );
        // The widget is built before its items are set and before its metadata is loaded.
        presetsWidgetV2.build();
        // The LinkedHashSet keeps previews in the order the endpoint's set iterates them.
        presetsWidgetV2.set(syncPresetPreviews.stream()
                .map(syncPresetPreviewDto -> new InitialPreview<>(syncPresetPreviewDto, syncPresetPreviewDto.getId()))
                .collect(Collectors.toCollection(LinkedHashSet::new))
        );

        add(presetsWidgetV2);

        setSizeFull();
        withMargin(new MarginInfo(true, false));

        widgetMetadataAdapter.loadMetadata(presetsWidgetV2);
    }

    @Override
    public void detach() {
        super.detach();
        // Saves the metadata that buildUi loaded, for the widget last created.
        widgetMetadataAdapter.saveMetadata(presetsWidgetV2);
    }

    public NmsSyncView(@NonNull final DocumentationProperties documentationProperties,
                       @NonNull final WidgetMetadataAdapter widgetMetadataAdapter,
                       @NonNull final DravevanApi dravevanApi) {
        this.documentationProperties = documentationProperties;
        this.widgetMetadataAdapter = widgetMetadataAdapter;
        this.dravevanApi = dravevanApi;
    }

}
