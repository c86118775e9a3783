/*
 * Shows a modal window where the user edits the variables of a chosen set of devices as console
 * text, then saves them through the device variable core service. Opening the window sets the
 * selection mode, loads the devices' variables into the console and header, and takes a snapshot
 * of the console text. Each console change enables Save only if the text differs from that
 * snapshot. It then re-parses the input according to the selection mode and reports invalid line
 * numbers back to the console. Save either deletes all variables of the selected devices (empty
 * input) or stores the parsed data. The change listener is registered on open and on attach and
 * removed on detach, and one registration field keeps it from being added twice.
 */
package net.dravevan._new.ui.widget.variables;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Registration;
import com.vaadin.shared.ui.Connect;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.ui.IDravevanViewDataProvider;
import net.dravevan._new.ui.properties.UiProperties;
import net.dravevan._new.ui.utils.DravevanUtilsJS;
import net.dravevan._new.ui.widget.console.ResponsiveConsoleComponent;
import net.dravevan._new.ui.widget.variables.parsing.IDeviceVariableParser;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.data.repository.device.device_variable.DeviceVariableOperationResult;
import net.dravevan.ui.widget.AbstractWidget;

import org.springframework.lang.Nullable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariablesData;

/**
 * UI widget for Device Variables configurations. Renders form for displaying config.
 */
@Connect(DravevanUtilsJS.class)
public class DeviceVariablesConfigWindowWidget extends AbstractWidget {

    private static final long serialVersionUID = -941245765510565675L;
    // components
    private final DravevanUser dravevanUser;
    private final IDeviceVariableCoreService deviceVariableCoreService;
    private final UiProperties uiProperties;

    /**
     * The window this widget owns; build() fills its content, and open() shows it on the current
     * UI.
     */
    private final FWindow window = new FWindow();
    private ConsoleContentHeader consoleContentHeader    ;
    private DeviceVariablesConsoleComponent deviceVarsConsoleComponent;
    private MButton saveButton;
    /**
     * Handle for the console change listener; non-null exactly while the listener is registered,
     * so register/unregister can check it instead of adding duplicates.
     */
    private Registration consoleChangedActionRegistration;

    // state
    private boolean isParsedDataValid;
    /**
     * Chooses which parser handles console changes; NONE makes change handling return no
     * validation result.
     */
    private EDeviceSelectionMode deviceSelectionMode = EDeviceSelectionMode.NONE;
    private transient Set<DeviceIdentifier> selectedDevices;
    /**
     * Console content captured on open and after each successful save or delete; Save stays
     * disabled while the console text equals this snapshot.
     */
    private transient ResponsiveConsoleComponent.InputConsoleData initialInputData;
    /**
     * Result of the most recent parse; null until the first console change in a selection mode,
     * which save treats as nothing to store.
     */
    private transient IDeviceVariableParser.ParsedDeviceVariableData parsedInputData;

    /**
     * Configures the window as a draggable modal covering 33% of the width and 70% of the height,
     * then builds its content.
     */
    public DeviceVariablesConfigWindowWidget(@NonNull IDravevanViewDataProvider viewDataProvider, @NonNull DravevanUser dravevanUser,
                                             @NonNull IDeviceVariableCoreService deviceVariableCoreService,
                                             @NonNull UiProperties uiProperties) {
        super(viewDataProvider.getRole());
        this.dravevanUser = dravevanUser;
        this.deviceVariableCoreService = deviceVariableCoreService;
        this.uiProperties = uiProperties;

        window.withCaptionAsOneLine("Variables");
        window.setDraggable(true);
        window.setModal(true);
        window.setWidth(33, Sizeable.Unit.PERCENTAGE);
        window.setHeight(70, Sizeable.Unit.PERCENTAGE);
        window.withStyleName("device-variables-console-component");

        build();
    }

    @Override
    public void build() {
        // createWindowContent must run before changeDeviceSelection(null), because that call
        // touches the header and console it creates.
        DravevanUtilsJS.useOn(window);
        //attach listener allows to re-sync console scrollbars once the window is displayed
        window.addAttachListener(this::onAttach);
        window.addDetachListener(this::onDetach);
        applyDefaultStyles();
        createWindowContent();
        changeDeviceSelection(null);
    }

