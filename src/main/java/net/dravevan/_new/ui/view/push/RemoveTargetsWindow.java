/*
 * Shows, in two tabs, the devices and the tags that are targets of one push preset, and lets the
 * user multi-select and remove them. Each tab is a GridWidget fed by an EntityProvider. The
 * provider queries the API with the same two filters each time: the current account and a
 * reduction to this preset. A count query uses the same command minus paging, and its result is
 * cached in a field that refreshSecurity later compares against. A removal sends a
 * RemovePushTargetCommand, calls the optional listener, clears the selection and reloads the grid.
 * A NotFoundException is turned into a warning notification.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.ValueProvider;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.PushTargetType;
import net.dravevan._new.application.push.use_case.preset_push_target_delete.RemovePushTargetCommand;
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
import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.Reduction;
import net.dravevan.data.repository.tag.TagProjectionDescriptor;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class RemoveTargetsWindow extends FWindow {

    private static final long serialVersionUID = -232366622178680425L;

    /**
     * Marked transient, so the API handle is left out when the window is serialized; the user,
     * preset id and grids are not.
     */
    private final transient DravevanApi dravevanApi;
    private final DravevanUser dravevanUser;
    /**
     * Goes into every list query, every count query and every removal command, so the window only
     * ever sees and edits this one preset's targets.
     */
    private final Long pushPresetId;

    /**
     * Last count the device grid received through size(). refreshSecurity compares a fresh count
     * against it to decide whether the grid must be reset.
     */
    private int deviceTargetsCount;
    /**
     * Same role as deviceTargetsCount, for the tag grid.
     */
    private int tagTargetsCount;

    /**
     * Only id is fetch-only; every shown column is also searchable. The same descriptor is used by
     * the list query and the count query, so the search text filters both identically and the
     * count matches the rows that can be paged.
     */
    private final DeviceProjectionDescriptor deviceProjectionDescriptor =
            DeviceProjectionDescriptor.builder().id(FieldDescriptor.fetch()).description(FieldDescriptor.fetchAndSearch())
                    .address(FieldDescriptor.fetchAndSearch()).vendor(FieldDescriptor.fetchAndSearch()).type(FieldDescriptor.fetchAndSearch())
                    .model(FieldDescriptor.fetchAndSearch()).zoneNumber(FieldDescriptor.fetchAndSearch()).build();
    /**
     * Tag counterpart of the device descriptor, shared by the tag list and count queries for the
     * same reason.
     */
    private final TagProjectionDescriptor tagProjectionDescriptor =
            TagProjectionDescriptor.builder().id(FieldDescriptor.fetch()).name(FieldDescriptor.fetchAndSearch())
                    .directlyTaggedDevicesCount(FieldDescriptor.fetchAndSearch()).byZoneTaggedDevicesCount(FieldDescriptor.fetchAndSearch()).build();

    /**
     * Optional callbacks, null until a setter is called. Each removal checks for null before
     * calling them.
     */
    private TagTargetRemovedListener tagTargetRemovedListener;
    private DeviceTargetRemovedListener deviceTargetRemovedListener;

    /**
     * Assigned inside buildDeviceTargets and buildTagTargets during construction, so they are
     * non-null once the constructor returns.
     */
    private GridWidget<DeviceProjection> deviceGrid;
    private GridWidget<TagProjectionDto> tagGrid;

    RemoveTargetsWindow(@NonNull final DravevanApi dravevanApi, @NonNull final DravevanUser dravevanUser, @NonNull final Long pushPresetId) {

        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;
        this.pushPresetId = pushPresetId;

        withCaptionAsOneLine("Remove Targets");
        setWidth("1400px");
        setHeight("600px");

        final TabSheet tabs = new TabSheet();
        // Building the tabs here assigns deviceGrid and tagGrid. The Devices tab is added first,
        // so it is the one open initially.
        tabs.addTab(buildDeviceTargets(), "Devices");
        tabs.addTab(buildTagTargets(), "Tags");
        tabs.addStyleName("framed");
        tabs.addStyleName("full-height");
        tabs.setSizeFull();

        setContent(new MVerticalLayout().withFullHeight().add(tabs));
    }

    /**
     * Attaches the window first and only then refreshes. Both refresh methods do nothing while the
     * window is not attached, so reversing the order would leave the grids unloaded.
     */
    void show() {
        UiUtils.showWindow(this, UI.getCurrent());
        focus();
        refreshDeviceGrid();
        refreshTagGrid();
    }

    /**
     * Recounts both target lists with each grid's current search text and compares against the
     * cached counts. Example: the device grid last saw 12 rows; a new count of 10 stores 10,
     * clears the selection and reloads the rows. A count still at 12 leaves that grid and its
     * selection alone. Both count queries run on every call, even when nothing has changed.
     */
    public void refreshSecurity() {
        final int deviceCount = getDeviceTargetsCount(deviceGrid.getSearchField().getValue());
        final int tagCount = getTagTargetsCount(tagGrid.getSearchField().getValue());
        if (deviceTargetsCount != deviceCount) {
            deviceTargetsCount = deviceCount;
            deviceGrid.resetSelectionModel();
            deviceGrid.refreshRows();
        }
        if (tagTargetsCount != tagCount) {
            tagTargetsCount = tagCount;
            tagGrid.resetSelectionModel();
            tagGrid.refreshRows();
        }
    }

    void refreshDeviceGrid() {
        // Skips the reload while the window is detached; show() performs the first load after
        // attaching.
        if (isAttached()) {
            deviceGrid.refreshRows();
        }
    }

    void refreshTagGrid() {
        if (isAttached()) {
            tagGrid.refreshRows();
        }
    }

    private Component buildDeviceTargets() {
        // getEntities returns one page for the search text. size() reports the total count and
        // also stores it into deviceTargetsCount, so refreshSecurity compares against the last
        // value the grid itself used.
        deviceGrid = new GridWidget<>(new EntityProvider<DeviceProjection>() {
            @Override
            public List<DeviceProjection> getEntities(String search, @NonNull Pageable pageable) {
                return dravevanApi.getDeviceServiceV2().getDeviceProjectionUseCase().get(
                        ProjectDeviceCommand.builder()
                                .projectionDescriptor(deviceProjectionDescriptor)
                                .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build())
                                .reduce(ProjectDeviceCommand.Reduce.builder()
                                        .pushPresetReduction(ProjectDeviceCommand.PushPresetReduction.builder().id(pushPresetId).build())
                                        .build())
                                .search(search)
                                .pageable(pageable)
                                .build()
                );
            }

            @Override
            public int size(String search) {
                deviceTargetsCount = getDeviceTargetsCount(search);
                return deviceTargetsCount;
            }
        });
        deviceGrid.addTitleXssSave("Devices", true, false);
        // Multi-selection lets one click remove several devices; all selected ids go into a single
        // command.
        deviceGrid.withMultiSelectionModel();
        addDeviceColumns(deviceGrid);
        deviceGrid.addSearchField();
        deviceGrid.setHeightFull();

        final Button removeDeviceBtn = new MButton("Remove")
                .withWidth("90px")
                .withListener((Button.ClickListener & Serializable) l -> removeDeviceFromTarget());
        // Starts disabled because nothing is selected yet. Only the selection listener below
        // re-enables it.
        removeDeviceBtn.setEnabled(false);

        // Enables Remove when at least one row is selected and disables it when the selection
        // becomes empty.
        deviceGrid.withSelectionListener((SelectionListener<DeviceProjection> & Serializable) l -> removeDeviceBtn.setEnabled(!l.getAllSelectedItems().isEmpty()));

        // The grid gets expand ratio 1 and takes all spare height, which pins the Cancel/Remove
        // row at the bottom right. Cancel only closes the window.
        final MVerticalLayout contentLayout = new MVerticalLayout()
                .withFullHeight()
                .add(deviceGrid, 1.0f)
                .add(
                        new MHorizontalLayout()
                                .withUndefinedWidth()
                                .add(new MButton("Cancel").withWidth("90px")
                                        .withListener((Button.ClickListener & Serializable) event -> close()))
                                .add(removeDeviceBtn),
                        Alignment.MIDDLE_RIGHT
                );

        return contentLayout;
    }

    /**
     * Maps the selected rows to their ids, collected into a set so duplicates collapse, and sends
     * them as DEVICE targets with a copy of the user. On success it notifies the listener, clears
     * the selection and reloads, so the removed rows disappear. Only NotFoundException is caught
     * and shown as a warning; the selection is then kept. Any other exception leaves this method.
     */
    private void removeDeviceFromTarget() {
        try {
            dravevanApi.getPushEndpoint().removePushTarget(RemovePushTargetCommand.builder()
                    .pushPresetId(pushPresetId)
                    .targetIds(deviceGrid.getSelectedEntities().stream()
                            .map(DeviceProjection::getId)
                            .collect(Collectors.toSet()))
                    .targetType(PushTargetType.DEVICE).build(), dravevanUser.copy());

            if (deviceTargetRemovedListener != null) {
                deviceTargetRemovedListener.onRemoved();
            }
            deviceGrid.resetSelectionModel();
            deviceGrid.refreshRows();
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Push targets",
                    new DivElement().withContent(
                                    TextElement.of("Failed to remove push preset device targets.")
                            )
                            .withContent(new LineBreakElement())
                            .withContent(TextElement.of("Push preset not found. Refresh the page, please.")),
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Builds the same command as the device provider's getEntities, but without a pageable, so it
     * counts every matching device rather than one page.
     */
    private int getDeviceTargetsCount(String search) {
        return dravevanApi.getDeviceServiceV2().getDeviceProjectionUseCase().count(
                ProjectDeviceCommand.builder()
                        .projectionDescriptor(deviceProjectionDescriptor)
                        .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                .accountId(dravevanUser.getAccount().getId())
                                .build())
                        .reduce(ProjectDeviceCommand.Reduce.builder()
                                .pushPresetReduction(ProjectDeviceCommand.PushPresetReduction.builder().id(pushPresetId).build())
                                .build())
                        .search(search)
                        .build()
        );
    }

    private Component buildTagTargets() {
        // Mirrors the device provider but goes through the tag endpoint, with Reduction.single
        // limiting tags to this preset. size() likewise caches its result in tagTargetsCount.
        tagGrid = new GridWidget<>(new EntityProvider<TagProjectionDto>() {
            @Override
            public List<TagProjectionDto> getEntities(String search, @NonNull Pageable pageable) {
                return dravevanApi.getTagEndpoint().get(
                        ProjectTagCommand.builder()
                                .projectionDescriptor(tagProjectionDescriptor)
                                .accessRestriction(ProjectTagCommand.AccessRestriction.builder()
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build())
                                .reduce(ProjectTagCommand.Reduce.builder()
                                        .pushPresetReduction(Reduction.single(pushPresetId))
                                        .build())
                                .search(search)
                                .pageable(pageable)
                                .build()
                );
            }

            @Override
            public int size(String search) {
                tagTargetsCount = getTagTargetsCount(search);
                return tagTargetsCount;
            }
        });
        tagGrid.addTitleXssSave("Tag", true, false);
        // Multi-selection, as on the device tab, so several tags can be removed in one command.
        tagGrid.withMultiSelectionModel();
        addTagColumns(tagGrid);
        tagGrid.addSearchField();
        tagGrid.setHeightFull();

        final Button removeTagBtn = new MButton("Remove")
                .withWidth("90px")
                .withListener((Button.ClickListener & Serializable) l -> removeTagFromTarget());
        // Disabled until the selection listener below sees a non-empty selection.
        removeTagBtn.setEnabled(false);

        // Keeps Remove enabled only while at least one tag is selected.
        tagGrid.withSelectionListener((SelectionListener<TagProjectionDto> & Serializable) l -> removeTagBtn.setEnabled(!l.getAllSelectedItems().isEmpty()));

        // Same layout as the device tab: the grid fills the height and the buttons sit at the
        // bottom right.
        final MVerticalLayout contentLayout = new MVerticalLayout()
                .withFullHeight()
                .add(tagGrid, 1.0f)
                .add(
                        new MHorizontalLayout()
                                .withUndefinedWidth()
                                .add(new MButton("Cancel").withWidth("90px")
                                        .withListener((Button.ClickListener & Serializable) event -> close()))
                                .add(removeTagBtn),
                        Alignment.MIDDLE_RIGHT
                );

        return contentLayout;
    }

    /**
     * Same flow as removeDeviceFromTarget, but with TAG as the target type, tag ids, the tag
     * listener and tagGrid. The builder call order differs; the command fields are the same.
     */
    private void removeTagFromTarget() {
        try {
            dravevanApi.getPushEndpoint().removePushTarget(RemovePushTargetCommand.builder()
                    .pushPresetId(pushPresetId)
                    .targetType(PushTargetType.TAG)
                    .targetIds(tagGrid.getSelectedEntities().stream()
                            .map(TagProjectionDto::getId)
                            .collect(Collectors.toSet())).build(), dravevanUser.copy());

            if (tagTargetRemovedListener != null) {
                tagTargetRemovedListener.onRemoved();
            }
            tagGrid.resetSelectionModel();
            tagGrid.refreshRows();
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Push targets",
                    new DivElement().withContent(
                                    TextElement.of("Failed to remove push preset tag targets.")
                            )
                            .withContent(new LineBreakElement())
                            .withContent(TextElement.of("Push preset not found. Refresh the page, please.")),
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Tag counterpart of getDeviceTargetsCount: the same filters as the tag list query, with no
     * paging, so it returns the full match count.
     */
    private int getTagTargetsCount(String search) {
        return dravevanApi.getTagEndpoint().count(
                ProjectTagCommand.builder()
                        .projectionDescriptor(tagProjectionDescriptor)
                        .accessRestriction(ProjectTagCommand.AccessRestriction.builder()
                                .accountId(dravevanUser.getAccount().getId())
                                .build())
                        .reduce(ProjectTagCommand.Reduce.builder()
                                .pushPresetReduction(Reduction.single(pushPresetId))
                                .build())
                        .search(search)
                        .build()
        );
    }

    /**
     * Each lambda is cast to an intersection with Serializable so the column value providers can
     * be serialized with the grid. Column ids match the field names requested in
     * deviceProjectionDescriptor. Description is capped at 300 px wide.
     */
    private void addDeviceColumns(GridWidget<DeviceProjection> gridWidget) {

        gridWidget.getGrid().addColumn((ValueProvider<DeviceProjection, String> & Serializable) device -> device.getAddress()).setId("address").setCaption("Address");
        gridWidget.getGrid().addColumn((ValueProvider<DeviceProjection, String> & Serializable) device -> device.getDescription()).setId("description").setCaption("Description").setMaximumWidth(300);
        gridWidget.getGrid().addColumn((ValueProvider<DeviceProjection, Object> & Serializable) device -> device.getVendor()).setId("vendor").setCaption("Vendor");
        gridWidget.getGrid().addColumn((ValueProvider<DeviceProjection, Object> & Serializable) device -> device.getType()).setId("type").setCaption("Type");
        gridWidget.getGrid().addColumn((ValueProvider<DeviceProjection, String> & Serializable) device -> device.getModel()).setId("model").setCaption("Model");
        gridWidget.getGrid().addColumn((ValueProvider<DeviceProjection, String> & Serializable) device -> device.getZoneNumber()).setId("zoneNumber").setCaption("Zone ID");
    }

    /**
     * Three columns, one for each non-id field requested in tagProjectionDescriptor, with ids
     * equal to those field names.
     */
    private void addTagColumns(GridWidget<TagProjectionDto> gridWidget) {

        gridWidget.getGrid().addColumn(TagProjectionDto::getName)
                .setId("name")
                .setCaption("Name");

        gridWidget.getGrid().addColumn(TagProjectionDto::getDirectlyTaggedDevicesCount)
                .setId("directlyTaggedDevicesCount")
                .setCaption("Devices tagged directly");

        gridWidget.getGrid().addColumn(TagProjectionDto::getByZoneTaggedDevicesCount)
                .setId("byZoneTaggedDevicesCount")
                .setCaption("Devices tagged by Zones");
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off, since removal checks for
     * null.
     */
    public void setTagTargetRemovedListener(final TagTargetRemovedListener tagTargetRemovedListener) {
        this.tagTargetRemovedListener = tagTargetRemovedListener;
    }

    /**
     * Same contract as the tag setter: it replaces the previous listener, and null disables the
     * callback.
     */
    public void setDeviceTargetRemovedListener(final DeviceTargetRemovedListener deviceTargetRemovedListener) {
        this.deviceTargetRemovedListener = deviceTargetRemovedListener;
    }

    /**
     * Called after a device removal succeeds, before the grid is reset. It extends Serializable so
     * a stored listener can be serialized along with the window.
     */
    @FunctionalInterface
    public interface DeviceTargetRemovedListener extends Serializable {

        void onRemoved();
    }

    /**
     * Called after a tag removal succeeds. It is serializable for the same reason as
     * DeviceTargetRemovedListener.
     */
    @FunctionalInterface
    public interface TagTargetRemovedListener extends Serializable {

        void onRemoved();
    }
}
