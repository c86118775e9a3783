/*
 * Shows a window with two tabs, Devices and Tags, each holding a multi-select grid of items the
 * user can add as targets of one push preset. Each grid's rows come from a paged query that is
 * limited to the user's account, filtered by the search field and given this preset's id as an
 * exclusion. Selecting rows enables that tab's Add button. Add sends a single command carrying the
 * selected ids and the target type, calls the optional listener, then reloads the grid. Each
 * grid's size() stores its latest count in a field, and refreshSecurity() compares that field with
 * a fresh count. Callers construct the window and then call show(), because the refresh methods do
 * nothing while the window is detached.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.ValueProvider;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.PushTargetType;
import net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag.AddPushTargetCommand;
import net.dravevan._new.application.tag.adapter.web.vaadin.dto.TagProjectionDto;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.DeviceProjectionDescriptor;
import net.dravevan.data.repository.device.ProjectDeviceCommand;
import net.dravevan.data.repository.tag.Exclusion;
import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.TagProjectionDescriptor;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Window with targets grids, from which the user can pick new push preset targets and select their target type
 */
@SuppressWarnings("Duplicates")
final class AddTargetsWindow extends FWindow {

    private static final long serialVersionUID = -2976006462821426995L;

    /**
     * Row counts last reported to the grids by size(); refreshSecurity() compares them with a
     * fresh count to decide whether a grid must be reset.
     */
    private int tagTargetsCount;
    private int deviceTargetsCount;

    /**
     * Transient, so the API is not serialized with the window; the user and preset id are kept.
     */
    private final transient DravevanApi dravevanApi;
    private final DravevanUser dravevanUser;
    private final Long pushPresetId;
    /**
     * Shared by getEntities() and count(), so the page and the total use the same fields and
     * searchable set; id and managed are fetched but not searched, and managed drives the
     * unmanaged row style.
     */
    private final DeviceProjectionDescriptor deviceProjectionDescriptor = DeviceProjectionDescriptor.builder()
            .id(FieldDescriptor.fetch())
            .description(FieldDescriptor.fetchAndSearch())
            .address(FieldDescriptor.fetchAndSearch())
            .vendor(FieldDescriptor.fetchAndSearch())
            .type(FieldDescriptor.fetchAndSearch())
            .model(FieldDescriptor.fetchAndSearch())
            .zoneNumber(FieldDescriptor.fetchAndSearch())
            .managed(FieldDescriptor.fetch())
            .build();
    /**
     * Shared by the tag grid's page query and count query; only id is fetched without being
     * searchable.
     */
    private final TagProjectionDescriptor tagProjectionDescriptor = TagProjectionDescriptor.builder()
            .id(FieldDescriptor.fetch())
            .name(FieldDescriptor.fetchAndSearch())
            .directlyTaggedDevicesCount(FieldDescriptor.fetchAndSearch())
            .byZoneTaggedDevicesCount(FieldDescriptor.fetchAndSearch())
            .build();

    /**
     * Optional callbacks fired after a successful add; when null, the add still happens and only
     * the notification is skipped.
     */
    private TagTargetAddedListener tagTargetAddedListener;
    private DeviceTargetAddedListener deviceTargetAddedListener;

    /**
     * Created in buildDeviceTargets() and buildTagTargets() during construction, so the public
     * methods can use them without null checks.
     */
    private GridWidget<DeviceProjection> deviceGrid;
    private GridWidget<TagProjectionDto> tagGrid;

    /**
     * Both tabs and their grids are built here eagerly; show() then loads their rows and clears
     * any selection.
     */
    AddTargetsWindow(@NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser, @NonNull Long pushPresetId) {
        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;
        this.pushPresetId = pushPresetId;

        withCaptionAsOneLine("Add Targets");

        setWidth("1400px");
        setHeight("600px");

        TabSheet tabSheet = new TabSheet();

        tabSheet.addTab(buildDeviceTargets(), "Devices");
        tabSheet.addTab(buildTagTargets(), "Tags");

        tabSheet.addStyleName("framed");
        tabSheet.addStyleName("full-height");

        tabSheet.setSizeFull();

        setContent(new MVerticalLayout().withFullHeight().add(tabSheet));
    }

    /**
     * Opens the window and enables user interaction
     */
    void show() {
        // The window is opened before the grids are refreshed, because refreshDeviceGrid() and
        // refreshTagGrid() skip their work while the window is not attached.
        UiUtils.showWindow(this, UI.getCurrent());

        focus();

        refreshDeviceGrid();
        refreshTagGrid();
    }