    /**
     * Runs each time the window is attached; registering again here restores the listener that
     * onDetach removed when the window was last closed.
     */
    public void onAttach(ClientConnector.AttachEvent event) {
        //register changed action after window is displayed
        registerOnConsoleChangedAction();

        //window is now attached to UI, we can re-sync console height
        if (!Objects.isNull(deviceVarsConsoleComponent)) {
            deviceVarsConsoleComponent.reSynchronizeScrollbarsIfPossible();
        }
    }

    public void onDetach(ClientConnector.DetachEvent event) {
        unregisterOnConsoleChangedAction();
    }

    /**
     * Registers the listener first (a no-op if onAttach already did), loads the selection, and
     * only then snapshots the console, so the loaded text counts as unchanged and Save starts
     * disabled.
     */
    public void open(@NonNull Set<DeviceProjection> devices) {
        registerOnConsoleChangedAction();
        this.changeDeviceSelection(devices);
        this.initialInputData = deviceVarsConsoleComponent.getInputConsoleData();
        this.handleButtonsOnDataChanged();
        UiUtils.showWindow(window, UI.getCurrent());
    }

    public void onCloseClicked() {
        window.close();
    }

    /**
     * open and onAttach both call this, so the guard keeps a second listener from being added for
     * the same console.
     */
    private void registerOnConsoleChangedAction() {
        if (!Objects.isNull(consoleChangedActionRegistration)) {
            return;
        }
        consoleChangedActionRegistration = deviceVarsConsoleComponent.addOnConsoleChangedAction(this::onConsoleDataChanged);
    }

    /**
     * Removing and nulling the handle lets the next open or attach register a fresh listener.
     */
    private void unregisterOnConsoleChangedAction() {
        if (Objects.isNull(consoleChangedActionRegistration)) {
            //not registered
            return;
        }

        consoleChangedActionRegistration.remove();
        consoleChangedActionRegistration = null;
    }

    /**
     * Null clears both views and sets mode NONE, leaving selectedDevices as it was; one device
     * gives SINGLE_DEVICE_SELECT and any other size, including zero, gives MULTI_DEVICE_SELECT.
     * For example, three devices give MULTI mode and the header text "Selected devices: 3".
     */
    protected void changeDeviceSelection(@Nullable Set<DeviceProjection> devices) {

        if (devices == null) {
            deviceSelectionMode = EDeviceSelectionMode.NONE;
            consoleContentHeader.changeDeviceSelection(null);
            deviceVarsConsoleComponent.changeDeviceSelection(null);
            return;
        }

        deviceSelectionMode = EDeviceSelectionMode.MULTI_DEVICE_SELECT;
        if (devices.size() == 1) {
            deviceSelectionMode = EDeviceSelectionMode.SINGLE_DEVICE_SELECT;
        }
        selectedDevices = devices.stream().map(DeviceIdentifier::from).collect(Collectors.toSet());
        Set<DeviceVariablesData> selectedDeviceVariables = new HashSet<>();
        // If loading fails, a warning is shown and the console still gets the empty set, so the
        // window opens with no variables instead of failing.
        try {
            selectedDeviceVariables = deviceVariableCoreService.getDeviceVariables(selectedDevices);
        } catch (Exception e) {
            UiUtils.showSanitizedNotification(
                    "Warning",
                    "Failed to get device variables for selected devices",
                    Notification.Type.WARNING_MESSAGE);
        }
        deviceVarsConsoleComponent.changeDeviceSelection(selectedDeviceVariables);
        consoleContentHeader.changeDeviceSelection(selectedDevices);
    }

    private void applyDefaultStyles() {
        this.addStyleName("device-variables-console-component");
    }

    private void createWindowContent() {
        CssLayout windowContentLayout = new CssLayout();
        windowContentLayout.setStyleName("widget-container-wrapper");

        consoleContentHeader = new ConsoleContentHeader();
        // The console's character limit comes from the UI properties.
        deviceVarsConsoleComponent = new DeviceVariablesConsoleComponent(uiProperties.getDeviceVariableInputConsoleMaxChars());
        Component bottomActionBar = createBottomActionBar();

        windowContentLayout.addComponents(consoleContentHeader, deviceVarsConsoleComponent, bottomActionBar);
        window.setContent(windowContentLayout);
    }

