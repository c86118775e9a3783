/*
 * Shows a searchable, multi-select grid of devices so that one tag can be added to, or removed
 * from, many devices at once. The constructor fixes the mode. TAG lists devices filtered through
 * the tag exclusion, and UNTAG lists devices filtered through the tag reduction. The caller
 * supplies the tag through setExclusionTag in TAG mode or setReductionTag in UNTAG mode. Each
 * setter updates the filter object held by the provider and reloads the rows. The header button
 * sends the selected devices, the current tag and the user to the tag service and shows any
 * ServiceException as a warning.
 */
package net.dravevan.ui.widget.tag;

import com.vaadin.data.ValueProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.device.DeviceEntityDescriptor;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.view.provider.DeviceEntityProvider;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Widget displaying {@link GridWidget} of devices, which can be tagged (given a certain tag) or
 * un-tagged, based on the use of {@link TagAction}.
 */
public class DevicesTagWidget extends MVerticalLayout {

    private static final long serialVersionUID = 6904071917266858140L;

    public enum TagAction {
        TAG, UNTAG
    }

    /**
     * Both filters are built in every mode, but only one is wired into the provider, so only the
     * setter that matches the mode changes the listed rows.
     */
    private final DeviceFilter.TagExclusion tagExclusion;
    private final DeviceFilter.TagReduction tagReduction;

    private final DravevanApi dravevanApi;
    private final DravevanUser dravevanUser;
    private GridWidget<DeviceEntity> grid;
    /**
     * Used by the header button; it stays null until one of the setters is called.
     */
    private TagEntity tag;

    /**
     * Create a {@link DevicesTagWidget} instance, choosing either the {@code TagAction.TAG} or
     * {@code TagAction.UNTAG} {@code tagAction} for tagging or un-tagging a device respectively.
     *
     * @param dravevanApi  instance of {@link DravevanApi}
     * @param dravevanUser instance of {@link DravevanUser}
     * @param tagAction  action to be performed from the instance, either
     *                   {@code TagAction.TAG} or {@code TagAction.UNTAG}
     */
    public DevicesTagWidget(@NonNull DravevanApi dravevanApi,
                            @NonNull DravevanUser dravevanUser,
                            @NonNull TagAction tagAction) {
        this.tagExclusion = DeviceFilter.TagExclusion.builder()
                .notAppliedDirectly(true)
                .build();
        this.tagReduction = DeviceFilter.TagReduction.builder()
                .appliedDirectly(true)
                .build();

        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;
        setSizeFull();

        // @NonNull rejects a null action, and the enum has just these two values, so exactly one
        // branch builds the grid.
        if (Objects.equals(tagAction, TagAction.TAG)) {
            buildTaggingGridWidget();
        } else if (Objects.equals(tagAction, TagAction.UNTAG)) {
            buildUntaggingGridWidget();
        }
    }

    /**
     * Set the {@link TagEntity} to be used for exclusion of device entries in displayed grid
     * (in tagging process).
     *
     * @param tag tag, which the devices must not be tagged with, in order to show up in
     *            the grid
     */
    public void setExclusionTag(TagEntity tag) {
        // The exclusion object lives inside the provider's filter, so changing it here and calling
        // refreshRows reloads the rows against the new tag.
        this.tag = tag;
        this.tagExclusion.setTag(tag);
        grid.refreshRows();
    }

    /**
     * Set the {@link TagEntity} to be used for reduction of device entries in displayed grid
     * (in un-tagging process).
     *
     * @param tag tag, which the devices must be tagged with, in order to show up in the grid
     */
    public void setReductionTag(TagEntity tag) {
        // Same mechanism as setExclusionTag, but for the reduction filter used in UNTAG mode.
        this.tag = tag;
        this.tagReduction.setTag(tag);
        grid.refreshRows();
    }

    public void resetSelection() {
        grid.resetSelectionModel();
    }

    public void refreshGrid() {
        grid.refreshRows();
    }

