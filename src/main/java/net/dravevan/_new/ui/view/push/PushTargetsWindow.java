/*
 * Shows and edits the push targets of one push preset in a window with three lazily loaded grids:
 * directly targeted devices, targeted tags, and all targets, whose device query also sets
 * includeDevicesWithSameTags. Every page query and count goes through the device projection use
 * case or the tag endpoint, restricted to the current user's account and reduced to the preset id.
 * Add and remove sub-windows change the targets, and their callbacks reload the matching grids
 * here and in the other sub-window, then notify an optional listener. Application events trigger
 * either a count-driven recheck or a full reload, and a reload requested while the window is
 * closed waits until the next show. A nested adjuster caps the widths of three device columns from
 * the browser width and the window mode.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.ValueProvider;
import com.vaadin.server.Page;
import com.vaadin.shared.ui.window.WindowMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.renderers.HtmlRenderer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Singular;

import net.dravevan._new.application.push.adapter.web.vaadin.event.PushTargetsChangedEvent;
import net.dravevan._new.application.tag.adapter.web.vaadin.dto.TagProjectionDto;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.application.zone.domain.event.DevicesAffectedByZoneDeletionEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.widget.variables.DeviceVariableStatusIconIndicator;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.DeviceProjectionDescriptor;
import net.dravevan.data.repository.device.ProjectDeviceCommand;
import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.Reduction;
import net.dravevan.data.repository.tag.TagProjectionDescriptor;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Window used to view and edit push target devices / tags
 *
 */