    /**
     * Returns the invalid line numbers for the console to mark, or empty when the input is valid
     * or no devices are selected. It also updates Save and stores the parse result and validity
     * flag that the save handler reads.
     */
    private Optional<ResponsiveConsoleComponent.ConsoleValidationResult> onConsoleDataChanged(@NonNull ResponsiveConsoleComponent.InputConsoleData consoleData) {
        handleButtonsOnDataChanged();
        // Each change calls this with true, whereas the save paths call it with false when they
        // reject the input or access is denied.
        deviceVarsConsoleComponent.changeInputConsoleBackgroundOnError(true);

        switch (deviceSelectionMode) {
            case SINGLE_DEVICE_SELECT:
                // In single mode the set has exactly one element, taken via toArray and passed to
                // the parser together with the console data.
                parsedInputData = IDeviceVariableParser.parseSingleDeviceInputData(selectedDevices.toArray(new DeviceIdentifier[]{})[0], consoleData);
                break;
            case MULTI_DEVICE_SELECT:
                parsedInputData = IDeviceVariableParser.parseInputData(consoleData);
                break;
            case NONE:
                return Optional.empty();
        }


        // Input counts as valid only when the parser reported no invalid lines;
        // onSaveButtonClicked checks this flag first.
        if (parsedInputData.getInvalidConsoleLineNumbers().isEmpty()) {
            this.isParsedDataValid = true;
            return Optional.empty();
        } else {
            this.isParsedDataValid = false;
            return Optional.of(ResponsiveConsoleComponent.ConsoleValidationResult.of(parsedInputData.getInvalidConsoleLineNumbers()));
        }
    }

    /**
     * Save is enabled only when a snapshot exists, the console has data, and its content differs
     * from the snapshot. Typing a character and deleting it again brings the content back to
     * equal, which disables the button.
     */
    private void handleButtonsOnDataChanged() {
        if (Objects.isNull(initialInputData) || Objects.isNull(deviceVarsConsoleComponent.getInputConsoleData())) {
            saveButton.setEnabled(false);
            return;
        }
        if (Objects.equals(initialInputData.getConsoleContent(), deviceVarsConsoleComponent.getInputConsoleData().getConsoleContent())) {
            saveButton.setEnabled(false);
            return;
        }
        saveButton.setEnabled(true);

    }

    /**
     * The hint button is handed to the header rather than added to this bar, so the bar holds only
     * Save and Close, in that order.
     */
    private Component createBottomActionBar() {
        CssLayout actionBarLayout = new CssLayout();
        actionBarLayout.setStyleName("widget-action-bar");

        MButton closeButton = new MButton("Close").addClickListener(this::onCloseClicked);
        HintButton hintButton = new HintButton();
        consoleContentHeader.addHintButton(hintButton);

        saveButton = new MButton("Save").addClickListener(this::onSaveButtonClicked);
        // Save button shortcut listener (CTRL+S)
        SaveShortcutListener saveShortcutListener = new SaveShortcutListener(
                action -> {
                    this.onSaveButtonClicked();
                },
                "Save",
                ShortcutAction.KeyCode.S,
                ShortcutAction.ModifierKey.CTRL);
        saveButton.addShortcutListener(saveShortcutListener);

        actionBarLayout.addComponents(saveButton, closeButton);

        return actionBarLayout;
    }