    /**
     * Refresh tag and device targets count
     * <p>
     * Should be called when user details (and possibly its security) change
     */
    void refreshSecurity() {

        // Counts are re-queried with each grid's current search text, so a changed search does not
        // by itself look like a change in access.
        int deviceTargetsCount = getDeviceTargetsCount(this.deviceGrid.getSearchField().getValue());
        int tagTargetsCount = getTagTargetsCount(this.tagGrid.getSearchField().getValue());

        // A grid is only reset when its count changed, which keeps the user's selection otherwise;
        // for example, with a stored count of 40 and a fresh count of 35, the field becomes 35 and
        // the selection is cleared before the rows reload.
        if (this.deviceTargetsCount != deviceTargetsCount) {
            this.deviceTargetsCount = deviceTargetsCount;

            this.deviceGrid.resetSelectionModel();
            this.deviceGrid.refreshRows();
        }

        if (this.tagTargetsCount != tagTargetsCount) {
            this.tagTargetsCount = tagTargetsCount;

            this.tagGrid.resetSelectionModel();
            this.tagGrid.refreshRows();
        }
    }

    /**
     * Rows are reloaded first and the selection is reset after, so rows that were just added and
     * are no longer returned cannot stay selected.
     */
    void refreshDeviceGrid() {
        if (this.isAttached()) {
            this.deviceGrid.refreshRows();
            this.deviceGrid.resetSelectionModel();
        }
    }

    void refreshTagGrid() {
        if (this.isAttached()) {
            this.tagGrid.refreshRows();
            this.tagGrid.resetSelectionModel();
        }
    }

    private Component buildDeviceTargets() {

        // getEntities() and size() must build the same command apart from pageable; if they
        // differed, the grid's paging would not match its total.
        this.deviceGrid = new GridWidget<>(new EntityProvider<DeviceProjection>() {
            @Override
            public List<DeviceProjection> getEntities(String searchText, @NonNull Pageable pageable) {
                return dravevanApi.getDeviceServiceV2().getDeviceProjectionUseCase()
                        .get(ProjectDeviceCommand.builder()
                                .projectionDescriptor(deviceProjectionDescriptor)
                                .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build())
                                .exclude(ProjectDeviceCommand.Exclude.builder()
                                        .pushPresetExclusion(Exclusion.single(pushPresetId))
                                        .build())
                                .search(searchText)
                                .pageable(pageable)
                                .build()
                        );
            }

            @Override
            public int size(String searchText) {
                // Besides returning the total, this overwrites deviceTargetsCount, which is the
                // value refreshSecurity() later compares against.
                deviceTargetsCount = getDeviceTargetsCount(searchText);
                return deviceTargetsCount;
            }
        });

        deviceGrid.addTitleXssSave("Devices", true, false);

        deviceGrid.withMultiSelectionModel();
        addDeviceColumns(deviceGrid);

        deviceGrid.addSearchField();
        deviceGrid.setHeightFull();


        // The button starts disabled, and the selection listener below enables it only while at
        // least one row is selected, so an add is never sent with an empty id set.
        MButton addBtn = new MButton("Add")
                .withWidth("80px")
                .withListener((Button.ClickListener & java.io.Serializable) event -> addDeviceToTargets());
        addBtn.setEnabled(false);

        deviceGrid.withSelectionListener((SelectionListener & java.io.Serializable) selectionEvent -> addBtn.setEnabled(!selectionEvent.getAllSelectedItems().isEmpty()));

