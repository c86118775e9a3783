/*
 * Builds the header buttons of a device grid (remove, edit, add, info, backup now, discover now,
 * tags, variables), each through a static factory that creates an MButton, wires its click
 * listener and registers it on the grid header with the conditions that govern it. Click listeners
 * read the grid's selection when clicked, map projections to their IDs and hand off to the device
 * service, a popup widget, a confirmation dialog or a caller-supplied action. The conditions
 * combine a role check that excludes READ_ONLY, a check that no sync or import is running for the
 * captured user, and rules on the selection. Dialogs and popups that a button drives are passed to
 * addHeaderComponent next to the button.
 */
package net.dravevan.ui.view.device;

import com.vaadin.event.selection.SelectionEvent;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.ui.IDravevanViewDataProvider;
import net.dravevan._new.ui.properties.UiProperties;
import net.dravevan._new.ui.widget.variables.DeviceVariablesConfigWindowWidget;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.ui.widget.DeviceInfoWidget;
import net.dravevan.ui.widget.device.EditDevicePopupWidget;
import net.dravevan.ui.widget.device.EditMultipleDevicesPopupWidget;

import org.vaadin.viritin.button.MButton;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Declares no abstract methods and serves only as a holder for the static factories below, each
 * returning the button it has already attached.
 */
public interface IDeviceViewButtonBuilder {


