/*
 * Builds a tab that lists the current user's custom (non-regular) push presets in a paginated row
 * widget and keeps it current through application events. build() wires three parts together: a
 * data provider over the push endpoint, a search field whose every change re-filters the rows, and
 * a preview widget factory that the row widget reads through a supplier. onEvent adds a row when a
 * push is requested, updates it when the push finishes, and after a retention run refreshes the
 * rows and may close the tab. build() must run before onEvent or addAdditionalTabsFoundInMetadata,
 * because both use the widget and factory that build() assigns.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.HasValue;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.CustomPushPresetProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan._new.ui.view.push.help.CustomPushHomeLayoutSearchHelpButton;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationRequestedEvent;
import net.dravevan.business.database.retention.PushJobRetentionFinishedEvent;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.UIProperties;
import net.dravevan.ui.widget.presets.AbstractCustomHomeLayout;
import net.dravevan.ui.widget.presets.CustomRowsWithPaginatorWidget;
import net.dravevan.data.AbstractDravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class CustomPushHomeLayout extends AbstractCustomHomeLayout<PushPresetPreviewProjectionDto> {

    private static final Logger log = LoggerFactory.getLogger(CustomPushHomeLayout.class);
    private static final long serialVersionUID = 4802956537377408120L;

    @NonNull
    private final Role role;
    @NonNull
    private final DravevanApi dravevanApi;
    @NonNull
    private final UIProperties uiProperties;

    /**
     * Null until build() runs; every event and search callback dereferences it.
     */
    private CustomRowsWithPaginatorWidget<CustomPushPresetProjectionDto, PushOperationFinishedEvent> customRowsWithPaginatorWidget;

    /**
     * Assigned in build() and read in two places: lazily by the row widget through a supplier, and
     * directly when metadata tabs are restored.
     */
    private PushPresetCustomPreviewWidgetFactory pushPresetCustomPreviewWidgetFactory;

    public CustomPushHomeLayout(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull UIProperties uiProperties) {
        this.role = role;
        this.dravevanApi = dravevanApi;
        this.uiProperties = uiProperties;
    }

    @Override
    public void build() {
        // Both methods query the same endpoint with regular(false). Each call rebuilds the
        // principal from whichever DravevanUI is current at that moment, so they must run on a UI
        // thread.
        CustomRowsWithPaginatorWidget.DataProvider<CustomPushPresetProjectionDto> dataProvider = new CustomRowsWithPaginatorWidget.DataProvider<CustomPushPresetProjectionDto>() {
            @Override
            public List<CustomPushPresetProjectionDto> get(@NonNull Pageable pageable, String filterText) {
                // The endpoint result is copied into a new ArrayList, which gives the widget a
                // list it owns.
                return new ArrayList<>(dravevanApi.getPushEndpoint().getCustomPushPresetPreviews(
                        PushPresetPreviewListCommand
                                .builder()
                                .regular(false)
                                .principal(CommandExecutor.newInstance(DravevanUI.getCurrent().getDravevanUser().getAccount()))
                                .pageable(pageable)
                                .searchText(filterText)
                                .build(), DravevanUI.getCurrent().getDravevanUser().copy()));
            }

            @Override
            public int size(String filterText) {
                // The count is taken by sending no pageable and measuring the returned list, so
                // each size call fetches the whole filtered result instead of one page.
                return dravevanApi.getPushEndpoint().getCustomPushPresetPreviews(
                        PushPresetPreviewListCommand
                                .builder()
                                .regular(false)
                                .principal(CommandExecutor.newInstance(DravevanUI.getCurrent().getDravevanUser().getAccount()))
                                .pageable(null)
                                .searchText(filterText)
                                .build(), DravevanUI.getCurrent().getDravevanUser().copy()).size();
            }
        };

        // The listener reads customRowsWithPaginatorWidget only when the value changes, which
        // happens after build() has assigned it below. The intersection cast makes the lambda
        // Serializable, so it can be serialized with the component.
        add(new MVerticalLayout()
                .withMargin(false)
                .withStyleName("padding-top", "margin-top")
                .withFullWidth()
                .add(new MCssLayout()
                        .withStyleName("u-position-relative")
                        .add(new MTextField()
                                .withIcon(VaadinIcons.SEARCH)
                                .withStyleName("inline-icon")
                                .withPlaceholder("Search...")
                                .withValueChangeListener(
                                        (HasValue.ValueChangeListener<String> & Serializable) event ->
                                                customRowsWithPaginatorWidget.filterRows(event.getValue())))
                        .add(new CustomPushHomeLayoutSearchHelpButton()))
        );

        // The factory shares the base layout's tab sheet, layouts factory and detailed-layouts
        // map, so widgets it builds attach to the same structures this layout manages.
        pushPresetCustomPreviewWidgetFactory = new PushPresetCustomPreviewWidgetFactory(
                role,
                getTabSheet(),
                getLayoutsFactory(),
                getCustomPresetsDetailedLayouts());

        // The supplier returns the field's current value at call time rather than capturing it
        // now.
        customRowsWithPaginatorWidget = new CustomRowsWithPaginatorWidget<>(
                role,
                dataProvider,
                () -> pushPresetCustomPreviewWidgetFactory,
                uiProperties);

        add(customRowsWithPaginatorWidget);
    }

    /**
     * For requested and finished pushes, the preview is fetched fresh by the event's preset id
     * before the row is touched. A NotFoundException is caught and skipped, so that row is left
     * unchanged. Other event types are ignored.
     */
    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof PushOperationRequestedEvent) {
            DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

            try {
                CustomPushPresetProjectionDto pushPresetPreview = dravevanApi.getPushEndpoint().getCustomPushPresetPreview(
                        GetPushPresetPreviewCommand
                                .builder()
                                .pushPresetId(((PushOperationRequestedEvent) event).getPreset().getId())
                                .principal(CommandExecutor.newInstance(dravevanUser.getAccount()))
                                .build(), dravevanUser.copy());

                // A requested push adds a new row, while a finished push below replaces an
                // existing one with the refetched preview.
                customRowsWithPaginatorWidget.addRow(pushPresetPreview);
            } catch (NotFoundException e) {
            }
        } else if (event instanceof PushOperationFinishedEvent) {
            DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

            try {
                CustomPushPresetProjectionDto pushPresetPreview = dravevanApi.getPushEndpoint().getCustomPushPresetPreview(
                        GetPushPresetPreviewCommand
                                .builder()
                                .pushPresetId(((PushOperationFinishedEvent) event).getPreset().getId())
                                .principal(CommandExecutor.newInstance(dravevanUser.getAccount()))
                                .build(), dravevanUser.copy());

                customRowsWithPaginatorWidget.updateRow(pushPresetPreview);
            } catch (NotFoundException e) {
            }
        } else if (event instanceof PushJobRetentionFinishedEvent) {
            // The rows are refreshed before the tab check, so the list reflects the retention run
            // even when the tab stays open.
            customRowsWithPaginatorWidget.refreshAfterRetentionJobFinished();

            maybeCloseThisTab(((PushJobRetentionFinishedEvent) event).getRemainingPushJobCount());
        }
    }

    /**
     * Closes the tab only when no push jobs remain: a count of 0 removes it, and a count of 3
     * keeps it. The Long is unboxed for the comparison.
     */
    private void maybeCloseThisTab(Long remainingPushJobCount) {
        if (remainingPushJobCount < 1) {
            // getTab returns null when this layout is not a tab of the sheet; the check below
            // makes that a no-op.
            TabSheet.Tab tab = getTabSheet().getTab(this);

            if (tab != null) {
                getTabSheet().removeTab(tab);
            }
        }
    }

    /**
     * Rebuilds a preview widget for a preset id and registers it in the detailed-layouts map with
     * a null value. If the preset is not found, it logs the error and returns null, so callers
     * must handle a null result.
     */
    @Override
    public CustomPushPreviewWidget addAdditionalTabsFoundInMetadata(@NonNull Long presetId) {
        DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

        try {
            CustomPushPresetProjectionDto pushPresetPreview = dravevanApi.getPushEndpoint().getCustomPushPresetPreview(
                    GetPushPresetPreviewCommand
                            .builder()
                            .pushPresetId(presetId)
                            .principal(CommandExecutor.newInstance(dravevanUser.getAccount()))
                            .build(), dravevanUser.copy());

            // The cast holds only if the factory builds a CustomPushPreviewWidget for a custom
            // preset projection.
            CustomPushPreviewWidget widget = (CustomPushPreviewWidget) pushPresetCustomPreviewWidgetFactory.build(pushPresetPreview);

            getCustomPresetsDetailedLayouts().put(widget, null);

            return widget;
        } catch (NotFoundException e) {
            log.error("CustomPushPresetPreview not found", e);
        }

        return null;
    }
}