    private void buildTaggingGridWidget() {
        // Shown devices pass the tag exclusion, which is set to notAppliedDirectly and takes its
        // tag from setExclusionTag.
        grid = new GridWidget<>(new DeviceEntityProvider(dravevanApi, DeviceFilter.builder()
                .entityDescriptor(DeviceEntityDescriptor.builder()
                        .id(FieldDescriptor.fetch())
                        .address(FieldDescriptor.fetchAndSearch())
                        .description(FieldDescriptor.fetchAndSearch())
                        .vendor(FieldDescriptor.fetchAndSearch())
                        .type(FieldDescriptor.fetchAndSearch())
                        .model(FieldDescriptor.fetchAndSearch())
                        .build())
                .exclude(DeviceFilter.Exclude.builder()
                        .tagExclusion(tagExclusion)
                        .build())
                .build()));

        grid.addSearchField();
        grid.addHeaderComponent(new MButton("Tag")
                .withListener((Button.ClickListener & Serializable) event -> {
                    // The grid is not reloaded after the call; callers use refreshGrid and
                    // resetSelection for that.
                    Set<DeviceEntity> devices = grid.getSelectedEntities();
                    try {
                        dravevanApi.getTagService().tagDevices(devices, tag, dravevanUser);
                    } catch (ServiceException e) {
                        UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    }
                }), DefinedConditions.SELECTION_POSITIVE);

        buildCommonPartsOfGrid();
    }

    private void buildUntaggingGridWidget() {
        // Same columns and search fields as tagging mode, but filtered with a reduction on the tag
        // instead of an exclusion.
        grid = new GridWidget<>(new DeviceEntityProvider(dravevanApi, DeviceFilter.builder()
                .entityDescriptor(DeviceEntityDescriptor.builder()
                        .id(FieldDescriptor.fetch())
                        .address(FieldDescriptor.fetchAndSearch())
                        .description(FieldDescriptor.fetchAndSearch())
                        .vendor(FieldDescriptor.fetchAndSearch())
                        .type(FieldDescriptor.fetchAndSearch())
                        .model(FieldDescriptor.fetchAndSearch())
                        .build())
                .reduce(DeviceFilter.Reduce.builder()
                        .tagReduction(tagReduction)
                        .build())
                .build()));

        grid.addSearchField();
        // The button is governed by SELECTION_POSITIVE, so it depends on having at least one
        // selected device.
        grid.addHeaderComponent(new MButton("Un-tag")
                .withListener((Button.ClickListener & Serializable) event -> {
                    Set<DeviceEntity> devices = grid.getSelectedEntities();
                    try {
                        dravevanApi.getTagService().unTagDevices(devices, tag, dravevanUser);
                    } catch (ServiceException e) {
                        UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    }
                }), DefinedConditions.SELECTION_POSITIVE);

        buildCommonPartsOfGrid();
    }

    /**
     * Adds what both modes share: the size, five sortable columns whose ids match their sort
     * properties, multi-selection and row styling.
     */
    private void buildCommonPartsOfGrid() {
        grid.setWidth("100%");
        grid.setHeightFull();

        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getAddress)
                .setCaption("Address")
                .setSortProperty("address")
                .setId("address");

        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getDescription)
                .setCaption("Description")
                .setSortProperty("description")
                .setId("description");

        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, Object> & Serializable) DeviceEntity::getVendor)
                .setCaption("Vendor")
                .setSortProperty("vendor")
                .setId("vendor");

        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, Object> & Serializable) DeviceEntity::getType)
                .setCaption("Type")
                .setSortProperty("type")
                .setId("type");

        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getModel)
                .setCaption("Model")
                .setSortProperty("model")
                .setId("model");

        // Multi-selection lets the Tag or Un-tag button act on many devices at once.
        grid.withMultiSelectionModel();

        addUnmanagedDeviceCellStyle(grid);
        add(grid);
    }

    private void addUnmanagedDeviceCellStyle(GridWidget<DeviceEntity> grid) {
        // Returns "grid-row-unmanaged" when isManaged() is false and an empty string otherwise, so
        // only unmanaged devices get the extra style.
        grid.withCellStyleGenerator((StyleGenerator<DeviceEntity> & Serializable) entity -> {
            StringBuilder builder = new StringBuilder();
            Boolean managed = entity.isManaged();

            if (managed.equals(Boolean.FALSE)) {
                builder.append("grid-row-unmanaged");
            }

            return builder.toString();
        });
    }
}
