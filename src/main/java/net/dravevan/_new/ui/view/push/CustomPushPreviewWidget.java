/*
 * Shows one custom push job as a summary card and opens its detailed view in a shared tab sheet on
 * demand. The constructor registers the widget in a shared map with no layout yet, then builds the
 * labels and fills them from the held projection. `update` copies the live state, output-group
 * count and failed count into that projection, redraws, and forwards the new data to the detailed
 * layout if one exists. `showDetailed` creates the detailed layout once through the factory,
 * caches it in the map under this widget, and adds or reselects its closable tab.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.CustomPushPresetProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.Refreshable;
import net.dravevan.ui.widget.lazy_rows.LazyRowCustom;
import net.dravevan.ui.widget.lazy_rows.RowRemovedCallbackCustom;
import net.dravevan.ui.widget.presets.AbstractDetailedLayout;
import net.dravevan.ui.widget.presets.LayoutsFactory;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class CustomPushPreviewWidget extends AbstractWidget implements LazyRowCustom<CustomPushPresetProjectionDto>, EventListener<AbstractDravevanEvent>, Refreshable {
    
    private static final long serialVersionUID = 4140956562884194626L;
    
    
    // Holds the data shown. `update` mutates it in place, `refresh` reads it, and its id is passed
    // to the factory when the detailed layout is created.
    @Getter
    private final CustomPushPresetProjectionDto projectionDto;
    
    // Shared tab sheet that receives the detailed tab; the detailed layout is also handed this
    // sheet before it is built.
    private final TabSheet tabSheet;
    
    private final LayoutsFactory<PushPresetPreviewProjectionDto> layoutsFactory;
    
    @NonNull
    private final Map<CustomPushPreviewWidget, AbstractDetailedLayout> layoutsMapping;
    
    // Assigned only inside `build`, so `refresh` must not run before `build` or it dereferences
    // null labels.
    private MLabel jobUuid;
    private MLabel startedOn;
    private MCssLayout jobStatus;
    private MLabel devices;
    private MLabel commands;
    private MLabel outputGroups;
    private MCssLayout failedOn;
    private MLabel usedEnabledMode;
    private MLabel usedConfiguredMode;
    private MLabel usedAdvancedSettings;
    
    
    public CustomPushPreviewWidget(@NonNull Role role, @NonNull CustomPushPresetProjectionDto projectionDto, @NonNull TabSheet tabSheet, @NonNull LayoutsFactory<PushPresetPreviewProjectionDto> layoutsFactory, @NonNull Map<CustomPushPreviewWidget, AbstractDetailedLayout> layoutsMapping) {
        
        super(role);
        
        this.projectionDto = projectionDto;
        this.tabSheet = tabSheet;
        this.layoutsFactory = layoutsFactory;
        
        this.layoutsMapping = layoutsMapping;
        // Puts an entry with a null layout; `showDetailed` treats null as "not created yet" and
        // `update` as "nothing to forward".
        this.layoutsMapping.put(this, null);
        
        // Runs last because `build` calls `refresh`, which reads `projectionDto` and must see it
        // already set.
        build();
    }
    
    
    @Override
    public void build() {
        
        // Builds four rows: job identity and status, device and command counts beside output-group
        // and failed counts, the three mode flags, and a centred button. The button calls
        // `showDetailed(true)`, so the tab is also selected.
        this.add(
                new MCssLayout()
                        .withFullWidth()
                        .withResponsive(true)
                        .add(new MCssLayout()
                                .add(jobUuid = new MLabel())
                                .add(startedOn = new MLabel())
                                .add(jobStatus = new MCssLayout())
                        )
                        .add(new MCssLayout()
                                .add(new MCssLayout()
                                        .add(devices = new MLabel())
                                        .add(commands = new MLabel())
                                )
                                .add(new MCssLayout()
                                        .add(outputGroups = new MLabel())
                                        .add(failedOn = new MCssLayout())
                                )
                        )
                        .add(new MCssLayout()
                                .add(usedEnabledMode = new MLabel())
                                .add(usedConfiguredMode = new MLabel())
                                .add(usedAdvancedSettings = new MLabel())
                        )
                        .add(new MCssLayout()
                                .add(new MButton("More Info")
                                        .withListener(event -> this.showDetailed(true))
                                )
                                .withStyleName("text-center")
                        )
        );
        
        this.withStyleName("custom-push-preview-widget")
                .withResponsive(true)
                .withMargin(false)
                .withFullWidth();
        
        // Fills the labels assigned above; it must follow those assignments.
        this.refresh();
    }
    
    @Override
    public void update(@NonNull CustomPushPresetProjectionDto entity) {
        
        // Only these three fields are refreshed. UUID, start time, device and command counts and
        // mode flags keep their values from construction.
        projectionDto.setPushState(entity.getPushState());
        projectionDto.setOutputGroupCount(entity.getOutputGroupCount());
        projectionDto.setFailedDeviceCount(entity.getFailedDeviceCount());
        
        refresh();
        
        // Any layout stored for this widget must be a CustomPushPresetDetailedWidget, or this cast
        // throws ClassCastException.
        final CustomPushPresetDetailedWidget detailedLayout = (CustomPushPresetDetailedWidget) layoutsMapping.get(this);
        
        // Null until "More Info" has been used, in which case only the summary is redrawn.
        if (detailedLayout != null) {
            detailedLayout.update(entity);
        }
    }
    
    @Override
    public void destroy() {
        /*STUB*/
    }
    
    @Override
    public void setRowRemovedCallback(@NonNull RowRemovedCallbackCustom<CustomPushPresetProjectionDto> rowRemovedCallback) {
    }
    
    
    @Override
    public void onEvent(AbstractDravevanEvent event) {
        /*STUB*/
    }
    
    @Override
    public void refresh() {
        
        BooleanConverter booleanConverter = new BooleanConverter();
        
        this.jobUuid.setValue("Job UUID: " + this.projectionDto.getUuid());
        
        // The last push time is in epoch seconds and is formatted with the UI's timezone offset; a
        // null time shows "NEVER".
        String startedOnValue = (this.projectionDto.getLastPushTime() != null)
                ? TimeUtils.epochSecondsToDateTimeString(this.projectionDto.getLastPushTime(), AbstractUI.getTimezoneOffset(), "yyyy-MM-dd HH:mm:ss")
                : "NEVER";
        this.startedOn.setValue("Started on: " + startedOnValue);
        
        // `jobStatus` and `failedOn` are containers. The resolve methods empty them before
        // returning the new child, so repeated refreshes replace the content rather than stacking
        // it.
        this.jobStatus.add(resolveJobStatus());
        this.devices.setValue("Devices: " + this.projectionDto.getDeviceCount());
        this.commands.setValue("Commands: " + this.projectionDto.getCommandCount());
        // While the job is RUNNING the count is shown as "-". `Objects.equals` tolerates a null
        // state here.
        this.outputGroups.setValue("Output groups: " +
                (Objects.equals(this.projectionDto.getPushState(), PushOperationState.RUNNING)
                        ? "-"
                        : this.projectionDto.getOutputGroupCount()));
        this.failedOn.add(resolveFailedOn());
        // The Boolean flags are rendered through BooleanConverter with a null locale.
        this.usedEnabledMode.setValue("Used \"enable\" (privileged exec) mode: " + booleanConverter.convertToPresentation(this.projectionDto.getEnableModeUsed(), null));
        this.usedConfiguredMode.setValue("Used \"configure\" (configuration) mode: " + booleanConverter.convertToPresentation(this.projectionDto.getConfigureModeUsed(), null));
        this.usedAdvancedSettings.setValue("Used Advanced Settings or overrides: " + booleanConverter.convertToPresentation(this.projectionDto.getAdvancedSettingsOverrides(), null));
    }
    
    // Empties `jobStatus` as a side effect. RUNNING shows the state name styled "success-status";
    // every other state shows the fixed text FINISHED. `getPushState().equals` requires a non-null
    // state, or it throws NullPointerException.
    private Component resolveJobStatus() {
        
        this.jobStatus.removeAllComponents();
        
        if (this.projectionDto.getPushState().equals(PushOperationState.RUNNING)) {
            return new MCssLayout()
                    .add(new Span("Job status: "))
                    .add(new Span(this.projectionDto.getPushState().toString())
                            .withStyleName("success-status")
                            .withStyleName("white-space-left")
                    );
        } else {
            return new Span("Job status: FINISHED");
        }
    }
    
    // Empties `failedOn` as a side effect. RUNNING shows "-". Otherwise a count above zero is
    // shown styled "error-status"; for example 3 gives "Failed on: " plus a red-styled 3, while 0
    // gives plain "Failed on: 0". The failed count must be non-null outside RUNNING.
    private Component resolveFailedOn() {
        
        this.failedOn.removeAllComponents();
        
        if (Objects.equals(this.projectionDto.getPushState(), PushOperationState.RUNNING)) {
            return new Span("Failed on: -");
        }
        
        if (this.projectionDto.getFailedDeviceCount() > 0) {
            return new MCssLayout()
                    .add(new Span("Failed on: "))
                    .add(new Span(this.projectionDto.getFailedDeviceCount().toString())
                            .withStyleName("error-status")
                            .withStyleName("white-space-left")
                    );
        }
        
        return new Span("Failed on: " + this.projectionDto.getFailedDeviceCount().toString());
    }
    
    // Creates the detailed layout only on the first call. Later calls reuse the cached layout and
    // only make sure its tab is present.
    public void showDetailed(boolean setSelected) {
        
        AbstractDetailedLayout detailedLayout = layoutsMapping.get(this);
        
        // A new layout is given the tab sheet, built, fetched, and then cached, so later calls and
        // `update` find it in the map.
        if (Objects.isNull(detailedLayout)) {
            
            // create
            detailedLayout = layoutsFactory.createCustomDetailedLayout(this.projectionDto.getId());
            
            // set tabSheet
            detailedLayout.setTabSheet(this.tabSheet);
            
            // build
            detailedLayout.build();
            
            // fetch
            detailedLayout.fetch();
            
            // put to mapping
            layoutsMapping.put(this, detailedLayout);
        }
        
        // `getTab` returns null when the layout is not in the sheet, for example after the user
        // closed the closable tab. The cached layout is then added again under its tab name.
        TabSheet.Tab tab = tabSheet.getTab(detailedLayout);
        
        if (Objects.isNull(tab)) {
            tab = tabSheet.addTab(detailedLayout, detailedLayout.getTabName());
            tab.setClosable(true);
        }
        
        // select the tab if requested
        if (setSelected) {
            // With false, the tab is added if needed but the current selection is left unchanged.
            tabSheet.setSelectedTab(tab);
        }
    }
}