final class PushTargetsWindow
        extends FWindow
        implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 8995994996287315998L;

    /**
     * Column ids shared by addDeviceColumns and the width adjuster, which looks columns up by
     * these ids, so a renamed id must change in both places together.
     */
    private static final String ADDRESS = "address";
    private static final String DESCRIPTION = "description";
    private static final String MODEL = "model";

    /**
     * Read from the UI that is current at construction, so the window must be created on a thread
     * where DravevanUI is current. Every query below is restricted to this user's account.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    private final transient DravevanApi dravevanApi;

    /**
     * Every grid query and count is reduced to this id, and onEvent matches incoming
     * PushTargetsChangedEvent instances against it.
     */
    private final Long pushPresetId;

    /**
     * Shared by both device grids and their counts; description, address, vendor, type, model and
     * zone number are fetchAndSearch, while id, create time, variable count and the managed flag
     * are fetch only.
     */
    private final DeviceProjectionDescriptor deviceProjectionDescriptor = DeviceProjectionDescriptor.builder()
            .id(FieldDescriptor.fetch())
            .createTime(FieldDescriptor.fetch())
            .description(FieldDescriptor.fetchAndSearch())
            .address(FieldDescriptor.fetchAndSearch())
            .vendor(FieldDescriptor.fetchAndSearch())
            .type(FieldDescriptor.fetchAndSearch())
            .model(FieldDescriptor.fetchAndSearch())
            .zoneNumber(FieldDescriptor.fetchAndSearch())
            .deviceVariablesCount(FieldDescriptor.fetch())
            .managed(FieldDescriptor.fetch())
            .build();

    /**
     * Used by the tag page query and the tag count alike; only id is fetch only, and name plus
     * both device counts are fetchAndSearch.
     */
    private final TagProjectionDescriptor tagProjectionDescriptor = TagProjectionDescriptor.builder()
            .id(FieldDescriptor.fetch())
            .name(FieldDescriptor.fetchAndSearch())
            .directlyTaggedDevicesCount(FieldDescriptor.fetchAndSearch())
            .byZoneTaggedDevicesCount(FieldDescriptor.fetchAndSearch())
            .build();

    /**
     * Sub-windows built with the same api, user and preset id, kept for this window's lifetime and
     * closed together with it.
     */
    private final AddTargetsWindow addTargetsWindow;
    private final RemoveTargetsWindow removeTargetsWindow;

    private final GridWidget<DeviceProjection> devicesGrid;
    private final GridWidget<TagProjectionDto> tagsGrid;
    private final GridWidget<DeviceProjection> allTargetsGrid;
    /**
     * Registered as this window's mode change listener and also called directly by show.
     */
    private final GridColumnsWidthAdjuster gridColumnsWidthAdjuster;

    /**
     * Last known counts of the three grids, starting at 0, written by each provider's size method
     * and by refreshSecurity, which compares fresh counts against them to decide which grids to
     * reload.
     */
    private int deviceTargetsCount;
    private int tagTargetsCount;
    private int allTargetsCount;

    /**
     * Optional and may stay null; notifyTargetsChangedListener skips the call in that case.
     */
    private TargetsChangedListener targetsChangedListener;

    /**
     * Set by refresh while the window is not open; show consumes it through doRefresh, which
     * clears it.
     */
    private boolean refreshPending;

    /**
     * Empty until the first show and replaced on every show; it feeds the variable key reduction
     * of the all targets page query and the expected count in the Variables renderer.
     */
    private Set<String> parsedPushCommandVariableKeys = Collections.emptySet();

    PushTargetsWindow(@NonNull final DravevanApi dravevanApi, @NonNull final Long pushPresetId) {
        super();

        this.dravevanApi = dravevanApi;
        this.pushPresetId = pushPresetId;

        //window adjustments
        this.setWidth("1915px");
        this.setHeight("800px");
        this.withStyleName("config-push-targets-window");

        //build
        devicesGrid = buildDevicesGrid();
        tagsGrid = buildTagGrid();
        allTargetsGrid = buildAllTargetsGrid();

        // Both sub-windows get this window's account user and preset, so their lists concern the
        // same targets shown here.
        addTargetsWindow = new AddTargetsWindow(dravevanApi, dravevanUser, pushPresetId);
        removeTargetsWindow = new RemoveTargetsWindow(dravevanApi, dravevanUser, pushPresetId);

        //listeners
        addTargetsWindow.setTagTargetAddedListener(() -> {
            tagsGrid.refreshRows();
            allTargetsGrid.refreshRows();
            removeTargetsWindow.refreshTagGrid();
            notifyTargetsChangedListener();
        });
        // Adding a device changes the device grid and the all targets list, and the remove
        // window's device list must include it; the tag grids are left alone.
        addTargetsWindow.setDeviceTargetAddedListener(() -> {
            devicesGrid.refreshRows();
            allTargetsGrid.refreshRows();
            removeTargetsWindow.refreshDeviceGrid();
            notifyTargetsChangedListener();
        });
        // Removing a tag reloads the add window's tag list so it reflects the removal, alongside
        // the tag and all targets grids here.
        removeTargetsWindow.setTagTargetRemovedListener(() -> {
            tagsGrid.refreshRows();
            allTargetsGrid.refreshRows();
            addTargetsWindow.refreshTagGrid();
            notifyTargetsChangedListener();
        });
        // The device removal path mirrors the tag one, reloading the add window's device list.
        removeTargetsWindow.setDeviceTargetRemovedListener(() -> {
            devicesGrid.refreshRows();
            allTargetsGrid.refreshRows();
            addTargetsWindow.refreshDeviceGrid();
            notifyTargetsChangedListener();
        });
        // Closing this window also closes both sub-windows. The intersection cast with
        // Serializable, used for every listener lambda in this file, makes the lambda serializable
        // along with the component.
        addCloseListener((Window.CloseListener & Serializable) clickEvent -> {
            removeTargetsWindow.close();
            addTargetsWindow.close();
        });

        //layout
        this.setContent(new MHorizontalLayout()
                .withFullWidth()
                .withFullHeight()
                .withMargin(true)
                .withResponsive(true)
                .add(new MVerticalLayout()
                                .withMargin(false)
                                .withFullHeight()
                                .withFullWidth()
                                .add(devicesGrid, 1f)
                                .add(tagsGrid, 1f)
                                .add(new MHorizontalLayout()
                                                .add(new MButton("Remove Target")
                                                        .withWidth("150px")
                                                        .withListener((Button.ClickListener & Serializable) clickEvent -> {
                                                            removeTargetsWindow.show();
                                                        }))
                                                .add(new MButton("Add Target")
                                                        .withWidth("150px")
                                                        .withListener((Button.ClickListener & Serializable) clickEvent -> {
                                                            addTargetsWindow.show();
                                                        }))
                                        , Alignment.MIDDLE_RIGHT),

                        new MVerticalLayout()
                                .withMargin(false)
                                .withFullHeight()
                                .withFullWidth()
                                .add(allTargetsGrid)));

        // register window resize reaction
        this.gridColumnsWidthAdjuster = GridColumnsWidthAdjuster.builder()
                .window(this)
                .gridWidget(this.devicesGrid)
                .gridWidget(this.allTargetsGrid)
                //ranges
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(1900).maxBreakpoint(2000)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(145)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(2000).maxBreakpoint(2100)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(160)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(2100).maxBreakpoint(2200)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(170)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(2200).maxBreakpoint(2300)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(180)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(2300).maxBreakpoint(2400)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(190)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(2400).maxBreakpoint(2600)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(230)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(2600).maxBreakpoint(3000)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(250)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(3000).maxBreakpoint(3400)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(300)
                                                .build()
                                )
                                .build()
                )
                .widthRange(
                        WidthRange.builder()
                                .minBreakpoint(3400).maxBreakpoint(4000)
                                .columnsSpecification(
                                        ColumnsSpecification.builder()
                                                .columnNames(Arrays.asList(ADDRESS, DESCRIPTION, MODEL))
                                                .maxColumnWidth(350)
                                                .build()
                                )
                                .build()
                )
                .build();
        // Ranges are half-open, with the minimum inclusive and the maximum exclusive, and they run
        // contiguously from 1900 to 4000, so any width matches at most one. Only devicesGrid and
        // allTargetsGrid are adjusted, because tagsGrid has none of the three columns. Example:
        // maximizing on a 2500 pixel browser selects the 2400 to 2600 range and caps address,
        // description and model at 230. A width below 1900, or of 4000 or more, matches nothing
        // and leaves the widths as they were.
        this.addWindowModeChangeListener(this.gridColumnsWidthAdjuster);
    }

    /**
     * Show window and set Filtered columns
     *
     * @param parsedPushCommandVariableKeys variable keys parsed from the push commands
     */
    public void show(@NonNull final Set<String> parsedPushCommandVariableKeys) {
        // Stored before showing and before any pending reload, so the all targets page query and
        // the Variables renderer already use the new keys.
        this.parsedPushCommandVariableKeys = parsedPushCommandVariableKeys;

        UiUtils.showWindow(this, UI.getCurrent());

        // Only a reload requested while the window was closed runs here, and doRefresh clears the
        // flag.
        if (this.refreshPending) {
            doRefresh();
        }
        // After focusing, column widths come from the browser width capped at 1900. A 2500 pixel
        // browser gives 1900, which falls in the 1900 to 2000 range and caps the three columns at
        // 145. Any browser narrower than 1900 matches no range and leaves the widths unchanged.
        this.focus();

        //size columns based on browser window size
        this.gridColumnsWidthAdjuster.apply(Math.min(Page.getCurrent().getBrowserWindowWidth(), 1900));
    }

    /**
     * Tag, zone tag, device zone and tag removal events, and zone deletion events, trigger a count
     * recheck without any account test. Account tag and device owner events do so only when they
     * concern this user's account. Other events are ignored.
     */
    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof ZoneTagsChangedEvent
                || event instanceof DeviceTagsChangedEvent
                || event instanceof DeviceZoneChangedEvent
                || event instanceof TagRemovedEvent) {
            refreshSecurity();
        } else if ((event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(dravevanUser.getAccount().getId()))
                || (event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(dravevanUser.getAccount()))
                || event instanceof DevicesAffectedByZoneDeletionEvent) {
            refreshSecurity();
        } else if (event instanceof PushTargetsChangedEvent && Objects.equals(pushPresetId, ((PushTargetsChangedEvent) event).getPushPresetId())) {
            // refresh defers the reload when the window is not open.
            refresh();
        }
    }

    /**
     * Recounts all three grids with each grid's current search text and reloads only those whose
     * count differs from the cached one, storing the new count; a change that leaves a count equal
     * does not reload that grid. Example: cached device count 4, new count 3, so devicesGrid
     * reloads and 3 is stored, while tag and all targets grids with unchanged counts are skipped.
     * The locals shadow the fields, hence the explicit this in the comparisons.
     */
    private void refreshSecurity() {
        int deviceTargetsCount = getDeviceTargetsCount(devicesGrid.getSearchField().getValue());
        int tagTargetsCount = getTagTargetsCount(tagsGrid.getSearchField().getValue());
        int allTargetsCount = getAllTargetsCount(allTargetsGrid.getSearchField().getValue());

        if (this.deviceTargetsCount != deviceTargetsCount) {
            this.deviceTargetsCount = deviceTargetsCount;
            devicesGrid.refreshRows();
        }

        if (this.tagTargetsCount != tagTargetsCount) {
            this.tagTargetsCount = tagTargetsCount;
            tagsGrid.refreshRows();
        }

        if (this.allTargetsCount != allTargetsCount) {
            this.allTargetsCount = allTargetsCount;
            allTargetsGrid.refreshRows();
        }

        // The sub-windows get their own recheck in every case, independent of the counts here.
        addTargetsWindow.refreshSecurity();
        removeTargetsWindow.refreshSecurity();
    }

    /**
     * Called at the end of every add or remove callback, after the local grids have been reloaded.
     */
    private void notifyTargetsChangedListener() {
        if (this.targetsChangedListener != null) {
            this.targetsChangedListener.onChange();
        }
    }

    /**
     * Refresh this window if open, or mark for refresh later
     */
    public void refresh() {
        // Open means contained in the current UI's window list, so this must run where a UI is
        // current; otherwise the reload is postponed to the next show.
        if (UI.getCurrent().getWindows().contains(this)) {
            doRefresh();
        } else {
            this.refreshPending = true;
        }
    }

    /**
     * Reloads the three grids here and the device and tag grids of both sub-windows, then clears
     * the pending flag so a later show does not repeat the reload.
     */
    private void doRefresh() {
        this.devicesGrid.refreshRows();
        this.tagsGrid.refreshRows();
        this.allTargetsGrid.refreshRows();
        this.removeTargetsWindow.refreshDeviceGrid();
        this.removeTargetsWindow.refreshTagGrid();
        this.addTargetsWindow.refreshDeviceGrid();
        this.addTargetsWindow.refreshTagGrid();
        this.refreshPending = false;
    }

    /*
       grids
     */

    private GridWidget<DeviceProjection> buildDevicesGrid() {
        // Page provider for directly targeted devices, restricted to the user's account, reduced
        // to the preset without includeDevicesWithSameTags, filtered by the search text and paged
        // by the grid's Pageable.
        GridWidget<DeviceProjection> gridWidget = new GridWidget<>(new EntityProvider<DeviceProjection>() {
            @Override
            public List<DeviceProjection> getEntities(String searchText, @NonNull Pageable pageable) {
                return dravevanApi.getDeviceServiceV2()
                        .getDeviceProjectionUseCase()
                        .get(ProjectDeviceCommand.builder()
                                .projectionDescriptor(deviceProjectionDescriptor)
                                .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build())
                                .reduce(ProjectDeviceCommand.Reduce.builder()
                                        .pushPresetReduction(ProjectDeviceCommand.PushPresetReduction.builder()
                                                .id(pushPresetId)
                                                .build())
                                        .build())
                                .search(searchText)
                                .pageable(pageable)
                                .build());
            }

            @Override
            public int size(String searchText) {
                // Counting also updates the cached deviceTargetsCount, so refreshSecurity compares
                // against the last count this provider returned.
                deviceTargetsCount = getDeviceTargetsCount(searchText);
                return deviceTargetsCount;
            }
        });

        gridWidget.addTitleXssSave("Devices", true, false);
        gridWidget.addSearchField();
        // Gets the device columns but not the Variables column, which only the all targets grid
        // has.
        addDeviceColumns(gridWidget);
        gridWidget.setHeightFull();

        return gridWidget;
    }

    /**
     * Builds the same command as the page query without pageable, so it counts every match of the
     * search text; filter changes must be made in both places.
     */
    private int getDeviceTargetsCount(String searchText) {
        return dravevanApi.getDeviceServiceV2()
                .getDeviceProjectionUseCase()
                .count(ProjectDeviceCommand.builder()
                        .projectionDescriptor(deviceProjectionDescriptor)
                        .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                .accountId(dravevanUser.getAccount().getId())
                                .build())
                        .reduce(ProjectDeviceCommand.Reduce.builder()
                                .pushPresetReduction(ProjectDeviceCommand.PushPresetReduction.builder()
                                        .id(pushPresetId)
                                        .build())
                                .build())
                        .search(searchText)
                        .build());
    }

    private GridWidget<TagProjectionDto> buildTagGrid() {
        GridWidget<TagProjectionDto> gridWidget = new GridWidget<>(new EntityProvider<TagProjectionDto>() {
            @Override
            public List<TagProjectionDto> getEntities(String searchText, @NonNull Pageable pageable) {
                // The preset reduction here is Reduction.single(pushPresetId), unlike the
                // builder-made reduction in the device commands.
                return dravevanApi.getTagEndpoint()
                        .get(ProjectTagCommand.builder()
                                .projectionDescriptor(tagProjectionDescriptor)
                                .accessRestriction(ProjectTagCommand.AccessRestriction.builder()
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build())
                                .reduce(ProjectTagCommand.Reduce.builder()
                                        .pushPresetReduction(Reduction.single(pushPresetId))
                                        .build())
                                .search(searchText)
                                .pageable(pageable)
                                .build());
            }

            @Override
            public int size(String searchText) {
                // Updates the cached tagTargetsCount in the same way as the device provider.
                tagTargetsCount = getTagTargetsCount(searchText);
                return tagTargetsCount;
            }
        });

        gridWidget.addTitleXssSave("Tags", true, false);
        gridWidget.addSearchField();
        addTagColumns(gridWidget);
        gridWidget.setHeightFull();

        return gridWidget;
    }

    /**
     * Mirrors the tag page query without pageable; the two must change together.
     */
    private int getTagTargetsCount(String searchText) {
        return dravevanApi.getTagEndpoint()
                .count(ProjectTagCommand.builder()
                        .projectionDescriptor(tagProjectionDescriptor)
                        .accessRestriction(ProjectTagCommand.AccessRestriction.builder()
                                .accountId(dravevanUser.getAccount().getId())
                                .build())
                        .reduce(ProjectTagCommand.Reduce.builder()
                                .pushPresetReduction(Reduction.single(pushPresetId))
                                .build())
                        .search(searchText)
                        .build());
    }

    private GridWidget<DeviceProjection> buildAllTargetsGrid() {
        GridWidget<DeviceProjection> gridWidget = new GridWidget<>(new EntityProvider<DeviceProjection>() {
            @Override
            public List<DeviceProjection> getEntities(String searchText, @NonNull Pageable pageable) {
                // Differs from the devices grid query in two ways: the preset reduction sets
                // includeDevicesWithSameTags, and a device variables reduction carries the parsed
                // push command keys, read at every page load, so keys stored by the latest show
                // apply.
                return dravevanApi.getDeviceServiceV2()
                        .getDeviceProjectionUseCase()
                        .get(ProjectDeviceCommand.builder()
                                .projectionDescriptor(deviceProjectionDescriptor)
                                .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build())
                                .deviceVariablesReduction(ProjectDeviceCommand.DeviceVariablesReduction.builder()
                                        .deviceVariableKeys(parsedPushCommandVariableKeys)
                                        .build())
                                .reduce(ProjectDeviceCommand.Reduce.builder()
                                        .pushPresetReduction(ProjectDeviceCommand.PushPresetReduction.builder()
                                                .id(pushPresetId)
                                                .includeDevicesWithSameTags(true)
                                                .build())
                                        .build())
                                .search(searchText)
                                .pageable(pageable)
                                .build());
            }

            @Override
            public int size(String searchText) {
                // Updates the cached allTargetsCount that refreshSecurity compares against.
                allTargetsCount = getAllTargetsCount(searchText);
                return allTargetsCount;
            }
        });

        gridWidget.addTitleXssSave("All Targets", true, false);
        gridWidget.addSearchField();
        addDeviceColumns(gridWidget);
        // Only this grid gets the Variables column, since only its page query carries the variable
        // key reduction.
        addDeviceVariablesPresentColumn(gridWidget);
        gridWidget.setHeightFull();

        return gridWidget;
    }

    /**
     * Uses the same account restriction, preset reduction with includeDevicesWithSameTags and
     * search text as the page query, with no pageable and no device variables reduction.
     */
    private int getAllTargetsCount(String searchText) {
        return dravevanApi.getDeviceServiceV2()
                .getDeviceProjectionUseCase()
                .count(ProjectDeviceCommand.builder()
                        .projectionDescriptor(deviceProjectionDescriptor)
                        .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                .accountId(dravevanUser.getAccount().getId())
                                .build())
                        .reduce(ProjectDeviceCommand.Reduce.builder()
                                .pushPresetReduction(ProjectDeviceCommand.PushPresetReduction.builder()
                                        .id(pushPresetId)
                                        .includeDevicesWithSameTags(true).build())
                                .build())
                        .search(searchText)
                        .build());
    }

    /**
     * Adds six columns. In each, a cell gets the grid-row-unmanaged style when the device's
     * managed flag is false, and no extra style otherwise. The raw ValueProvider and
     * StyleGenerator intersection casts need the cast back to DeviceProjection inside every
     * lambda.
     */
    private void addDeviceColumns(GridWidget<DeviceProjection> gridWidget) {
        gridWidget.getGrid()
                .addColumn((ValueProvider & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getAddress())
                .setId(ADDRESS)
                .setCaption("Address")
                .setStyleGenerator((StyleGenerator & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getManaged() ? null : "grid-row-unmanaged");

        // Description starts capped at 300 pixels, and the width adjuster overwrites this cap
        // whenever its width falls in one of its ranges.
        gridWidget.getGrid()
                .addColumn((ValueProvider & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getDescription())
                .setId(DESCRIPTION)
                .setCaption("Description")
                .setStyleGenerator((StyleGenerator & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getManaged() ? null : "grid-row-unmanaged")
                .setMaximumWidth(300);

        // Vendor, type and zoneNumber use literal ids and are not in any width range, so the
        // adjuster never touches them.
        gridWidget.getGrid()
                .addColumn((ValueProvider & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getVendor())
                .setId("vendor")
                .setCaption("Vendor")
                .setStyleGenerator((StyleGenerator & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getManaged() ? null : "grid-row-unmanaged");

        gridWidget.getGrid()
                .addColumn((ValueProvider & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getType())
                .setId("type")
                .setCaption("Type")
                .setStyleGenerator((StyleGenerator & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getManaged() ? null : "grid-row-unmanaged");

        gridWidget.getGrid()
                .addColumn((ValueProvider & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getModel())
                .setId(MODEL)
                .setCaption("Model")
                .setStyleGenerator((StyleGenerator & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getManaged() ? null : "grid-row-unmanaged");

        gridWidget.getGrid()
                .addColumn((ValueProvider & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getZoneNumber())
                .setId("zoneNumber")
                .setCaption("Zone ID")
                .setStyleGenerator((StyleGenerator & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getManaged() ? null : "grid-row-unmanaged");

    }

    /**
     * The cell value is the device variables count, rendered as HTML through HtmlRenderer from the
     * markup returned by deviceVariablesHTMLRenderer; sorting is turned off for this column.
     */
    private void addDeviceVariablesPresentColumn(GridWidget<DeviceProjection> gridWidget) {
        gridWidget.getGrid()
                .addColumn((ValueProvider & Serializable) deviceProjection -> ((DeviceProjection) deviceProjection).getDeviceVariablesCount())
                .setSortable(false)
                .setRenderer((ValueProvider & Serializable) (deviceVariablesCount) -> deviceVariablesHTMLRenderer((Long) deviceVariablesCount), new HtmlRenderer())
                .setId("deviceVariablesCount")
                .setCaption("Variables");
    }

    /**
     * Compares the count with the number of parsed keys. With keys temp and level, a count of 2
     * gives OK_HTML, while 1 or 3 gives WARNING_HTML. With the initial empty key set, only a count
     * of 0 gives OK_HTML.
     */
    private String deviceVariablesHTMLRenderer(Long deviceVariablesCount) {
        if (deviceVariablesCount == (long) parsedPushCommandVariableKeys.size()) {
            return DeviceVariableStatusIconIndicator.OK_HTML;
        } else {
            return DeviceVariableStatusIconIndicator.WARNING_HTML;
        }
    }

    /**
     * Three columns, all read through method references, with ids equal to the projection field
     * names.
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
     * Replaces any earlier listener, and passing null turns notifications off.
     */
    public void setTargetsChangedListener(final TargetsChangedListener targetsChangedListener) {
        this.targetsChangedListener = targetsChangedListener;
    }

    /**
     * Extends Serializable so a lambda assigned as the listener is serializable together with the
     * window.
     */
    @FunctionalInterface
    public interface TargetsChangedListener
            extends Serializable {

        void onChange();
    }

    /**
     * Helper class. Register to window's mode change listener. Once the window mode changes, this class adjusts
     * the maximum widths of the grids' columns.
     */
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    @Builder
    private static class GridColumnsWidthAdjuster
            implements Window.WindowModeChangeListener {

        private static final long serialVersionUID = 5942132881163222535L;

        @NonNull
        private final Window window;
        @NonNull
        @Singular
        private final List<GridWidget<?>> gridWidgets;
        /**
         * Checked in insertion order, and every matching range applies, so with overlapping ranges
         * the last one listed would win.
         */
        @NonNull
        @Singular
        private final List<WidthRange> widthRanges;

        /**
         * For each grid, applies the specifications of every range where min is at most the width
         * and the width is below max, setting the maximum width of each listed column. Example:
         * exactly 2000 skips the first range, whose max is exclusive, and matches the second,
         * giving 160.
         */
        void apply(final Integer browserWindowWidth) {
            for (final GridWidget<?> gridWidget : gridWidgets) {
                for (final WidthRange widthRange : widthRanges) {
                    if (browserWindowWidth >= widthRange.getMinBreakpoint() && browserWindowWidth < widthRange.getMaxBreakpoint()) {
                        for (final ColumnsSpecification columnsSpecification : widthRange.getColumnsSpecifications()) {
                            for (final String column : columnsSpecification.columnNames) {
                                gridWidget.getColumn(column).setMaximumWidth(columnsSpecification.maxColumnWidth);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void windowModeChanged(final Window.WindowModeChangeEvent event) {
            // Maximized uses the live browser width, so a 2500 pixel browser caps at 230. Every
            // other mode uses the fixed 1920, which lands in the 1900 to 2000 range and caps at
            // 145, the same cap show applies when the browser is at least 1900 pixels wide.
            if (event.getWindowMode().equals(WindowMode.MAXIMIZED)) {
                //maximized: size columns by the browser window width
                apply(Page.getCurrent().getBrowserWindowWidth());
            } else {
                //going to normal state: size columns by a fixed width
                apply(1920);
            }
        }
    }

    /**
     * Helper class. Contains a width range and the column specifications applied when the width falls within it.
     */
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    @Builder
    private static class WidthRange
            implements Serializable {

        private static final long serialVersionUID = 8712205356535631363L;

        /**
         * Pixel bounds compared with the width given to apply: the lower bound is inclusive, the
         * upper bound exclusive.
         */
        private final int minBreakpoint;
        private final int maxBreakpoint;
        /**
         * All specifications in this list apply whenever the range matches.
         */
        @NonNull
        @Singular
        private final List<ColumnsSpecification> columnsSpecifications;
    }

    /**
     * Helper class. Contains the maximum width applied to the listed columns.
     */
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    @Builder
    private static class ColumnsSpecification
            implements Serializable {

        private static final long serialVersionUID = 7844251675949598343L;

        /**
         * Column ids as set with setId, looked up by getColumn in each adjusted grid, so they must
         * exist in every grid given to the adjuster.
         */
        @NonNull
        @Singular
        private final List<String> columnNames;
        /**
         * Pixel value passed to setMaximumWidth for each listed column.
         */
        private final int maxColumnWidth;
    }
}
