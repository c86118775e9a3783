/*
 * Vaadin view that lists the devices the current account can reach in a paged, searchable grid,
 * and lets users add, edit, remove, tag, comment on, back up and discover them. Each time the view
 * is entered, buildUi recreates every widget and then shows either the grid or a prompt that leads
 * to a guided first-device form; the choice depends on a profile check, the device count, the role
 * and the zone count. The add and edit forms report back through onConfirm, which calls the device
 * service and then swaps widgets or reloads rows. Application events arrive in onEvent. Depending
 * on the event it patches single rows in place through the grid's key mapper, reloads all rows,
 * or, when access may have changed, reloads and closes the open popups, dialogs and windows.
 */
package net.dravevan.ui.view.device;

import com.google.common.collect.Sets;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataKeyMapper;
import com.vaadin.event.MouseEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.application.zone.domain.event.DevicesAffectedByZoneDeletionEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.properties.UiProperties;
import net.dravevan.business.core.specific.event.DeviceStateChangedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryJobFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushJobFinishedEvent;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.DeviceProjectionDescriptor;
import net.dravevan.data.repository.device.ProjectDeviceCommand;
import net.dravevan.data.repository.tag.Reduction;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceJobStatus;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.history.adapter.web.FailedHistoryJobInfoWindow;
import net.dravevan.service.priv.impl.device.history.domain.model.DeviceHistoryJobGetCommand;
import net.dravevan.service.priv.impl.device.history.domain.model.DeviceHistoryJobGetResult;
import net.dravevan.service.priv.impl.device.history.domain.model.HistoryJob;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.converter.DeviceJobStatusToThemeResourceConverter;
import net.dravevan.ui.validator.AddressValidator;
import net.dravevan.ui.widget.CliModeChangePasswordComboBox;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.DeviceCredentialComboBox;
import net.dravevan.ui.widget.Separator;
import net.dravevan.ui.widget.device.DeviceBackupFiltersWindow;
import net.dravevan.ui.widget.device.EditDeviceConfirmEvent;
import net.dravevan.ui.widget.device.EditDevicePopupWidget;
import net.dravevan.ui.widget.device.EditMultipleDevicesPopupWidget;
import net.dravevan.ui.widget.schedule.ScheduleComboBoxV2;
import net.dravevan.ui.widget.tag.DeviceTagsManagementWidget;
import net.dravevan.ui.widget.zone.SecuredZoneComboBox;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DeviceChangeEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.event.AbstractImportFinishedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

@SpringView(name = DeviceView.VIEW)
public class DeviceView extends AbstractApplicationView implements ConfirmListener<EventObject>, Button.ClickListener {

    private static final Logger log = LoggerFactory.getLogger(DeviceView.class);

    private static final long serialVersionUID = -7810288098319439878L;

    public static final String VIEW = "menu/device";

    /**
     * Entry point to the device, zone, comment, tag and schedule services that the handlers and
     * widgets in this view call.
     */
    private final DravevanApi dravevanApi;
    private final UiProperties uiProperties;
    private final IDeviceVariableCoreService deviceVariableCoreService;

    /**
     * The widget fields below are replaced on each buildUi call, so event and click handlers can
     * only use them after enter has built the UI.
     */
    private AddFirstDeviceFormWidget addDeviceFormWidget;
    private EditDevicePopupWidget editDevicePopupWidget;
    private EditMultipleDevicesPopupWidget editMultipleDevicesPopupWidget;
    private AddDevicePopupWidget addDevicePopupWidget;
    private NoDeviceWidget noDeviceWidget;
    private GridWidget<DeviceProjection> deviceGridWidget;
    /**
     * A concurrent set because closing a window fires its close listener, which removes it from
     * this set while forEach is still iterating over it. A plain HashSet could throw
     * ConcurrentModificationException there.
     */
    private Set<CommentWindow<DeviceEntity>> commentWindows = Sets.newConcurrentHashSet();
    /**
     * Save, delete, header and load behaviour shared by every comment window opened from this
     * view. It is built in buildUi because its lambdas use the grid and the current user.
     */
    private CommentWindow.Config<DeviceEntity> deviceConfig;
    /**
     * Shared confirmation for backup and discovery when the selection includes unmanaged devices;
     * refreshSecurity closes it when access may have changed.
     */
    private ConfirmDialogPopupV3 runOpConfirmationDialog;
    /**
     * Stays null when the profile check leaves out the Remove button, which is why refreshSecurity
     * tests it before closing.
     */
    private ConfirmDialogPopupV3 deviceRemovalDialog;
    /**
     * One tags widget and one window serve every row; onEvent closes the window when the device it
     * shows is removed.
     */
    private DeviceTagsManagementWidget tagsWidget;
    private FWindow tagsWindow;