    @NonNull
    static MButton createAndAttachRemoveButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider dataProvider,
            @NonNull final IDravevanViewDataProvider.StandardAction noDeviceWidgetAction,
            @NonNull final ConfirmDialogPopupV3 deviceRemovalDialog
    ) {
        // The user is read once, when the button is built, and the same instance is used both for
        // the delete call and for the sync check in the header condition.
        final DravevanUser userInstanceCopy = dataProvider.getUserProjection();
        final Button.ClickListener clickListener;
        {
            // The intersection cast with Serializable makes the lambda serializable, so the
            // listener can be serialized together with the Vaadin component that holds it.
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                // retrieve selected devices
                Set<DeviceProjection> devices = grid.getSelectedEntities();
                // retrieve number of selected devices
                int selectedNum = devices.size();

                // based on number of selected devices, set the dialog title
                if (selectedNum == 1) {
                    // Exactly one selected device gets the singular title; any other count, zero
                    // included, gets the plural one.
                    deviceRemovalDialog.updateTitle("Delete this device?");
                } else {
                    deviceRemovalDialog.updateTitle("Delete these devices?");
                }

                // set a listener for the dialog
                deviceRemovalDialog.setConfirmationListener(() -> {
                    // The confirmation listener is replaced on every click and closes over the set
                    // read at that click, so confirming deletes what was selected when Remove was
                    // pressed.
                    try {
                        // delete devices by IDs
                        dataProvider.getDravevanApi().getDeviceService().deleteDevice(
                                devices.stream()
                                        .map(DeviceProjection::getId)
                                        .collect(Collectors.toSet()),
                                userInstanceCopy
                        );

                        // Selection is reset only after a successful delete; on ServiceException
                        // the selection stays as it was.
                        grid.resetSelectionModel();
                    } catch (ServiceException e) {
                        // The exception is not rethrown, so after the warning the code still goes
                        // on to the refresh and to closing the dialog.
                        UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    }

                    // refresh or execute action for no devices registered
                    if (dataProvider.getDravevanApi().getDeviceService().countDevices() == 0) {
                        // When no devices remain at all, the caller's action replaces the grid
                        // content instead of refreshing rows that no longer exist.
                        noDeviceWidgetAction.execute();
                    } else {
                        grid.refreshRows();
                    }

                    // Reached on success and on failure alike, so the dialog never stays open
                    // after confirming.
                    deviceRemovalDialog.close();
                });

                // set decline listener
                deviceRemovalDialog.setDeclineListener(() -> deviceRemovalDialog.close());
                // show the dialog
                deviceRemovalDialog.show();

            };
        }

        final MButton removeButton = new MButton("Remove").withListener(clickListener);
        {
            // Once nothing is selected, a dialog left open from an earlier click is closed so it
            // cannot be confirmed against a selection the user has cleared.
            grid.getGrid().addSelectionListener((SelectionListener & Serializable) (SelectionEvent event) -> {
                if (event.getAllSelectedItems().isEmpty()) {
                    deviceRemovalDialog.close();
                }
            });

            // Remove is allowed only for non-read-only roles, while no sync or import is running
            // for the captured user, and with a positive selection.
            grid.addHeaderComponent(
                    removeButton,
                    new MultiCondition()
                            .add((AccessCondition) () -> dataProvider.getRole() != Role.READ_ONLY)
                            .add((AccessCondition) () -> !dataProvider.getDravevanApi().getSyncEndpoint().isAnySyncOrImportRunning(userInstanceCopy))
                            .add(DefinedConditions.SELECTION_POSITIVE),
                    deviceRemovalDialog

            );
        }
        return removeButton;
    }

    @NonNull
    static MButton createAndAttachEditButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider viewDataProvider,
            @NonNull final EditDevicePopupWidget editDevicePopupWidget,
            @NonNull final EditMultipleDevicesPopupWidget editMultipleDevicesPopupWidget
    ) {
        final DravevanUser userInstanceCopy = viewDataProvider.getUserProjection();
        final Button.ClickListener clickListener;
        {
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                // Copied into a list so the single-device case can use get(0) on it.
                final List<DeviceProjection> selectedDevices = new ArrayList<>(grid.getSelectedEntities());

                Set<ScheduleEntity> schedules = viewDataProvider.getDravevanApi().getScheduleService().getSchedules();

                // Exactly one device opens the single-device popup with its full entity fetched by
                // ID; every other count goes to the multi-device popup with entities fetched by
                // the set of selected IDs.
                if (selectedDevices.size() == 1) {
                    DeviceEntity device = viewDataProvider.getDravevanApi()
                            .getDeviceService()
                            .getDevice(selectedDevices.get(0).getId());

                    // The popup is initialised with the device and the schedules loaded above
                    // before it is made visible.
                    editDevicePopupWidget.init(device, schedules);
                    editDevicePopupWidget.setPopupVisible(true);
                } else {
                    Set<DeviceEntity> devices = viewDataProvider.getDravevanApi().getDeviceService().getDevicesById(
                            selectedDevices.stream()
                                    .map(DeviceProjection::getId)
                                    .collect(Collectors.toSet())
                    );

                    editMultipleDevicesPopupWidget.open(devices);
                }
            };
        }

        final MButton editButton = new MButton("Edit").withListener(clickListener);
        {
            // Same three conditions as Remove; both popups are handed over with the button.
            grid.addHeaderComponent(
                    editButton,
                    new MultiCondition()
                            .add((AccessCondition) () -> viewDataProvider.getRole() != Role.READ_ONLY)
                            .add((AccessCondition) () -> !viewDataProvider.getDravevanApi().getSyncEndpoint().isAnySyncOrImportRunning(userInstanceCopy))
                            .add(DefinedConditions.SELECTION_POSITIVE),
                    editMultipleDevicesPopupWidget, editDevicePopupWidget
            );
        }
        return editButton;
    }

    @NonNull
    static MButton createAndAttachAddButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider viewDataProvider,
            @NonNull final IDravevanViewDataProvider.StandardAction addAction,
            @NonNull final PopupView addDevicePopupWidget
    ) {
        // Takes a copy of the current user when the button is built; that copy is used for the
        // zone count and for the sync check.
        final DravevanUser userInstanceCopy = viewDataProvider.getUser().copy();
        final Button.ClickListener clickListener;
        {
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                // Counts the zones the user can access using a filter built with no criteria set.
                long count = viewDataProvider.getDravevanApi().getZoneService().countZones(ZoneFilter.builder().build(), userInstanceCopy);

                // With zero accessible zones the add action is not run and a warning is shown
                // instead; any positive count runs it.
                if (count == 0) {
                    UiUtils.showSanitizedNotification("Warning", "You need access to at least one zone to add devices", Notification.Type.WARNING_MESSAGE);

                } else {
                    addAction.execute();
                }
            };
        }

        final MButton addButton = new MButton("Add").withListener(clickListener);
        {
            // Unlike Remove and Edit, Add has no selection condition; it depends only on role and
            // on no sync or import running.
            grid.addHeaderComponent(
                    addButton,
                    new MultiCondition()
                            .add((AccessCondition) () -> viewDataProvider.getRole() != Role.READ_ONLY)
                            .add((ComponentCondition) () -> !viewDataProvider.getDravevanApi().getSyncEndpoint().isAnySyncOrImportRunning(userInstanceCopy)),
                    addDevicePopupWidget
            );
        }
        return addButton;
    }

    @NonNull
    static MButton createAndAttachInfoButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider viewDataProvider
    ) {
        final Button.ClickListener clickListener;
        {
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                final Set<DeviceProjection> selectedDevices = grid.getSelectedEntities();
                // A new info widget is built on every click with the current role and
                // event-listener register, so nothing carries over between clicks.
                final DeviceInfoWidget deviceInfoWidget = new DeviceInfoWidget(
                        viewDataProvider.getRole(),
                        viewDataProvider.getEventListenersRegister()
                );

                // Projections are turned into full entities through one lookup by the set of
                // selected IDs before the widget opens.
                final Set<DeviceEntity> devices = viewDataProvider.getDravevanApi().getDeviceService().getDevicesById(
                        selectedDevices.stream()
                                .map(DeviceProjection::getId)
                                .collect(Collectors.toSet())
                );

                deviceInfoWidget.open(devices);
            };
        }

        final MButton infoButton = new MButton("Info").withListener(clickListener);
        {
            // Guarded only by a positive selection, so read-only roles can open Info as well.
            grid.addHeaderComponent(
                    infoButton,
                    DefinedConditions.SELECTION_POSITIVE
            );
        }
        return infoButton;
    }

    @NonNull
    static MButton createAndAttachBackupNowButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider viewDataProvider,
            @NonNull final ConfirmDialogPopupV3 runOpConfirmationDialog,
            @NonNull final IDravevanViewDataProvider.SpecificAction<Set<Long>> backupAction
    ) {
        final Button.ClickListener clickListener;
        {
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                Set<DeviceProjection> devices = grid.getSelectedEntities();

                // If any selected device is unmanaged the backup waits for confirmation; if all
                // are managed it runs at once. Selecting managed A and unmanaged B therefore shows
                // the dialog first.
                boolean hasUnmanagedDevice = devices.stream().anyMatch(d -> !d.getManaged());

                if (hasUnmanagedDevice) {
                    // The listener is set anew on each click and captures that click's selection,
                    // so a confirmation applies to the devices selected when the button was
                    // pressed.
                    runOpConfirmationDialog.setConfirmationListener(() -> {
                        Set<Long> devicesToBackup = devices.stream()
                                .map(DeviceProjection::getId)
                                .collect(Collectors.toSet());

                        backupAction.execute(devicesToBackup);
                        runOpConfirmationDialog.close();
                    });
                    runOpConfirmationDialog.setDeclineListener(() -> runOpConfirmationDialog.close());
                    runOpConfirmationDialog.show();
                } else {
                    Set<Long> devicesForBackup = devices.stream()
                            .map(DeviceProjection::getId)
                            .collect(Collectors.toSet());

                    backupAction.execute(devicesForBackup);
                }
            };
        }

        final MButton backupNowButton = new MButton("Backup now").withListener(clickListener);
        {
            // Requires a non-read-only role, a positive selection and the managed rule below; no
            // sync check is added here.
            grid.addHeaderComponent(
                    backupNowButton,
                    new MultiCondition()
                            .add((AccessCondition) () -> viewDataProvider.getRole() != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_POSITIVE)
                            .add((ComponentCondition) () -> {
                                List<DeviceProjection> selectedEntities = new ArrayList<>(grid.getSelectedEntities());
                                // Enabled for any multi-device selection, or for a single device
                                // only when it is managed. One unmanaged device gives false; two
                                // unmanaged devices give true, and the click then goes through the
                                // confirmation dialog.
                                return !selectedEntities.isEmpty() && (selectedEntities.size() > 1 || selectedEntities.get(0).getManaged());
                            })
            );
        }
        return backupNowButton;
    }

    @NonNull
    static MButton createAndAttachDiscoveryNowButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider viewDataProvider,
            @NonNull final ConfirmDialogPopupV3 runOpConfirmationDialog,
            @NonNull final IDravevanViewDataProvider.SpecificAction<Set<Long>> runDiscoveryAction
    ) {
        Button.ClickListener clickListener;
        {
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                Set<DeviceProjection> devices = grid.getSelectedEntities();

                // Mirrors the backup rule: any unmanaged device in the selection means the
                // discovery runs only after confirmation.
                boolean hasUnmanagedDevice = devices.stream().anyMatch(d -> !d.getManaged());

                if (hasUnmanagedDevice) {
                    // Replaced on every click and closed over the set read at that click.
                    runOpConfirmationDialog.setConfirmationListener(() -> {
                        Set<Long> devicesToDiscover = devices.stream()
                                .map(DeviceProjection::getId)
                                .collect(Collectors.toSet());

                        runDiscoveryAction.execute(devicesToDiscover);
                        runOpConfirmationDialog.close();
                    });
                    runOpConfirmationDialog.setDeclineListener(() -> runOpConfirmationDialog.close());
                    runOpConfirmationDialog.show();
                } else {
                    Set<Long> devicesForDiscovery = devices.stream()
                            .map(DeviceProjection::getId)
                            .collect(Collectors.toSet());

                    // All selected devices are managed here, so discovery starts without a dialog.
                    runDiscoveryAction.execute(devicesForDiscovery);
                }
            };
        }

        final MButton discoverNowButton = new MButton("Discover now").withListener(clickListener);
        {
            // Same conditions as Backup now, but here the confirmation dialog is also passed along
            // with the button.
            grid.addHeaderComponent(
                    discoverNowButton,
                    new MultiCondition()
                            .add((AccessCondition) () -> viewDataProvider.getRole() != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_POSITIVE)
                            .add((ComponentCondition) () -> {
                                List<DeviceProjection> selectedEntities = new ArrayList<>(grid.getSelectedEntities());
                                // True for two or more selected devices, or for exactly one that
                                // is managed.
                                return !selectedEntities.isEmpty() && (selectedEntities.size() > 1 || selectedEntities.get(0).getManaged());
                            }),
                    runOpConfirmationDialog
            );
        }

        return discoverNowButton;
    }

    @NonNull
    static MButton createAndAttachTagButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider.SpecificAction<DeviceProjection> showDeviceTagsWindowAction
    ) {
        final Button.ClickListener clickListener;
        {
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                // Only the first selected entity is used; the SELECTION_ONE condition below ties
                // the button to a single selection.
                final DeviceProjection device = grid.getFirstSelectedEntity();

                showDeviceTagsWindowAction.execute(device);
            };
        }

        final MButton tagButton = new MButton("Tags").withListener(clickListener);
        {
            grid.addHeaderComponent(
                    tagButton,
                    DefinedConditions.SELECTION_ONE
            );
        }
        return tagButton;
    }

    @NonNull
    static MButton createAndAttachVariablesButton(
            @NonNull final GridWidget<DeviceProjection> grid,
            @NonNull final IDravevanViewDataProvider viewDataProvider,
            @NonNull final IDeviceVariableCoreService deviceVariableCoreService,
            @NonNull final UiProperties uiProperties
    ) {
        final DeviceVariablesConfigWindowWidget deviceVariablesConfigWindowWidget;
        {
            // The widget is built once, with the user read at build time, and the same instance is
            // reused for every click.
            final DravevanUser userInstance = viewDataProvider.getUserProjection();
            deviceVariablesConfigWindowWidget = new DeviceVariablesConfigWindowWidget(
                    viewDataProvider,
                    userInstance,
                    deviceVariableCoreService,
                    uiProperties
            );
        }

        final Button.ClickListener clickListener;
        {
            clickListener = (Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
                final Set<DeviceProjection> devices = grid.getSelectedEntities();
                // Opens directly with the selected projections; no lookup of full entities is done
                // here.
                deviceVariablesConfigWindowWidget.open(devices);
            };
        }

        final MButton variablesButton = new MButton("Variables").withListener(clickListener);
        {
            // Only the role is checked; there is no selection condition, so a click with nothing
            // selected passes an empty set to the widget.
            grid.addHeaderComponent(
                    variablesButton,
                    new MultiCondition()
                            .add((AccessCondition) () -> viewDataProvider.getRole() != Role.READ_ONLY)
            );
        }
        return variablesButton;
    }

}
