/*
 * A Vaadin widget that shows presets in a framed tab sheet. The sheet always has a home tab, and
 * it gains a custom home tab in the config push view when custom push previews exist or a
 * non-regular push request arrives. Closing a tab notifies the home layout's new-preset creation
 * and every detailed layout already created, then removes the tab. The widget saves open detailed
 * tabs to its metadata and reopens them in saved position order. build() must run before set,
 * load, get or onEvent, since they rely on homeLayout and tabSheet.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view.push.CustomPushPreviewWidget;
import net.dravevan.business.core.specific.operation.push.event.PushOperationRequestedEvent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.database.retention.PushJobRetentionFinishedEvent;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.component.HasWidgetMetadata;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.NotificationWindow;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public final class PresetsWidgetV2<T> extends AbstractWidget implements HasWidgetMetadata<PresetsWidgetMetadata>, EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 1245190410191782270L;

    private final String widgetName;
    private final LayoutsFactory<T> layoutsFactory;
    private final DravevanApi dravevanApi;
    private final EventListenersRegister eventListenersRegister;

    private AbstractHomeLayout<T> homeLayout;
    private AbstractCustomHomeLayout<T> customHomeLayout;

    private WidgetMetadataEntity<PresetsWidgetMetadata> widgetMetadata;
    private TabSheet tabSheet;

    public PresetsWidgetV2(@NonNull String widgetName, @NonNull Role role,
                           @NonNull LayoutsFactory<T> layoutsFactory,
                           @NonNull DravevanApi dravevanApi, @NonNull EventListenersRegister eventListenersRegister) {
        super(role);
        this.widgetName = widgetName;
        this.layoutsFactory = layoutsFactory;
        this.dravevanApi = dravevanApi;
        this.eventListenersRegister = eventListenersRegister;
    }

    @Override
    public void build() {
        // Removing all components lets build run again: the old tab sheet is dropped and the
        // layout fields are replaced.
        removeAllComponents();

        tabSheet = new TabSheet();
        // switching tabs closes all open windows except notifications
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
            UI.getCurrent().getWindows().stream()
                    .filter(window -> !(window instanceof NotificationWindow))
                    .forEach(Window::close);
        });
        homeLayout = layoutsFactory.createHomeLayout();
        homeLayout.setLayoutsFactory(layoutsFactory);
        homeLayout.setTabSheet(tabSheet);
        homeLayout.build();
        tabSheet.addTab(homeLayout, homeLayout.getTabName());
        tabSheet.addStyleName(ValoTheme.TABSHEET_FRAMED);
        tabSheet.setSizeFull();
        // The custom home tab is added only in the config push view when the push endpoint returns
        // at least one custom preset preview for the current user. Here it is added to the sheet
        // before it is built.
        if (isUsedInConfigPushView() && hasCustomPushJobs()) {
            customHomeLayout = layoutsFactory.createCustomHomeLayout();
            customHomeLayout.setTabSheet(tabSheet);
            customHomeLayout.setLayoutsFactory(layoutsFactory);
            tabSheet.addTab(customHomeLayout, customHomeLayout.getTabName());
            customHomeLayout.build();
        }
        add(tabSheet);

        // Setting a close handler replaces the default one that removes the tab, so
        // onTabSheetClose has to remove the tab itself.
        tabSheet.setCloseHandler((TabSheet.CloseHandler & Serializable) this::onTabSheetClose);

        withStyleName("presets-widget");
        withMargin(false);
        setSizeFull();
    }

    private void onTabSheetClose(TabSheet tabsheet, Component tabContent) {
        TabSheet.Tab tab = tabsheet.getTab(tabContent);

        // The new-preset creation hears about every closed tab, whatever it contains.
        this.homeLayout.getNewPresetCreation().onTabClosed(tab);

        // Only registers whose detailed layout already exists are asked. With false,
        // getDetailedLayout neither creates nor builds anything here.
        this.homeLayout.getPresetLayoutsMapping().values().stream()
                .filter(PresetLayoutsRegister::hasDetailedLayoutInitialized)
                .map(register -> register.getDetailedLayout(false))
                .forEach(detailedLayout -> detailedLayout.onTabClosed(tab));

        if(isUsedInConfigPushView() && customHomeLayout != null) {
            CustomPushPreviewWidget widgetToUpdate = null;

            // The widget whose detailed layout is the closed component is found with equals; null
            // layouts are skipped.
            for (CustomPushPreviewWidget widget : customHomeLayout.getCustomPresetsDetailedLayouts().keySet()) {

                AbstractDetailedLayout layout = customHomeLayout.getCustomPresetsDetailedLayouts().get(widget);

                if(Objects.nonNull(layout) && layout.equals(tabContent)){
                    //noinspection ReassignedVariable
                    widgetToUpdate = widget;
                    break;
                }
            }

            if(widgetToUpdate != null) {
                // The key stays but its layout becomes null, so the widget is still listed when
                // metadata is loaded.
                customHomeLayout.getCustomPresetsDetailedLayouts().put(widgetToUpdate, null);
            }
        }

        // Without this removal the closed tab would stay visible, because the default close
        // handler is replaced.
        tabsheet.removeComponent(tabContent);
    }

    private boolean hasCustomPushJobs() {
        // This needs a current DravevanUI with a user. It returns true when the user's custom push
        // preset preview list is not empty.
        return !dravevanApi.getPushEndpoint()
                .getCustomPushPresetPreviews(PushPresetPreviewListCommand.builder()
                                .principal(CommandExecutor.newInstance(DravevanUI.getCurrent().getDravevanUser().getAccount()))
                                .build(),
                        DravevanUI.getCurrent().getDravevanUser())
                .isEmpty();
    }

    private boolean isUsedInConfigPushView() {
        // The config push view is recognised only by this exact widget name.
        return Objects.equals(this.widgetName, "Config push widget");
    }

    @Override
    public String getWidgetName() {
        return widgetName;
    }

    @Override
    public Class<?> getWidgetClass() {
        return PresetsWidgetV2.class;
    }

    @Override
    public Class<PresetsWidgetMetadata> getMetadataValueClass() {
        return PresetsWidgetMetadata.class;
    }

    public void set(@NonNull Set<InitialPreview<T>> presetIdsAndNames) {
        // Each preview is handed to the home layout, so build must have run first.
        presetIdsAndNames.forEach(initialPreview -> this.homeLayout.addPreset(initialPreview));
    }

    @Override
    public WidgetMetadataEntity<PresetsWidgetMetadata> get() {
        // The metadata entity is set only by load, so load must come first. A missing value is
        // replaced by an empty PresetsWidgetMetadata before it is filled.
        if (this.widgetMetadata.getValue() == null) {
            this.widgetMetadata.setValue(new PresetsWidgetMetadata());
        }

        getWidgetMetadata(this.widgetMetadata.getValue());
        return this.widgetMetadata;
    }

    @Override
    public void load(WidgetMetadataEntity<PresetsWidgetMetadata> widgetMetadata) {
        this.widgetMetadata = widgetMetadata;
        loadWidgetMetadata(widgetMetadata.getValue());
    }

    void getWidgetMetadata(@NonNull PresetsWidgetMetadata widgetMetadata) {
        // The tab list is cleared and rebuilt, and only detailed-layout tabs are saved. Example:
        // with tabs home, custom home, A (selected), B, two entries result: A at position 2
        // focused, and B at position 3 not focused.
        widgetMetadata.getTabs().clear();

        for (Component tabComponent : this.tabSheet) {
            TabSheet.Tab tab = this.tabSheet.getTab(tabComponent);
            if (tab.getComponent() instanceof AbstractDetailedLayout) {
                AbstractDetailedLayout tabLayout = (AbstractDetailedLayout) tab.getComponent();

                PresetsWidgetMetadata.Tab metadataTab = new PresetsWidgetMetadata.Tab();
               metadataTab.setFocused(this.tabSheet.getSelectedTab() == tabComponent);
                metadataTab.setId(tabLayout.getPresetId());
                metadataTab.setTabName(tabLayout.getTabName());
                metadataTab.setPosition(this.tabSheet.getTabPosition(tab));
                widgetMetadata.getTabs().add(metadataTab);
            }
        }
    }


    /**
     * Tabs are reopened in ascending saved position, so entries stored as 3 then 2 open as 2 then
     * 3. An id is first looked up among regular presets in the home layout mapping. The raw cast
     * is needed because the mapping's value type is not PresetLayoutsRegister<T>.
     */
    @SuppressWarnings("unchecked")
    void loadWidgetMetadata(@NonNull PresetsWidgetMetadata widgetMetadata) {
        widgetMetadata.getTabs().stream()
                .sorted(Comparator.comparingInt(PresetsWidgetMetadata.Tab::getPosition))
                .forEach(tab -> {
                    Optional<PresetLayoutsRegister<T>> optionalPresetLayoutsRegister = Optional.ofNullable((PresetLayoutsRegister) homeLayout.getPresetLayoutsMapping().get(tab.getId()));
                    if (optionalPresetLayoutsRegister.isPresent()) {
                        PresetLayoutsRegister<T> presetLayoutsRegister = optionalPresetLayoutsRegister.get();
                        presetLayoutsRegister.getPreviewLayout().openPreset(tab.isFocused());
                        // The saved name goes through the preview's name-change listener, which
                        // forwards it only to a detailed layout that exists.
                        presetLayoutsRegister.getPreviewLayout().getTabNameChangeListener().onNameChange(tab.getTabName());
                    } else if (isUsedInConfigPushView() && customHomeLayout != null) {
                        Optional<CustomPushPreviewWidget> optionalCustomPushPreviewWidget = customHomeLayout.getCustomPresetsDetailedLayouts().keySet().stream()
                                .filter(key -> key.getProjectionDto().getId().equals(tab.getId())).findFirst();

                        if (optionalCustomPushPreviewWidget.isPresent()) {
                            // An existing custom widget whose projection id matches is shown.
                            // Otherwise the custom home layout adds a widget for the id found in
                            // the metadata.
                            optionalCustomPushPreviewWidget.get().showDetailed(tab.isFocused());
                        } else {
                            //noinspection unchecked
                            CustomPushPreviewWidget widget = customHomeLayout.addAdditionalTabsFoundInMetadata(tab.getId());
                            widget.showDetailed(tab.isFocused());
                        }
                    }
                });
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof PushOperationRequestedEvent) {
            // A non-regular push request creates the custom home tab only when none exists and
            // only in the config push view. The tab is built first and then inserted at index 1,
            // right after the home tab.
            if (!((PushOperationRequestedEvent) event).getPreset().isRegular() && Objects.isNull(customHomeLayout)) {
                if(isUsedInConfigPushView()) {
                    customHomeLayout = layoutsFactory.createCustomHomeLayout();
                    customHomeLayout.setTabSheet(tabSheet);
                    customHomeLayout.setLayoutsFactory(layoutsFactory);
                    customHomeLayout.build();
                    tabSheet.addTab(customHomeLayout, customHomeLayout.getTabName(), null, 1);
                }
            }
        } else if (event instanceof PushJobRetentionFinishedEvent) {
            // When retention leaves no push jobs, the tab, the listener and the field are dropped. The
            // next non-regular push request then creates a new custom home tab.
            if (((PushJobRetentionFinishedEvent) event).getRemainingPushJobCount() < 1) {
                if(isUsedInConfigPushView()) {
                    tabSheet.removeComponent(customHomeLayout);
                    eventListenersRegister.removeEventListener(customHomeLayout);
                    customHomeLayout = null;
                }
            }
        }
    }
}