    /**
     * Fields loaded for each grid row: the first six may also be matched by the search text, and
     * the rest are only fetched. The same descriptor serves page loads and single-row re-fetches,
     * so rows built either way carry the same fields.
     */
    private final DeviceProjectionDescriptor deviceProjectionDescriptor = DeviceProjectionDescriptor
            .builder()
            // fetch and search fields
            .address(FieldDescriptor.fetchAndSearch())
            .description(FieldDescriptor.fetchAndSearch())
            .vendor(FieldDescriptor.fetchAndSearch())
            .type(FieldDescriptor.fetchAndSearch())
            .model(FieldDescriptor.fetchAndSearch())
            .zoneNumber(FieldDescriptor.fetchAndSearch())
            // fetch only fields
            .deviceState(FieldDescriptor.fetch())
            .lastJobStatus(FieldDescriptor.fetch())
            .managed(FieldDescriptor.fetch())
            .tagged(FieldDescriptor.fetch())
            .hasDynamicBackupFilters(FieldDescriptor.fetch())
            .hasComments(FieldDescriptor.fetch())
            .build();

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // buildUi runs on every entry, so each visit starts with new widgets and a freshly loaded
        // grid.
        super.enter(event);
        buildUi(getRole());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(final AbstractBaseEvent<DravevanUser> event) {
        // The parent's handling runs first; the rest of this method only updates this view's
        // widgets.
        super.onEvent(event);

        // check if the grid is added to view
        if (getComponentIndex(deviceGridWidget) == -1) {
            // devices were created while no grid is shown -> show grid
            if (event instanceof EntitySetChangeEvent) {
                final EntitySetChangeEvent esce = (EntitySetChangeEvent) event;

                if (esce.getEntityClass() == DeviceEntity.class && esce.getOperation() != EntitySetOperation.REMOVE) {
                    // Reads the first-device form's checkbox: while Create another device is
                    // ticked the user stays on the form. Only an explicit FALSE switches, so a
                    // null value also keeps the form.
                    if (Boolean.FALSE.equals(addDeviceFormWidget.addAnotherDeviceCheckBox.getValue())) {
                        showDeviceTableWidget();
                    }
                }
            }

            if (event instanceof AbstractImportFinishedEvent) {
                final AbstractImportFinishedEvent e = (AbstractImportFinishedEvent) event;

                // An import that created zero devices leaves the prompt in place, while one that
                // created at least one device switches to the grid.
                if (e.getImportResult().getCreatedDeviceCount() > 0) {
                    showDeviceTableWidget();
                }
            }
            // if the grid is not added do not perform rest of the method

            return;

        }

        if (event instanceof DeviceChangeEvent) {
            // update device in table
            final DeviceEntity device = ((DeviceChangeEvent) event).getDevice();

            refreshDevicesRows(Collections.singleton(device));
        } else if (event instanceof ImportStartedEvent) {
            // Only the button enablement conditions are re-evaluated here; rows are reloaded once
            // the import succeeds.
            deviceGridWidget.evaluateConditions();
        } else if (event instanceof ImportSuccessfulEvent) {
            // devices may have changed -> refresh rows and re-evaluate button conditions
            deviceGridWidget.refreshRows();
            deviceGridWidget.evaluateConditions();
        } else if (event instanceof EntitySetChangeEvent) {
            final EntitySetChangeEvent esce = (EntitySetChangeEvent) event;

            if (esce.getEntityClass() == DeviceEntity.class) {
                // Additions and mixed changes can shift paging and leave stale selected items. The
                // selection is therefore cleared before the rows are reloaded, the same as for
                // REMOVE.
                switch (esce.getOperation()) {
                    case ADD:
                    case ADD_AND_REMOVE:
                        deviceGridWidget.resetSelectionModel();
                        deviceGridWidget.refreshRows();
                        break;
                    case REMOVE:
                        // Closes the shared tags window only when the device it currently shows is
                        // among the removed ones. The null checks cover the widget or window not
                        // having been created.
                        if (Objects.nonNull(tagsWidget) && esce.getEntities().contains(tagsWidget.getDevice()) && Objects.nonNull(tagsWindow)) {
                            tagsWindow.close();
                        }
                        deviceGridWidget.resetSelectionModel();
                        deviceGridWidget.refreshRows();
                        break;
                    case MODIFY:
                        // the event carries either multiple devices or a single entity
                        if (Objects.nonNull(esce.getEntities()) && !esce.getEntities().isEmpty()) {
                            refreshDevicesRows((Collection) esce.getEntities());
                        } else if (Objects.nonNull(esce.getEntity()) && esce.getEntity() instanceof DeviceEntity) {
                            refreshDevicesRows(Collections.singleton((DeviceEntity) esce.getEntity()));
                        }

                        break;
                    default:
                        // Any other operation value ends the handling with an exception, after the
                        // earlier branches have had no effect.
                        throw new UnsupportedOperationException("Unsupported operation for value: " + esce.getOperation());
                }
            }
        } else if (event instanceof ZoneTagsChangedEvent
                || event instanceof DeviceTagsChangedEvent
                || event instanceof DeviceZoneChangedEvent
                || event instanceof TagRemovedEvent
                // access of this account to devices may have changed
                || event instanceof AccountTagsChangedEvent
                && ((AccountTagsChangedEvent) event).isIn(getAccount().getId())
                || event instanceof DeviceOwnerChangedEvent
                && ((DeviceOwnerChangedEvent) event).isIn(getAccount())
                || event instanceof DevicesAffectedByZoneDeletionEvent) {

            // Because && binds tighter than ||, the isIn checks only narrow the account-tags and
            // owner events, while the other listed types always match. Tag, zone and ownership
            // changes can alter which devices this account may see, so the view does a full reload
            // and closes its popups instead of patching a row.
            refreshSecurity();
        } else if (event instanceof CommentEvent) {
            final CommentEvent ce = (CommentEvent) event;
            // Comments on other kinds of targets leave the grid alone. get(0) below expects the id
            // lookup to return the device.
            if (ce.getCommentTarget() instanceof DeviceEntity) {
                // refresh the row so the comment icon reflects the current state
                deviceGridWidget.updateRow(getDeviceProjectionOfDevice(Collections.singleton(ce.getCommentTarget().getId())).get(0));
            }
        } else if (event instanceof DeviceStateChangedEvent) {
            // the device state change can cover multiple devices
            final DeviceStateChangedEvent dsce = (DeviceStateChangedEvent) event;

            // The event holds a collection; each device in it that is currently visible is patched
            // in place.
            refreshDevicesRows(dsce.getDevices());
        } else if (event instanceof DiscoveryJobFinishedEvent) {
            final DiscoveryJobFinishedEvent djce = (DiscoveryJobFinishedEvent) event;

            // Discovery, backup and push completions each carry a single device, and only its row
            // is patched.
            refreshDevicesRows(Collections.singleton(djce.getDevice()));
        } else if (event instanceof BackupJobFinishedEvent) {
            final BackupJobFinishedEvent bjfe = (BackupJobFinishedEvent) event;

            refreshDevicesRows(Collections.singleton(bjfe.getDevice()));
        } else if (event instanceof PushJobFinishedEvent) {
            final PushJobFinishedEvent pjfe = (PushJobFinishedEvent) event;

            refreshDevicesRows(Collections.singleton(pjfe.getDevice()));
        }
    }

    /**
     * Runs when access rules may have changed. It reloads the rows and drops the selection, since
     * selected devices may no longer be visible. It also hides the add and edit popups, closes
     * both confirmation dialogs and calls closeWindows, so nothing stays open on a device the
     * account may have lost.
     */
    private void refreshSecurity() {
        deviceGridWidget.refreshRows();
        deviceGridWidget.resetSelectionModel();

        addDevicePopupWidget.setPopupVisible(false);
        editDevicePopupWidget.setPopupVisible(false);
        editMultipleDevicesPopupWidget.setPopupVisible(false);

        if (runOpConfirmationDialog != null) {
            runOpConfirmationDialog.close();
        }

        if (deviceRemovalDialog != null) {
            deviceRemovalDialog.close();
        }

        closeWindows();
    }

    /**
     * Loads projections for the given ids with the view's descriptor, restricted only by the ids
     * and not by account. Callers pass a single id and read element 0, so an empty result would
     * end in IndexOutOfBoundsException from List.get.
     */
    private List<DeviceProjection> getDeviceProjectionOfDevice(Set<Long> deviceIds) {
        return dravevanApi.getDeviceServiceV2().getDeviceProjectionUseCase()
                .get(ProjectDeviceCommand.builder()
                        .projectionDescriptor(deviceProjectionDescriptor)
                        .reduce(ProjectDeviceCommand.Reduce.builder()
                                .deviceReduction(Reduction.builder()
                                        .ids(deviceIds)
                                        .build())
                                .build())
                        .build());
    }

    /**
     * Patches rows from entity data instead of querying again. The key mapper of the grid's data
     * communicator holds the items already sent to the client, and only those devices are touched.
     * Devices on pages that were never loaded, or outside the account's grid, are skipped. Tag,
     * comment and backup-filter flags are not copied by this method.
     */
    private void refreshDevicesRows(Collection<DeviceEntity> devices) {
        final DataKeyMapper<DeviceProjection> keyMapper = deviceGridWidget.getGrid().getDataCommunicator().getKeyMapper();

        for (final DeviceEntity device : devices) {
            // A lookup projection built from the UUID alone, so the has and key calls below depend
            // on DeviceProjection equality matching the mapped instance through its UUID.
            final DeviceProjection deviceKey = DeviceProjection.from(device.getUuid());
            // test if device is visible on the logged user grid
            if (keyMapper.has(deviceKey)) {
                // fetch the projection instance held by the key mapper
                final String key = keyMapper.key(deviceKey);
                // Changing the instance the mapper holds, rather than the lookup object, keeps the
                // mapper's key valid for updateRow.
                final DeviceProjection deviceProjection = keyMapper.get(key);

                deviceProjection.setAddress(device.getAddress());
                deviceProjection.setDescription(device.getDescription());
                deviceProjection.setModel(device.getModel());
                deviceProjection.setVendor(device.getVendor());
                deviceProjection.setType(device.getType());
                deviceProjection.setManaged(device.isManaged());
                // if device is unmanaged the lastJobStatus does not make any sense so always set to UNKNOWN
                if (device.isManaged()) {
                    deviceProjection.setLastJobStatus(device.getLastJobStatus());
                } else {
                    deviceProjection.setLastJobStatus(DeviceJobStatus.UNKNOWN);
                }
                deviceProjection.setZoneNumber(device.getZoneNumber());
                deviceProjection.setDeviceState(device.getDeviceState());

                // updateRow re-renders this one row, so the column value providers and style
                // generators run again on the patched values.
                deviceGridWidget.updateRow(deviceProjection);
            }
        }
    }