        return new MVerticalLayout()
                .withFullHeight()
                .add(deviceGrid, 1.0f)
                .add(new MHorizontalLayout().withUndefinedWidth()
                        .add(
                                new MButton("Cancel")
                                        .withWidth("80px")
                                        .withListener((Button.ClickListener & java.io.Serializable) event -> close())
                        )
                        .add(addBtn), Alignment.MIDDLE_RIGHT);
    }

    /**
     * Selected ids are collected into a Set, so each device is sent once, in one command together
     * with a copy of the user.
     */
    private void addDeviceToTargets() {
        try {
            this.dravevanApi.getPushEndpoint()
                    .addPushTarget(AddPushTargetCommand.builder()
                            .pushPresetId(this.pushPresetId)
                            .targetType(PushTargetType.DEVICE)
                            .targetIds(this.deviceGrid.getSelectedEntities().stream()
                                    .map(DeviceProjection::getId)
                                    .collect(Collectors.toSet()))
                            .build(), this.dravevanUser.copy());

            // The listener runs before the grid refresh and only after addPushTarget returns
            // without throwing.
            if (deviceTargetAddedListener != null) {
                this.deviceTargetAddedListener.onAdded();
            }
            this.refreshDeviceGrid();

        } catch (NotFoundException e) {

            UiUtils.showSanitizedNotification(
                    "Push targets",
                    new DivElement()
                            .withContent(TextElement.of("Failed to add push preset device targets."))
                            .withContent(new LineBreakElement())
                            .withContent(TextElement.of("Push preset not found. Refresh the page, please.")),
                    Notification.Type.WARNING_MESSAGE);

        }

    }

    /**
     * Same restriction, exclusion and search as getEntities() but without pageable, so it returns
     * the total for the whole filtered set rather than one page.
     */
    private int getDeviceTargetsCount(String searchText) {
        return this.dravevanApi.getDeviceServiceV2().getDeviceProjectionUseCase()
                .count(ProjectDeviceCommand.builder()
                        .projectionDescriptor(deviceProjectionDescriptor)
                        .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                .accountId(dravevanUser.getAccount().getId())
                                .build())
                        .exclude(ProjectDeviceCommand.Exclude.builder()
                                .pushPresetExclusion(Exclusion.single(pushPresetId))
                                .build())
                        .search(searchText)
                        .build()
                );
    }

    private Component buildTagTargets() {

        // Tags are loaded through getTagEndpoint() instead of the device service, but the query is
        // built the same way: account restriction, preset exclusion, search and page.
        this.tagGrid = new GridWidget<>(new EntityProvider<TagProjectionDto>() {
            @Override
            public List<TagProjectionDto> getEntities(String searchText, @NonNull Pageable pageable) {
                return dravevanApi.getTagEndpoint()
                        .get(ProjectTagCommand.builder()
                                .projectionDescriptor(tagProjectionDescriptor)
                                .accessRestriction(ProjectTagCommand.AccessRestriction.builder()
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build())
                                .exclude(ProjectTagCommand.Exclude.builder()
                                        .pushPresetExclusion(Exclusion.single(pushPresetId))
                                        .build())
                                .search(searchText)
                                .pageable(pageable)
                                .build());
            }

            @Override
            public int size(String searchText) {
                // Stores the total in tagTargetsCount for refreshSecurity() to compare.
                tagTargetsCount = getTagTargetsCount(searchText);
                return tagTargetsCount;
            }
        });

        tagGrid.addTitleXssSave("Tag", true, false);

        tagGrid.withMultiSelectionModel();
        addTagColumns(tagGrid);

        tagGrid.addSearchField();
        tagGrid.setHeightFull();

        // Disabled until the selection listener sees a non-empty selection.
        MButton addBtn = new MButton("Add")
                .withWidth("80px")
                .withListener((Button.ClickListener & java.io.Serializable) event -> addTagToTargets());
        addBtn.setEnabled(false);

        tagGrid.withSelectionListener((SelectionListener & java.io.Serializable) selectionEvent -> addBtn.setEnabled(!selectionEvent.getAllSelectedItems().isEmpty()));

        return new MVerticalLayout()
                .withFullHeight()
                .add(tagGrid, 1.0f)
                .add(new MHorizontalLayout().withUndefinedWidth()
                        .add(
                                new MButton("Cancel")
                                        .withWidth("80px")
                                        .withListener((Button.ClickListener & java.io.Serializable) (event) -> close())
                        )
                        .add(addBtn), Alignment.MIDDLE_RIGHT);
    }

    /**
     * Mirrors addDeviceToTargets() with PushTargetType.TAG: one command for the set of selected
     * tag ids, then the listener, then a grid reload.
     */
    private void addTagToTargets() {
        try {

            this.dravevanApi.getPushEndpoint()
                    .addPushTarget(AddPushTargetCommand.builder()
                            .pushPresetId(this.pushPresetId)
                            .targetType(PushTargetType.TAG)
                            .targetIds(this.tagGrid.getSelectedEntities().stream()
                                    .map(TagProjectionDto::getId)
                                    .collect(Collectors.toSet()))
                            .build(), this.dravevanUser.copy());

            if (tagTargetAddedListener != null) {
                this.tagTargetAddedListener.onAdded();
            }
            this.refreshTagGrid();

        } catch (NotFoundException e) {

            UiUtils.showSanitizedNotification(
                    "Push targets",
                    new DivElement()
                            .withContent(TextElement.of("Failed to add push preset tag targets."))
                            .withContent(new LineBreakElement())
                            .withContent(TextElement.of("Push preset not found. Refresh the page, please.")),
                    Notification.Type.WARNING_MESSAGE);

        }
    }

    /**
     * Must match the filter in the tag grid's getEntities(), with no pageable, so the count covers
     * all matching tags.
     */
    private int getTagTargetsCount(String searchText) {
        return this.dravevanApi.getTagEndpoint()
                .count(ProjectTagCommand.builder()
                        .projectionDescriptor(tagProjectionDescriptor)
                        .accessRestriction(ProjectTagCommand.AccessRestriction.builder()
                                .accountId(dravevanUser.getAccount().getId())
                                .build())
                        .exclude(ProjectTagCommand.Exclude.builder()
                                .pushPresetExclusion(Exclusion.single(pushPresetId))
                                .build())
                        .search(searchText)
                        .build());
    }


    /**
     * Every column gets the same style generator, so the whole row looks unmanaged.
     * Boolean.TRUE.equals treats both false and null as unmanaged, so a device with managed ==
     * null also gets "grid-row-unmanaged".
     */
    private void addDeviceColumns(GridWidget<DeviceProjection> gridWidget) {

        gridWidget.getGrid()
                .addColumn((ValueProvider<DeviceProjection, String> & Serializable) DeviceProjection::getAddress)
                .setId("address")
                .setCaption("Address")
                .setStyleGenerator((StyleGenerator<DeviceProjection> & Serializable) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        gridWidget.getGrid()
                .addColumn((ValueProvider<DeviceProjection, String> & Serializable) DeviceProjection::getDescription)
                .setId("description")
                .setCaption("Description")
                .setStyleGenerator((StyleGenerator<DeviceProjection> & Serializable) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged")
                .setMaximumWidth(300.0);

        gridWidget.getGrid()
                .addColumn((ValueProvider<DeviceProjection, Object> & Serializable) DeviceProjection::getVendor)
                .setId("vendor")
                .setCaption("Vendor")
                .setStyleGenerator((StyleGenerator<DeviceProjection> & Serializable) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        gridWidget.getGrid()
                .addColumn((ValueProvider<DeviceProjection, Object> & Serializable) DeviceProjection::getType)
                .setId("type")
                .setCaption("Type")
                .setStyleGenerator((StyleGenerator<DeviceProjection> & Serializable) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        gridWidget.getGrid()
                .addColumn((ValueProvider<DeviceProjection, String> & Serializable) DeviceProjection::getModel)
                .setId("model")
                .setCaption("Model")
                .setStyleGenerator((StyleGenerator<DeviceProjection> & Serializable) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        gridWidget.getGrid()
                .addColumn((ValueProvider<DeviceProjection, String> & Serializable) DeviceProjection::getZoneNumber)
                .setId("zoneNumber")
                .setCaption("Zone ID")
                .setStyleGenerator((StyleGenerator<DeviceProjection> & Serializable) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");
    }

    /**
     * Three read-only columns: name and the two tagged-device counts fetched through
     * tagProjectionDescriptor.
     */
    private void addTagColumns(GridWidget<TagProjectionDto> gridWidget) {

        gridWidget.getGrid()
                .addColumn(TagProjectionDto::getName)
                .setId("name")
                .setCaption("Name");

        gridWidget.getGrid()
                .addColumn(TagProjectionDto::getDirectlyTaggedDevicesCount)
                .setId("directlyTaggedDevicesCount")
                .setCaption("Devices tagged directly");

        gridWidget.getGrid()
                .addColumn(TagProjectionDto::getByZoneTaggedDevicesCount)
                .setId("byZoneTaggedDevicesCount")
                .setCaption("Devices tagged by Zones");
    }


    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setTagTargetAddedListener(final TagTargetAddedListener tagTargetAddedListener) {
        this.tagTargetAddedListener = tagTargetAddedListener;
    }

    public void setDeviceTargetAddedListener(final DeviceTargetAddedListener deviceTargetAddedListener) {
        this.deviceTargetAddedListener = deviceTargetAddedListener;
    }

    /**
     * Extends Serializable so an instance can sit in this window's non-transient listener fields.
     */
    @FunctionalInterface
    public interface TagTargetAddedListener extends java.io.Serializable {
        void onAdded();
    }

    /**
     * Extends Serializable for the same reason as the tag listener.
     */
    @FunctionalInterface
    public interface DeviceTargetAddedListener extends java.io.Serializable {
        void onAdded();
    }

}