    /**
     * Checks run in order: invalid parse, missing selection or parse, multi-device input with
     * nothing to store, then the delete path for empty input, and finally the regular save.
     */
    private void onSaveButtonClicked() {
        if (!this.isParsedDataValid) {
            deviceVarsConsoleComponent.changeInputConsoleBackgroundOnError(false);
            return;
        }
        if (Objects.isNull(selectedDevices) || Objects.isNull(parsedInputData)) {
            this.saveButton.setEnabled(false);
            return;
        }
        // Outside single mode, input that is not empty but yields no address/zone entries has
        // nothing to save; the console is flagged and Save is disabled.
        if (!deviceSelectionMode.equals(EDeviceSelectionMode.SINGLE_DEVICE_SELECT) && //do not make this check for single devices
                !parsedInputData.isEmpty() && //this is not delete state
                parsedInputData.getAddressZonePair2variablesData().isEmpty()) {  //there is no data to save
            deviceVarsConsoleComponent.changeInputConsoleBackgroundOnError(false);
            saveButton.setEnabled(false);
            return;
        }

        // delete all variables for selected devices when parsed input is empty
        if (parsedInputData.isEmpty() && parsedInputData.getAddressZonePair2variablesData().isEmpty()) {
            try {
                DeviceVariableOperationResult<Collection<DeviceIdentifier>> operationResult =
                        deviceVariableCoreService.deleteAllVariablesForDevices(dravevanUser, selectedDevices);
                saveButton.setEnabled(false);
                // When the service refuses the operation, lines of the refused devices are marked
                // invalid and the snapshot is left alone, so the next edit can enable Save again.
                if (!operationResult.isPermitted()) {
                    deviceVarsConsoleComponent.changeInputConsoleBackgroundOnError(false);
                    this.postInvalidateLinesOnAccessDenied(operationResult);
                    return;
                }
                //if save is successful, save current state as initial to disable button
                initialInputData = deviceVarsConsoleComponent.getInputConsoleData();
                return;
            } catch (Exception e) {
                UiUtils.showSanitizedNotification(
                        "Warning",
                        "Failed to delete variables for devices",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }
        }

        try {
            // The parsed entries are enriched with the selected devices' IDs before their values
            // are sent to the service.
            parsedInputData.enrichWithIDs(selectedDevices);
            DeviceVariableOperationResult<Collection<DeviceIdentifier>> operationResult =
                    deviceVariableCoreService.saveMultipleDeviceVariables(dravevanUser, parsedInputData.getAddressZonePair2variablesData().values());
            saveButton.setEnabled(false);
            if (!operationResult.isPermitted()) {
                deviceVarsConsoleComponent.changeInputConsoleBackgroundOnError(false);
                this.postInvalidateLinesOnAccessDenied(operationResult);
                return;
            }

            //if save is successful, save current state as initial to disable button
            this.initialInputData = deviceVarsConsoleComponent.getInputConsoleData();
        } catch (Exception e) {
            UiUtils.showSanitizedNotification(
                    "Warning",
                    "Failed to save device variables",
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    private void postInvalidateLinesOnAccessDenied(@NonNull DeviceVariableOperationResult<Collection<DeviceIdentifier>> operationResult) {
        Set<Integer> additionalInvalidLineNumbers = new HashSet<>();
        for (DeviceIdentifier accessDeniedDeviceIdentifier : operationResult.getGetData()) {
            Integer lineNumber = parsedInputData.getAddressZonePair2lineNumber().get(accessDeniedDeviceIdentifier.asPair());
            if (Objects.nonNull(lineNumber)) {
                additionalInvalidLineNumbers.add(lineNumber);
            }
        }

        deviceVarsConsoleComponent.postInvalidateLineNumbers(additionalInvalidLineNumbers);
    }

    /**
     * NONE means nothing is selected; SINGLE is exactly one device; MULTI is any other non-null
     * set.
     */
    public enum EDeviceSelectionMode {
        NONE, SINGLE_DEVICE_SELECT, MULTI_DEVICE_SELECT
    }

    /**
     * Header of the console component, displays the content title string in below format for every
     * device selection mode.
     * <ul>
     *     <li>If no device is selected, it's <b>Selected devices: 0</b></li>
     *     <li>If number of devices selected is greater than 1 it's <b>Selected devices: {@code n}</b> - where {@code n} is number of devices selected</li>
     *     <li>If single device is selected it is <b>Address: {@code address} ({@code description})</b> and <b>Zone: {@code zone}</b> - where {@code address}
     *     is the address of the device and {@code zone} is the current device's zone</li>
     * </ul>
     */
    private static class ConsoleContentHeader extends CssLayout implements Serializable {

        private static final long serialVersionUID = -868844674748241977L;

        private final Label devicesSelectedText = new Label();
        private final Label deviceAddressText = new Label();
        private final Label deviceZoneText = new Label();

        /**
         * Starts in the no-selection state, so the header reads "Selected devices: 0" until a
         * selection is applied.
         */
        public ConsoleContentHeader() {
            this.setStyleName("device-selection-header-title");
            addComponents(devicesSelectedText, deviceAddressText, deviceZoneText);
            this.changeDeviceSelection(null);
        }

        /**
         * Rebuild header based on selected devices
         *
         * @param devices devices to display in the content header
         */
        public void changeDeviceSelection(@Nullable Set<DeviceIdentifier> devices) {
            // Null shows only the count label and hides the address and zone labels.
            if (devices == null) {
                devicesSelectedText.setVisible(true);
                devicesSelectedText.setValue("Selected devices: 0");
                deviceAddressText.setVisible(false);
                deviceAddressText.setCaption("");
                deviceZoneText.setVisible(false);
                deviceZoneText.setCaption("");
                return;
            }

            // A single device swaps the count label for the address and zone labels.
            if (devices.size() == 1) { //special case when only 1 item is selected
                devices.stream().findFirst().ifPresent(this::buildLayoutForOneDevice);
                return;
            }

            // For two or more devices, and for an empty set, only the count label is shown, e.g.
            // "Selected devices: 0" for an empty set.
            devicesSelectedText.setVisible(true);
            devicesSelectedText.setValue("Selected devices: " + devices.size());
            deviceAddressText.setVisible(false);
            deviceAddressText.setValue("");
            deviceZoneText.setVisible(false);
            deviceZoneText.setCaption("");
        }

        /**
         * Used by the action bar builder to place the hint button at the end of the header.
         */
        public void addHintButton(@NonNull Component component) {
            component.addStyleName("device-variables-hint-button");
            this.addComponent(component);
        }

        /**
         * The description is appended to the address caption only when it is present and
         * non-empty, so an address A1 with description Hall gives "Address: A1 (Hall)".
         */
        private void buildLayoutForOneDevice(DeviceIdentifier device) {
            devicesSelectedText.setVisible(false);
            deviceAddressText.setVisible(true);
            deviceAddressText.setCaption("Address: " + device.getDeviceAddress());
            device.getDeviceDescription().ifPresent(description -> {
                if (!description.isEmpty()) {
                    deviceAddressText.setCaption(
                            deviceAddressText.getCaption() + " (" + device.getDeviceDescription().get() + ")");
                }
            });
            deviceZoneText.setVisible(true);
            deviceZoneText.setCaption("Zone: " + device.getDeviceZone());
        }
    }

    /**
     * Holds two links to the same help page, one with a text caption and one with only a
     * question-mark icon; both open in a new browser tab.
     */
    private static class HintButton extends MCssLayout {

        private static final long serialVersionUID = -2239996948677884164L;

        public HintButton() {
            Link helpLink = new Link("Help", new ExternalResource("https://wiki.vendor.example/device-variables"));
            helpLink.addStyleNames("white-space-right", "device-variables-hint-color");
            helpLink.setTargetName("_blank");
            helpLink.addStyleName("icon-only small");

            Link iconLink = new Link("", new ExternalResource("https://wiki.vendor.example/device-variables"));
            iconLink.addStyleNames("white-space-left", "device-variables-hint-color");
            iconLink.setTargetName("_blank");
            iconLink.setIcon(VaadinIcons.QUESTION_CIRCLE_O);
            iconLink.addStyleName("icon-only small");

            this.add(new MCssLayout().add(helpLink).add(iconLink));
        }
    }

    /**
     * Adapts a Consumer<Void> to a keyboard shortcut; the consumer is always called with null, and
     * a null consumer makes the shortcut do nothing.
     */
    private static class SaveShortcutListener extends ShortcutListener {
        private static final long serialVersionUID = 1851231507865950004L;
        private final Consumer<Void> action;

        public SaveShortcutListener(Consumer<Void> action, String caption, int keyCode, int... modifierKeys) {
            super(caption, keyCode, modifierKeys);
            this.action = action;
        }

        @Override
        public void handleAction(Object sender, Object target) {
            if (action != null) {
                action.accept(null);
            }
        }
    }

}