    @Override
    protected void buildUi(Role role) {
        // The forms and popups are created before the grid because buildDeviceGrid hands
        // addDevicePopupWidget and both edit popups to the action bar buttons.
        addDeviceFormWidget = new AddFirstDeviceFormWidget();

        // The single and multi-device edit popups get the role, API, user, event register and
        // profile flag. Only the single popup registers this view as confirm listener, so
        // onConfirm receives its EditDeviceConfirmEvent.
        editDevicePopupWidget = new EditDevicePopupWidget(getRole(),
                dravevanApi,
                getUser(),
                getEventListenersRegister(),
                isPanoptaProfileActive()
        );

        editMultipleDevicesPopupWidget = new EditMultipleDevicesPopupWidget(getRole(),
                dravevanApi,
                getUser(),
                getEventListenersRegister(),
                isPanoptaProfileActive()
        );

        addDevicePopupWidget = new AddDevicePopupWidget();
        noDeviceWidget = new NoDeviceWidget();

        // Drops whatever an earlier entry left in the layout before the new content is chosen.
        removeAllComponents();

        deviceConfig = new CommentWindow.Config<>(
                (comment, device) -> {
                    // The owner and device are set before saving. The instance returned by the
                    // service replaces the argument and is what the window receives.
                    comment.setOwner(getAccount());
                    comment.setDevice(device);
                    comment = dravevanApi.getCommentService().saveComment(comment, device, getUser().copy());

                    // update icon
                    deviceGridWidget.updateRow(getDeviceProjectionOfDevice(Collections.singleton(device.getId())).get(0));

                    return comment;
                },
                (comment, device) -> {
                    dravevanApi.getCommentService().deleteComment(comment, device, getUser().copy());

                    // The comment icon only depends on whether any comment remains, so the row is
                    // re-fetched only after the last one has been deleted.
                    if (!dravevanApi.getCommentService().hasComments(device, getUser().copy())) {
                        // remove icon only if last comment is removed
                        deviceGridWidget.updateRow(getDeviceProjectionOfDevice(Collections.singleton(device.getId())).get(0));
                    }
                },
                device -> {

                    // The header always names the device address. A description line is added only
                    // when the description is non-null and non-empty, so the header has one or two
                    // lines.
                    final CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text("Device: " + device.getAddress()).build();

                    if (StringUtils.isNoneEmpty(device.getDescription())) {
                        final CommentWindow.HeaderLine second = CommentWindow.HeaderLine.builder().text("Description: " + device.getDescription()).build();

                        return Arrays.asList(first, second);
                    }

                    return Collections.singletonList(first);
                },
                dravevanApi.getCommentService()::getComments
        );

        // Built after deviceConfig, because the comment column and the Comment header button pass
        // it to their windows.
        deviceGridWidget = buildDeviceGrid();

        editDevicePopupWidget.addConfirmListener(this);
        addDeviceFormWidget.addConfirmListener(this);
        addDevicePopupWidget.addConfirmListener(this);

        // The prompt's Add device button calls this view's buttonClick, which opens the
        // first-device form.
        noDeviceWidget.addClickListener(this);

        // Only a bottom margin is set on the view.
        setMargin(new MarginInfo(false, false, true, false));

        // When the profile check is true the grid is always shown. Otherwise the prompt appears
        // only with zero devices in total, a role of ADMINISTRATOR or OPERATOR, and at least one
        // zone. For example, an operator with zero devices and two zones sees the prompt, while
        // the same operator with no zones, or a read-only user, gets the empty grid.
        if (isPanoptaProfileActive()) {
            showDeviceTableWidget();
        } else {
            if ((dravevanApi.getDeviceService().countDevices() == 0L)
                    && (role == Role.ADMINISTRATOR || role == Role.OPERATOR)) {

                if (dravevanApi.getZoneService().countZones(ZoneFilter.builder().build(), getUser().copy()) > 0) {
                    showNoDeviceWidget();
                } else {
                    showDeviceTableWidget();
                }
            } else {
                showDeviceTableWidget();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private GridWidget<DeviceProjection> buildDeviceGrid() {
        // The tags widget is registered as an event listener and built before the window wraps it.
        // The window cannot be resized and carries the device-tags style.
        tagsWidget = new DeviceTagsManagementWidget(getRole(), dravevanApi);
        addEventListener(tagsWidget);
        tagsWidget.build();

        tagsWindow = new FWindow();
        tagsWindow.withResizable(false);
        tagsWindow.setContent(tagsWidget);
        tagsWindow.withStyleName("device-tags");

        // Both methods restrict by the account read from DravevanUI.getCurrent() at call time, so
        // they must run where a current UI is set. They share the search text, so the row count
        // matches the pages returned.
        final GridWidget<DeviceProjection> grid = new GridWidget<>(new EntityProvider<DeviceProjection>() {
            @Override
            public List<DeviceProjection> getEntities(String searchText, @NonNull Pageable pageable) {
                return dravevanApi.getDeviceServiceV2().getDeviceProjectionUseCase().get(ProjectDeviceCommand.builder()
                        .projectionDescriptor(deviceProjectionDescriptor)
                        .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                .accountId(DravevanUI.getCurrent().getDravevanUser().getAccount().getId())
                                .build())
                        .search(searchText)
                        .pageable(pageable)
                        .build());
            }

            @Override
            public int size(String searchText) {
                return dravevanApi.getDeviceServiceV2().getDeviceProjectionUseCase().count(ProjectDeviceCommand.builder()
                        .projectionDescriptor(deviceProjectionDescriptor)
                        .accessRestriction(ProjectDeviceCommand.AccessRestriction.builder()
                                .accountId(DravevanUI.getCurrent().getDravevanUser().getAccount().getId())
                                .build())
                        .search(searchText)
                        .build());
            }
        });

        grid.addTitleXssSave("Devices", false, false);

        // Each text column greys out unmanaged rows: the style generator returns
        // grid-row-unmanaged unless getManaged is exactly TRUE, so a null flag also counts as
        // unmanaged.
        grid.getGrid().addColumn((ValueProvider<DeviceProjection, String>) DeviceProjection::getAddress)
                .setId("address")
                .setCaption("Address")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged")
                .setMaximumWidth(200);

        grid.getGrid().addColumn((ValueProvider<DeviceProjection, String>) DeviceProjection::getDescription)
                .setId("description")
                .setCaption("Description")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged")
                .setMaximumWidth(300);

        // Turns the enum name into readable text: a state printing as ABC_DEF becomes abc def and
        // then Abc def.
        grid.getGrid().addColumn((ValueProvider<DeviceProjection, String> & Serializable) d -> {
                    final String stateAsString = d.getDeviceState().toString();
                    return StringUtils.capitalize(stateAsString.toLowerCase().replace("_", " "));
                })
                .setId("deviceState")
                .setCaption("Running Job")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        grid.getGrid().addColumn((ValueProvider<DeviceProjection, Object>) DeviceProjection::getVendor)
                .setId("vendor")
                .setCaption("Vendor")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        grid.getGrid().addColumn((ValueProvider<DeviceProjection, Object>) DeviceProjection::getType)
                .setId("type")
                .setCaption("Type")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        grid.getGrid().addColumn((ValueProvider<DeviceProjection, String>) DeviceProjection::getModel)
                .setId("model")
                .setCaption("Model")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        grid.getGrid().addColumn((ValueProvider<DeviceProjection, String>) DeviceProjection::getZoneNumber)
                .setId("zoneNumber")
                .setCaption("Zone ID")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) device -> Boolean.TRUE.equals(device.getManaged()) ? null : "grid-row-unmanaged");

        // The image comes from the status converter. Only FAILED rows get a click handler and a
        // pointer cursor; the click opens the history near the pointer.
        grid.getGrid().addComponentColumn((ValueProvider<DeviceProjection, Image> & Serializable) device -> {
                    final Image image = new Image("", DeviceJobStatusToThemeResourceConverter.convertToPresentation(device));

                    if (device.getLastJobStatus() == DeviceJobStatus.FAILED) {
                        image.addClickListener((MouseEvents.ClickListener & Serializable) event -> showDeviceHistoryWindow(event, device));
                        image.addStyleName("cursor-pointer");
                    }

                    return image;
                })
                .setId("lastJobStatus")
                .setCaption("Last Job Status")
                .setStyleGenerator((StyleGenerator<DeviceProjection>) d -> "text-left")
                .setSortProperty("lastJobStatus")
                .setMaximumWidth(150);

        // Shows a filter button only when the projection reports dynamic backup filters; returning
        // null leaves the cell empty. Each click creates a new filters window for that row's
        // address and id.
        grid.getGrid().addComponentColumn((ValueProvider<DeviceProjection, Component> & Serializable) device -> {
                    if (Boolean.TRUE.equals(device.getHasDynamicBackupFilters())) {
                        return new MButton()
                                .withListener((Button.ClickListener & Serializable) e -> new DeviceBackupFiltersWindow(
                                        device.getAddress(),
                                        device.getId(),
                                        getEventListenersRegister()
                                ).show())
                                .withStyleName("borderless")
                                .withStyleName("icon-only")
                                .withStyleName("cursor-pointer")
                                .withStyleName("grid-icon")
                                .withIcon(NetCoreIcons.FILTER);
                    }
                    return null;
                })
                .setSortable(false)
                .setStyleGenerator((StyleGenerator<DeviceProjection>) p -> "text-center")
                .setId("dynamicFilters");

        grid.getGrid().addComponentColumn((ValueProvider<DeviceProjection, Component> & Serializable) device -> {
                    // Untagged rows get no button, and tagged rows open the shared tags window for
                    // their device.
                    if (Boolean.TRUE.equals(device.getTagged())) {
                        return new MButton()
                                .withListener((Button.ClickListener & Serializable) e -> showDeviceTagsWindow(tagsWindow, tagsWidget, device))
                                .withStyleName("borderless")
                                .withStyleName("icon-only")
                                .withStyleName("cursor-pointer")
                                .withStyleName("grid-icon")
                                .withIcon(NetCoreIcons.TAG);
                    }
                    return null;
                })
                .setStyleGenerator((StyleGenerator<DeviceProjection>) p -> "text-center")
                .setSortable(false);

        // Comment icons come from buildCommentColumnIfDeviceHasComments, which returns null for
        // rows without comments.
        grid.getGrid()
                .addComponentColumn((ValueProvider<DeviceProjection, Component> & Serializable) this::buildCommentColumnIfDeviceHasComments)
                .setSortable(false)
                .setStyleGenerator((StyleGenerator<DeviceProjection>) p -> "text-center")
                .setId("comment");

        // button <Add> + button <Edit> + button <Remove>
        createFirstActionBarButtonGroup(grid);

        // button <Info>
        createSecondActionBarButtonGroup(grid);

        // button <Backup now> + button <Discovery now>
        createThirdActionBarButtonGroup(grid);

        // button <Tag> + button <Variables>
        createFourthActionBarButtonGroup(grid, tagsWindow, tagsWidget);

        // The search field supplies the search text that the provider passes to both getEntities
        // and size.
        grid.addSearchField();

        grid.addHeaderComponent(
                new MButton()
                        .withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            // The SELECTION_ONE condition below keeps this button enabled only
                            // with exactly one selected row, so getFirstSelectedEntity names that
                            // device. The full entity is loaded because comment windows work on
                            // DeviceEntity.
                            final Long deviceId = grid.getFirstSelectedEntity().getId();
                            final DeviceEntity device = dravevanApi.getDeviceService().getDevice(deviceId);

                            // Any window already open for this device is closed first, so the
                            // device has at most one comment window from this view.
                            commentWindows.forEach(window -> {
                                        if (Objects.equals(window.getCommentsTarget(), device)) {
                                            window.close();
                                        }
                                    }
                            );

                            CommentWindow<DeviceEntity> commentWindow = new CommentWindow<>(getRole(), device);
                            commentWindow.setConfig(deviceConfig);
                            addEventListener(commentWindow);

                            // The header button opens comments in FULL mode, whereas the row icon
                            // uses PARTIAL mode.
                            commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));

                            // The window is tracked only while open; the close listener above
                            // removes it again.
                            commentWindows.add(commentWindow);
                        }),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );

        // Rows start sorted by address in descending order, and several rows can be selected at
        // once.
        grid.withSort("address", SortDirection.DESCENDING);
        grid.withMultiSelectionModel();

        // Tag operations are wired after the grid exists so that they can reload its rows. An
        // untag that throws ServiceException shows a warning and leaves the rows as they were.
        tagsWidget.setOpsDeclaration(
                DeviceTagsManagementWidget.OpsDeclaration.builder()
                        .unTagOp((device, tags) -> {
                            try {
                                dravevanApi.getTagService().unTagDevice(device, tags, getUser().copy());
                                grid.refreshRows();
                            } catch (ServiceException e) {
                                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                            }
                        })
                        .getTagsOp(dravevanApi.getTagService()::findAllTags)
                        .tagDeviceOp((device, tagName) -> {
                            dravevanApi.getTagService().tagDevice(device, tagName, getUser().copy());
                            grid.refreshRows();
                        })
                        .build());

        grid.setHeightFull();
        return grid;
    }

    /**
     * Returns a comment button for rows whose hasComments is TRUE and null otherwise. A click
     * loads the full device, closes any comment window already open for it, and opens a new
     * PARTIAL window that is tracked in commentWindows until closed.
     */
    private Component buildCommentColumnIfDeviceHasComments(final DeviceProjection device) {
        if (Boolean.TRUE.equals(device.getHasComments())) {
            return new MButton()
                    .withListener((Button.ClickListener & Serializable) e -> {
                        final Long deviceId = device.getId();
                        final DeviceEntity deviceEntity = dravevanApi.getDeviceService().getDevice(deviceId);

                        commentWindows.forEach(window -> {
                                    if (Objects.equals(window.getCommentsTarget(), deviceEntity)) {
                                        window.close();
                                    }
                                }
                        );

                        CommentWindow<DeviceEntity> commentWindow = new CommentWindow<>(getRole(), deviceEntity);
                        commentWindow.setConfig(deviceConfig);
                        addEventListener(commentWindow);

                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));

                        commentWindows.add(commentWindow);
                    })
                    .withStyleName("borderless")
                    .withStyleName("icon-only")
                    .withStyleName("cursor-pointer")
                    .withStyleName("grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);
        }

        return null;
    }

    /**
     * Add and Remove exist only when the profile check is false, while Edit is always present. The
     * removal dialog is built only in that case, so deviceRemovalDialog otherwise stays null. The
     * builder receives showAddDevicePopupWidget and showNoDeviceWidget as callbacks.
     */
    private void createFirstActionBarButtonGroup(@NonNull final GridWidget<DeviceProjection> grid) {

        final List<Component> firstGroupComponents = new ArrayList<>();

        if (!isPanoptaProfileActive()) {
            final MButton addButton = IDeviceViewButtonBuilder.createAndAttachAddButton(
                    grid,
                    this,
                    this::showAddDevicePopupWidget,
                    addDevicePopupWidget
            );

            firstGroupComponents.add(addButton);
        }

        final MButton editButton = IDeviceViewButtonBuilder.createAndAttachEditButton(
                grid,
                this,
                editDevicePopupWidget,
                editMultipleDevicesPopupWidget
        );

        firstGroupComponents.add(editButton);

        if (!isPanoptaProfileActive()) {
            // The dialog text warns that deleting removes the device and also deletes all of its
            // backups.
            deviceRemovalDialog = new ConfirmDialogPopupV3(
                    ConfirmDialogPopupV3.Configuration.builder()
                            .title(" ")
                            .descriptionLayout(
                                    new MCssLayout()
                                            .add(new Span("Deleting the device will remove it from " + ApplicationName.VALUE + " and it will no longer be backed-up."))
                                            .add(new Br(), new Br())
                                            .add(new Span("All backups of the device will also be deleted from the system."))
                            )
                            .confirmBtnCaption("Delete")
                            .build()
            );

            final MButton removeButton = IDeviceViewButtonBuilder.createAndAttachRemoveButton(
                    grid,
                    this,
                    this::showNoDeviceWidget,
                    deviceRemovalDialog
            );

            firstGroupComponents.add(removeButton);
        }

        grid.groupComponents("devices-view-header-group-1", firstGroupComponents);
    }

    /**
     * The Info button sits alone in the second header group.
     */
    private void createSecondActionBarButtonGroup(@NonNull GridWidget<DeviceProjection> grid) {
        // button <Info>
        MButton infoButton = IDeviceViewButtonBuilder.createAndAttachInfoButton(
                grid,
                this
        );

        // attach all buttons into "devices-view-header-group-2" CSS class
        grid.groupComponents("devices-view-header-group-2", infoButton);
    }

    private void createThirdActionBarButtonGroup(@NonNull GridWidget<DeviceProjection> grid) {
        // One dialog instance is shared by Backup now and Discovery now. Each button passes its
        // own callback, which receives the ids of the devices to run.
        runOpConfirmationDialog = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .title("Confirm operation")
                        .descriptionLayout(
                                new MCssLayout()
                                        .add(new Span("Your selection contains some unmanaged devices, run only with managed ones ?"))
                        )
                        .confirmBtnCaption("Run")
                        .build()
        );

        // button <Backup now>
        MButton backupNowButton = IDeviceViewButtonBuilder.createAndAttachBackupNowButton(
                grid,
                this,
                runOpConfirmationDialog,
                devicesSet -> runBackup(devicesSet, grid)
        );

        // button <Discovery now>
        MButton discoveryNowButton = IDeviceViewButtonBuilder.createAndAttachDiscoveryNowButton(
                grid,
                this,
                runOpConfirmationDialog,
                devicesSet -> runDiscovery(devicesSet, grid)
        );

        grid.groupComponents(
                "devices-view-header-group-3",
                backupNowButton,
                discoveryNowButton
        );
    }

    private void createFourthActionBarButtonGroup(GridWidget<DeviceProjection> grid,
                                                  FWindow tagsWindow,
                                                  DeviceTagsManagementWidget tagsWidget
    ) {
        // The tags window and widget passed in are the same instances stored in the fields. The
        // Variables button also gets the device variable service and the UI properties.
        final MButton tagButton = IDeviceViewButtonBuilder.createAndAttachTagButton(grid,
                device -> showDeviceTagsWindow(tagsWindow, tagsWidget, device)
        );
        final MButton variablesButton = IDeviceViewButtonBuilder.createAndAttachVariablesButton(grid,
                this,
                deviceVariableCoreService,
                uiProperties
        );

        grid.groupComponents(
                "devices-view-header-group-4",
                tagButton,
                variablesButton
        );
    }

    /**
     * Returns at once unless the projection's last job status is FAILED.
     */
    private void showDeviceHistoryWindow(MouseEvents.ClickEvent event, DeviceProjection device) {
        if (device.getLastJobStatus() != DeviceJobStatus.FAILED) {
            return;
        }

        DeviceHistoryJobGetResult commandResult;
        try {
            // A missing device or denied access shows a warning and ends the method.
            commandResult = dravevanApi.getDeviceServiceV2()
                    .getDeviceHistoryGetUseCase()
                    .getDeviceHistory(new DeviceHistoryJobGetCommand(device.getUuid(), getAccount()));
        } catch (DeviceNotFoundException | AccessDeniedException e) {
            UiUtils.showSanitizedNotification(
                    "Warning",
                    e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Four outcomes: a failed lookup shows the result's error; a successful job shows its
        // message as an assistive notification; a failed job opens the detail window; anything
        // else means no job has run yet.
        if (commandResult.isSuccessful()) {
            HistoryJob historyJob = commandResult.getHistoryJob();

            if (historyJob.isSuccessful()) {
                UiUtils.showSanitizedNotification(
                        "Info",
                        commandResult.getHistoryJob().getMessage(),
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } else if (historyJob.isFailed()) {
                var window = new FailedHistoryJobInfoWindow();
                // Places the window 340 pixels left of the click at the same height; a click at x
                // 500, y 300 opens it at 160, 300.
                window.setPosition(event.getClientX() - 340, event.getClientY());
                window.show(historyJob);
            } else {
                UiUtils.showSanitizedNotification(
                        "Info",
                        "No job has ran yet for the device",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        } else {
            UiUtils.showSanitizedNotification(
                    "Warning",
                    commandResult.getError(),
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    @SuppressWarnings("unchecked")
    private void runBackup(Collection<Long> deviceIds, GridWidget<DeviceProjection> grid) {
        // The selection is cleared before starting. The ids are copied into a HashSet, so a
        // repeated id is sent once, and the user is passed as a copy, as in the other service
        // calls here.
        grid.resetSelectionModel();
        dravevanApi.getDeviceService().backupNowForIds(new HashSet<>(deviceIds), getUser().copy());
    }

    @SuppressWarnings("unchecked")
    private void runDiscovery(Collection<Long> deviceIds, GridWidget<DeviceProjection> grid) {
        // Works like runBackup but starts discovery for the ids.
        grid.resetSelectionModel();
        dravevanApi.getDeviceService().discoverNow(new HashSet<>(deviceIds), getUser().copy());
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        // The only button this view listens to directly is the prompt's Add device button, so any
        // click opens the first-device form.
        showAddFirstDeviceWidget();
    }

    @Override
    public void onConfirm(final EventObject event) {
        // Handles confirmations from both add forms and from the single-device edit popup. Other
        // event types are ignored.
        if (event instanceof DeviceAdditionEvent) {
            final DeviceAdditionEvent additionEvent = (DeviceAdditionEvent) event;
            // Records whether addDevice returned normally. The finally block acts only on success,
            // so after a failure the form keeps what was typed.
            boolean added = false;

            try {
                dravevanApi.getDeviceService().addDevice(((DeviceAdditionEvent) event).getDevice(), getUser().copy());
                added = true;
            } catch (ServiceException e) {
                // On failure the add popup is hidden unless the user chose to add another device;
                // this also runs when the first-device form was the source.
                if (!additionEvent.getAddAnother()) {
                    addDevicePopupWidget.setPopupVisible(false);
                }

                UiUtils.showSanitizedNotification(
                        "Warning",
                        "Cannot add device: " + e.getMessage(),
                        Notification.Type.WARNING_MESSAGE);
            } finally {
                // The source decides what follows. From the first-device form, add another clears
                // the fields and keeps the checkbox; otherwise the grid replaces the form. From
                // the popup, add another clears the popup; otherwise it is hidden, and in both
                // popup cases the rows are reloaded.
                if (event.getSource() instanceof AddFirstDeviceFormWidget && added) {
                    if (additionEvent.getAddAnother()) {
                        addDeviceFormWidget.partialClear();
                    } else {
                        showDeviceTableWidget();
                    }
                } else if (event.getSource() instanceof AddDeviceFormWidget && added) {
                    if (additionEvent.getAddAnother()) {
                        addDevicePopupWidget.partialClear();
                    } else {
                        addDevicePopupWidget.setPopupVisible(false);
                    }

                    deviceGridWidget.refreshRows();
                }
            }
        } else if (event instanceof EditDeviceConfirmEvent) {
            final EditDeviceConfirmEvent editEvent = ((EditDeviceConfirmEvent) event);
            String oldDscr = null;

            // A null new description means unchanged. Otherwise the new text is written to the
            // entity first and the old value is kept so that a failure can restore it.
            if (Objects.nonNull(editEvent.getNewDscr())) {
                oldDscr = editEvent.getDevice().getDescription();
                editEvent.getDevice().setDescription(editEvent.getNewDscr());
            }

            try {
                // The new address and owner name go to the service as separate arguments. On
                // success the selection is cleared and the popup hidden.
                dravevanApi.getDeviceService().updateDevice(editEvent.getDevice(), editEvent.getNewAddress(), editEvent.getOwnerName(), getUser().copy());

                deviceGridWidget.resetSelectionModel();
                editDevicePopupWidget.setPopupVisible(false);
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                // On failure the popup stays open with its schedule list reloaded, and the
                // entity's description is put back so it does not keep an unsaved value.
                editDevicePopupWidget.setSchedules(dravevanApi.getScheduleService().getSchedules());

                if (Objects.nonNull(editEvent.getNewDscr())) {
                    editEvent.getDevice().setDescription(oldDscr);
                }
            }
        }
    }

    /**
     * Reloads the rows, then adds the grid with expand ratio 1 and makes the view full size so the
     * grid fills the space.
     */
    private void showDeviceTableWidget() {
        removeAllComponents();
        deviceGridWidget.refreshRows();
        add(deviceGridWidget, 1f);
        setSizeFull();
    }

    /**
     * completeClear unticks Create another device and binds a fresh entity before the form is
     * centred. The view height becomes undefined so the long form sizes itself.
     */
    private void showAddFirstDeviceWidget() {
        removeAllComponents();
        addDeviceFormWidget.completeClear();
        add(addDeviceFormWidget, Alignment.MIDDLE_CENTER);
        setHeightUndefined();
    }

    protected void showAddDevicePopupWidget() {
        // The popup is shown before clearing; clearing binds a new entity and focuses the hostname
        // field.
        addDevicePopupWidget.setPopupVisible(true);
        addDevicePopupWidget.completeClear();
    }

    protected void showNoDeviceWidget() {
        // Resets component alignment, replaces the content with the prompt and lets the height
        // follow it.
        setDefaultComponentAlignment(ALIGNMENT_DEFAULT);
        removeAllComponents();
        addComponent(noDeviceWidget);
        setHeightUndefined();
    }

    private void showDeviceTagsWindow(FWindow tagsWindow, DeviceTagsManagementWidget tagsWidget, DeviceProjection device) {
        // Loads the full entity by id for the widget, sets a two-line caption with the address,
        // then shows the window on this view's UI and focuses it.
        tagsWidget.refresh(dravevanApi.getDeviceService().getDevice(device.getId()));
        tagsWindow.withCaptionAsTwoLines("Device tags", "Device: " + device.getAddress());

        UiUtils.showWindow(tagsWindow, getUI());
        tagsWindow.focus();
    }

    /**
     * Only stores the three collaborators; no widget exists until enter calls buildUi.
     */
    public DeviceView(final DravevanApi dravevanApi,
                      final UiProperties uiProperties,
                      final IDeviceVariableCoreService deviceVariableCoreService) {
        this.dravevanApi = dravevanApi;
        this.uiProperties = uiProperties;
        this.deviceVariableCoreService = deviceVariableCoreService;
    }

    /**
     * Static nested layout holding a centred message and an Add device button. The button's action
     * is supplied by the view through addClickListener.
     */
    private static class NoDeviceWidget extends MVerticalLayout {

        private static final long serialVersionUID = -4487074491088088534L;

        private final Button addDeviceButton;

        NoDeviceWidget() {
            this.addDeviceButton = new MButton("Add device");

            add(
                    new MCssLayout()
                            .add(new H2("Add your devices"))
                            .add(new Br())
                            .add(new Span("We see you have no devices added to"))
                            .add(new Span(ApplicationName.VALUE)
                                    .withStyleName("white-space-left")
                                    .withStyleName("white-space-right")
                            )
                            .add(new Span("yet."))
                            .add(new Br())
                            .add(new Br())
                            .add(new Span("Please add your devices here."))
                            .add(new Br())
                            .add(new Br())
                            .add(new Br())
                            .withStyleName("text-center"),
                    Alignment.MIDDLE_CENTER);

            add(addDeviceButton, Alignment.MIDDLE_CENTER);
            setMargin(true);
        }

        void addClickListener(Button.ClickListener clickListener) {
            // A null listener fails at once with a NullPointerException carrying this message.
            Objects.requireNonNull(clickListener, "Click listener cannot be null.");
            this.addDeviceButton.addClickListener(clickListener);
        }
    }

    /**
     * Popup that holds an AddDeviceFormWidget. The delegating methods cast the popup component
     * back to that type, which holds because both constructors install one.
     */
    private class AddDevicePopupWidget extends PopupView implements HasConfirmListener<EventObject> {

        private static final long serialVersionUID = -1668326825618332046L;

        AddDevicePopupWidget() {
            this(new AddDeviceFormWidget());
        }

        AddDevicePopupWidget(final AddDeviceFormWidget widget) {
            // The minimized content is null, so the popup is opened from code through
            // setPopupVisible rather than by clicking a visible label.
            super(null, widget);

            // The popup stays open when the pointer leaves it, and closes through Escape,
            // setPopupVisible(false) or the confirm flow.
            setHideOnMouseOut(false);

            // Created once so the same instance can be removed again when the popup hides.
            final ShortcutListener escListener = new ShortcutListener("", ShortcutAction.KeyCode.ESCAPE, null) {
                @Override
                public void handleAction(Object sender, Object target) {
                    AddDevicePopupWidget.this.setPopupVisible(false);
                }
            };

            // Enter and Escape are bound only while the popup is visible, so they don't act from
            // the grid when it is hidden. Hiding also calls closeDeviceCredentialWindow on the
            // form.
            addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
                if (event.isPopupVisible()) {
                    widget.addEnterClickShortcut();
                    widget.addShortcutListener(escListener);
                } else {
                    widget.removeEnterClickShortcut();
                    widget.removeShortcutListener(escListener);
                    widget.closeDeviceCredentialWindow();
                }
            });
        }

        public void addConfirmListener(final ConfirmListener<EventObject> confirmListener) {
            ((AddDeviceFormWidget) getContent().getPopupComponent()).addConfirmListener(confirmListener);
        }

        void partialClear() {
            ((AddDeviceFormWidget) getContent().getPopupComponent()).partialClear();
        }

        void completeClear() {
            ((AddDeviceFormWidget) getContent().getPopupComponent()).completeClear();
        }
    }

    /**
     * Compact add form for the popup: the hostname on top, the optional fields in a form layout
     * under a separator, then the checkbox and the confirm button.
     */
    private class AddDeviceFormWidget extends AbstractAddDeviceFormWidget {

        private static final long serialVersionUID = -4039195717759213170L;

        AddDeviceFormWidget() {
            super();

            setWidth(500, Sizeable.Unit.PIXELS);
            setMargin(true);
            setSpacing(true);

            add(new H2("Add device").withStyleName("text-center"), Alignment.MIDDLE_CENTER);
            add(hostnameTextField.withFullWidth());

            credentialsComboBox.setWidthFull();
            enablePasswordComboBox.setWidthFull();
            configurePasswordComboBox.setWidthFull();

            add(new Separator("Optional"));

            add(new MFormLayout()
                    .withMargin(false)
                    .with(descriptionTextField.withFullWidth())
                    .with(zoneComboBox.withFullWidth())
                    .with(scheduleComboBox.withFullWidth())
                    .with(credentialsComboBox)
                    .with(enablePasswordComboBox)
                    .with(configurePasswordComboBox)
            );

            add(
                    new MVerticalLayout()
                            .withSpacing(true)
                            .withMargin(false)
                            .add(addAnotherDeviceCheckBox, Alignment.MIDDLE_CENTER)
                            .add(confirmButton, Alignment.MIDDLE_CENTER)
            );
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            Objects.requireNonNull(confirmButton, "Add confirm listener before attach this widget to the UI.");

            // validate runs the field validators, such as the required and address checks on the
            // hostname. On success the bound entity is sent with this form as source; on failure
            // the hostname field gets focus.
            if (super.binder.validate().isOk()) {
                final DeviceEntity device = binder.getBean();
                super.confirmListener.onConfirm(new DeviceAdditionEvent(this, device, super.addAnotherDeviceCheckBox.getValue()));
            } else {
                super.hostnameTextField.focus();
            }
        }
    }

    /**
     * Guided form for the first device, where each field sits in a row beside a text explaining
     * it. Enter confirms from construction on, unlike the popup form, which binds Enter only while
     * visible.
     */
    private class AddFirstDeviceFormWidget extends AbstractAddDeviceFormWidget {

        private static final long serialVersionUID = 6084154494448990914L;

        private final MCssLayout titleLayout = new MCssLayout()
                .add(new H2("Adding the first device"), new Br())
                .add(new Span("Since this is the first time you are adding a device, let us show you how it works!"))
                .add(new Br());

        private final MCssLayout hostnameDescriptionLayout = new MCssLayout()
                .add(new Span("This is the only required field."), new Br())
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-right"))
                .add(new Span("will discover the device and select the"), new Br())
                .add(new Span("working credentials for this device automatically."), new Br());

        private final MCssLayout descriptionDescriptionLayout = new MCssLayout()
                .add(new Span("You can type a description for this device,"), new Br())
                .add(new Span("which can help you find and identify it later on."), new Br());

        private final MCssLayout zoneDescriptionLayout = new MCssLayout()
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-right"))
                .add(new Span("supports distributed polling and remote networks through our 'Zones' feature. For more information, check 'What are Zones?' on the 'Zones' screen."), new Br());

        private final MCssLayout scheduleDescriptionLayout = new MCssLayout()
                .add(new Span("You can specify a schedule. By default the schedule marked"), new Br())
                .add(new Span("as 'Default' in the schedule configuration will be used."), new Br());

        private final MCssLayout credentialsDescriptionLayout = new MCssLayout()
                .add(new Span("You can let"))
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
                .add(new Span("discover which credentials are valid for this"), new Br())
                .add(new Span("device (from the 'Credentials' list), or you can Bind (hard-set)"), new Br())
                .add(new Span("which credentials to use for this device."), new Br());

        private final MCssLayout enablePasswordDescriptionLayout = new MCssLayout()
                .add(new Span("You can let"))
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
                .add(new Span("discover which enable password is valid for"), new Br())
                .add(new Span("this device (from the 'Credentials' list), or You can Bind (hard-set)"), new Br())
                .add(new Span("which enable password to use for this device."), new Br())
                .add(new Br())
                .add(new Span("Password of the login user will always be tried to switch to enable"), new Br())
                .add(new Span("or configure mode first. This option will be ignored for vendors which"), new Br())
                .add(new Span("do not use enable or configure mode at all."), new Br());

        private final MCssLayout configurePasswordDescriptionLayout = new MCssLayout()
                .add(new Span("You can let"))
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
                .add(new Span("discover which configure password is valid for"), new Br())
                .add(new Span("this device (from the 'Credentials' list), or You can Bind (hard-set)"), new Br())
                .add(new Span("which configure password to use for this device."), new Br())
                .add(new Br())
                .add(new Span("Password of the login user will always be tried to switch to enable"), new Br())
                .add(new Span("or configure mode first. This option will be ignored for vendors which"), new Br())
                .add(new Span("do not use enable or configure mode at all."), new Br());

        private final MCssLayout confirmDescriptionLayout = new MCssLayout()
                .add(new Span("Clicking 'confirm' will add this device and start its discovery process."), new Br())
                .add(new Span("After the device is discovered, it will be backed-up according to its schedule."))
                .add(new Br());

        AddFirstDeviceFormWidget() {
            super();

            removeAllComponents();
            withStyleName("add-first-device-widget");
            withFullWidth();
            withResponsive(true);

            titleLayout.addStyleName("text-center");
            add(titleLayout);

            // Rows use the row and slot styles to pair a field with its explanation; in the
            // hostname row the field is aligned to the right.
            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("row")
                    .add(
                            new MVerticalLayout()
                                    .withMargin(false)
                                    .withUndefinedWidth()
                                    .withStyleName("slot")
                                    .add(
                                            new MCssLayout()
                                                    .withStyleName("hostname-field")
                                                    .add(hostnameTextField.withFullWidth()),
                                            Alignment.MIDDLE_RIGHT)
                    )
                    .add(hostnameDescriptionLayout.withStyleName("slot")));

            add(new MCssLayout()
                    .withFullWidth()
                    .add(new SeparatorHorizontal().withStyleName("margin-top", "m"))
                    .add(new MLabel("These fields are optional.")
                            .withWidth("90%")
                            .withStyleName("bold", "large", "text-right")
                    ), Alignment.MIDDLE_CENTER);

            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("row")
                    .add(new MFormLayout(descriptionTextField).withStyleName("slot").withUndefinedSize().withMargin(false))
                    .add(descriptionDescriptionLayout.withStyleName("slot")));

            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("row")
                    .add(new MFormLayout(zoneComboBox).withStyleName("slot").withUndefinedSize().withMargin(false))
                    .add(zoneDescriptionLayout.withStyleName("slot")));

            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("row")
                    .add(new MFormLayout(scheduleComboBox).withStyleName("slot").withUndefinedSize().withMargin(false))
                    .add(scheduleDescriptionLayout.withStyleName("slot")));

            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("row")
                    .add(new MFormLayout(credentialsComboBox).withStyleName("slot").withUndefinedSize().withMargin(false))
                    .add(credentialsDescriptionLayout.withStyleName("slot")));

            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("row")
                    .add(new MFormLayout(enablePasswordComboBox).withStyleName("slot").withUndefinedSize().withMargin(false))
                    .add(enablePasswordDescriptionLayout.withStyleName("slot")));

            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("row")
                    .add(new MFormLayout(configurePasswordComboBox).withStyleName("slot").withUndefinedSize().withMargin(false))
                    .add(configurePasswordDescriptionLayout.withStyleName("slot")));

            // The checkbox, the confirm button and a note about discovery and backup are stacked
            // and centred, with a top margin only.
            add(new MVerticalLayout()
                    .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                    .withMargin(new MarginInfo(true, false, false, false))
                    .add(addAnotherDeviceCheckBox)
                    .add(confirmButton)
                    .add(confirmDescriptionLayout));

            addEnterClickShortcut();
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            Objects.requireNonNull(confirmButton, "Add confirm listener before attach this widget to the UI.");

            if (super.binder.validate().isOk()) {
                final DeviceEntity device = binder.getBean();
                // The address is trimmed before the event is sent, so leading or trailing spaces
                // typed here never reach addDevice; the popup form sends the address as entered.
                device.setAddress(device.getAddress().trim());
                super.confirmListener.onConfirm(new DeviceAdditionEvent(this, device, super.addAnotherDeviceCheckBox.getValue()));
            } else {
                super.hostnameTextField.focus();
            }
        }
    }

    /**
     * Shared fields, binder and confirm wiring for both add forms. As an inner class it reads the
     * view's API, role, user and event register in its constructor, so it can only be built after
     * the view's constructor has run, as buildUi does.
     */
    private abstract class AbstractAddDeviceFormWidget extends MVerticalLayout implements HasConfirmListener<EventObject>, Button.ClickListener {

        final MTextField hostnameTextField = new MTextField("Device IP/hostname");
        final MTextField descriptionTextField = new MTextField("Description");
        final DeviceCredentialComboBox credentialsComboBox;
        final CliModeChangePasswordComboBox enablePasswordComboBox;
        final CliModeChangePasswordComboBox configurePasswordComboBox;
        final ScheduleComboBoxV2 scheduleComboBox;
        final MButton confirmButton = new MButton("Confirm");
        final MCheckBox addAnotherDeviceCheckBox = new MCheckBox("Create another device");
        final SecuredZoneComboBox zoneComboBox;
        /**
         * The binder works on a bean set through setBean in partialClear. Until that call getBean
         * returns null, so a form must be cleared before it is confirmed.
         */
        final BeanValidationBinder<DeviceEntity> binder = new BeanValidationBinder<>(DeviceEntity.class);
        private ConfirmListener<EventObject> confirmListener;

        AbstractAddDeviceFormWidget() {
            // EAGER sends each keystroke to the server so that validation follows typing.
            // Addresses and descriptions are capped at 255 characters.
            hostnameTextField.setValueChangeMode(ValueChangeMode.EAGER);
            hostnameTextField.setMaxLength(255);
            hostnameTextField.focus();
            hostnameTextField.setEnabled(true);

            descriptionTextField.setMaxLength(255);

            // The schedule, zone and credential widgets need the API and the user, so they are
            // built here rather than at field declaration.
            this.scheduleComboBox = new ScheduleComboBoxV2(dravevanApi, true);
            this.scheduleComboBox.setCaption("Backup schedule");

            confirmButton.addClickListener(this);

            zoneComboBox = new SecuredZoneComboBox(dravevanApi, getUser());
            zoneComboBox.setCaption("Zone");
            zoneComboBox.setTextInputAllowed(false);

            credentialsComboBox = new DeviceCredentialComboBox(getRole(), dravevanApi, getUser().copy());
            // Each combo box is registered with the view's event listener register.
            getEventListenersRegister().addEventListener(credentialsComboBox);
            enablePasswordComboBox = new CliModeChangePasswordComboBox(getRole(), dravevanApi, "Enable password", getUser());
            getEventListenersRegister().addEventListener(enablePasswordComboBox);
            configurePasswordComboBox = new CliModeChangePasswordComboBox(getRole(), dravevanApi, "Configure password", getUser());
            getEventListenersRegister().addEventListener(configurePasswordComboBox);

            // The hostname is required and must pass AddressValidator; the two messages separate
            // an empty value from an invalid address.
            binder.forField(hostnameTextField)
                    .asRequired("Device IP/hostname is required")
                    .withValidator(new AddressValidator("Device address must be a valid hostname, IPv4 or IPv6 address"))
                    .bind((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getAddress, (Setter<DeviceEntity, String> & Serializable) DeviceEntity::setAddress);
            binder.forField(descriptionTextField)
                    .bind((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getDescription, (Setter<DeviceEntity, String> & Serializable) DeviceEntity::setDescription);
            binder.forField(zoneComboBox)
                    .bind((ValueProvider<DeviceEntity, ZoneEntity> & Serializable) DeviceEntity::getZone, (Setter<DeviceEntity, ZoneEntity> & Serializable) DeviceEntity::setZone);
            binder.forField(scheduleComboBox)
                    .bind((ValueProvider<DeviceEntity, ScheduleEntity> & Serializable) DeviceEntity::getSchedule,
                            ((Setter<DeviceEntity, ScheduleEntity> & Serializable) (bean, value) -> {
                                // Choosing no schedule makes the device track the default one:
                                // clearing the box writes null and true, and choosing a schedule
                                // writes it and false.
                                bean.setSchedule(value);
                                bean.setTrackDefaultSchedule(value == null);
                            }));
            // bound values are taken from the combo box selection, not from the field value
            binder.forField(credentialsComboBox)
                    .bind(device -> null,
                            (Setter<DeviceEntity, String> & Serializable) (device, unused) ->
                                    device.setBoundDeviceCredential(credentialsComboBox.getSelectedDeviceCredential()));
            binder.forField(enablePasswordComboBox)
                    .bind(device -> null,
                            (Setter<DeviceEntity, String> & Serializable) (device, unused) ->
                                    device.setBoundEnablePassword(enablePasswordComboBox.getSelectedCliModeChangePassword()));
            binder.forField(configurePasswordComboBox)
                    .bind(device -> null,
                            (Setter<DeviceEntity, String> & Serializable) (device, unused) ->
                                    device.setBoundConfigurePassword(configurePasswordComboBox.getSelectedCliModeChangePassword()));

            setSizeFull();
            setMargin(false);
            setSpacing(false);
        }

        void closeDeviceCredentialWindow() {
            credentialsComboBox.closeWindow();
        }

        void addEnterClickShortcut() {
            confirmButton.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        }

        void removeEnterClickShortcut() {
            confirmButton.removeClickShortcut();
        }

        void partialClear() {
            // Binds a fresh DeviceEntity that tracks the default schedule, selects the default or
            // first zone and focuses the hostname. The checkbox keeps its value, which is what
            // lets add another continue with the next device.
            final DeviceEntity device = new DeviceEntity();
            device.setTrackDefaultSchedule(true);
            binder.setBean(device);
            zoneComboBox.selectDefaultOrFirst();
            hostnameTextField.focus();
        }

        void completeClear() {
            // Unticks the checkbox as well, for a form that is opened anew.
            addAnotherDeviceCheckBox.setValue(false);
            partialClear();
        }

        @Override
        public void addConfirmListener(final ConfirmListener<EventObject> confirmListener) {
            // Only one listener is kept; a later call replaces it.
            Objects.requireNonNull(confirmListener, "Confirm listener must not be null.");
            this.confirmListener = confirmListener;
        }
    }

    /**
     * Sent from either add form to onConfirm. The source is the form itself, which onConfirm uses
     * to choose the follow-up, and addAnother is the checkbox value at confirm time.
     */
    class DeviceAdditionEvent extends EventObject {

        private final DeviceEntity device;
        private final Boolean addAnother;

        DeviceAdditionEvent(Object source, DeviceEntity device, Boolean addAnother) {
            super(source);

            this.device = device;
            this.addAnother = addAnother;
        }

        public DeviceEntity getDevice() {
            return device;
        }

        public Boolean getAddAnother() {
            return addAnother;
        }
    }
}
