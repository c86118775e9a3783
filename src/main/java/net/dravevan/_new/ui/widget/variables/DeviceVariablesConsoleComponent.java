/*
 * Wraps a ResponsiveConsoleComponent in a Vaadin Composite and fills its input console with text
 * for editing device variables. The constructor builds and initializes the console, then calls
 * changeDeviceSelection(null) so the subtitle asks the user to select a device.
 * changeDeviceSelection picks single-device mode or bulk mode from the size of the selection, and
 * bulk mode writes an identifier header before each device's variable lines.
 * changeInputConsoleBackgroundOnError toggles an error style, and the interface methods forward to
 * the wrapped console.
 */
package net.dravevan._new.ui.widget.variables;

import com.vaadin.shared.Registration;
import com.vaadin.ui.Composite;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.ui.widget.console.IResponsiveConsoleActions;
import net.dravevan._new.ui.widget.console.ResponsiveConsoleComponent;
import net.dravevan._new.ui.widget.variables.parsing.IDeviceVariablesIdentifierFormat;
import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariable;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariablesData;

public class DeviceVariablesConsoleComponent extends Composite implements IResponsiveConsoleActions {

    private static final Logger log = LoggerFactory.getLogger(DeviceVariablesConsoleComponent.class);

    private static final long serialVersionUID = 7269869583875255820L;

    private static final String DEVICE_VARIABLES_INPUT_CONSOLE_NUMBERS_ID = "device-variables-input-console-numbers";
    private static final String DEVICE_VARIABLES_INPUT_CONSOLE_CONTENT_ID = "device-variables-input-console-content";

    /**
     * Bulk-mode help text. It is the placeholder set when the console is built, and it is added
     * again whenever the selection is not exactly one device.
     */
    private static final String DEFAULT_DEVICE_VARIABLES_MESSAGE_TO_USER = "# Welcome to the Device Variables edit window!\n#\n# Please note the Variable edit window has 2 separate\n# modes:\n# - single device variable editing mode\n# - bulk (multi-device) variable editing mode\n#\n# You are currently in bulk edit mode.\n#\n# In this mode, you need to specify for which device\n# you wish to set variables. After specifying the\n# device, you can set its variables, and move on to\n# another device.\n#\n# Here is an example:\n\n[device_address_1 @ Z1]\nvariable_name = variable_value\nfoo = bar\n\n[192.168.1.1 @ Z2]\nhostname = router\n\n# In the example above, we set variables\n# for 2 devices:\n# - device \"device_address_1\" in Zone \"Z1\"\n# - device \"192.168.1.1\" in Zone \"Z2\"\n#\n# Please note you don't need to manually write out the\n# device sections. You can select multiple devices in\n# the Device table, and open the Variable edit window\n# to have the devices pre-filled for you.\n#\n# For more information, please check the docs on our\n# Wiki:\n# https://wiki.product.example/display/DOCS/Device+Variables";
    /**
     * Single-device help text. It shows only key = value lines because single-device parsing flags
     * header lines as invalid.
     */
    private static final String SINGLE_DEVICE_VARIABLES_MESSAGE_TO_USER = "# Welcome to the Device Variables edit window!\n#\n# Please note the Variable edit window has 2 separate\n# modes:\n# - single device variable editing mode\n# - bulk (multi-device) variable editing mode\n#\n# You are currently in single device edit mode.\n#\n# In this mode, you can set variables for the specific\n# device which was selected when you opened this window.\n#\n# Here is an example of setting variables:\n\nvariable_name = variable_value\nfoo = bar\nhostname = router\n\n# For more information, please check the docs on our\n# Wiki:\n# https://wiki.product.example/display/DOCS/Device+Variables";

    /**
     * Set once in the constructor. Every public method reads it or forwards to it.
     */
    private final ResponsiveConsoleComponent componentRoot;

    /**
     * Builds the console without a maximum content length.
     */
    public DeviceVariablesConsoleComponent() {
        this(null);
    }

    /**
     * A null or non-positive limit leaves the max length unset. For example, 0 or -5 are ignored
     * and 5000 is applied.
     */
    public DeviceVariablesConsoleComponent(@Nullable Integer inputConsoleCharLengthLimit) {
        ResponsiveConsoleComponent.ResponsiveConsoleComponentBuilder consoleBuilder = ResponsiveConsoleComponent.builder()
                .withSubtitleVisible(true)
                .withConsoleLinesStartingNumber(1)
                .withInputConsoleNumbersId(DEVICE_VARIABLES_INPUT_CONSOLE_NUMBERS_ID)
                .withInputConsoleContentId(DEVICE_VARIABLES_INPUT_CONSOLE_CONTENT_ID)
                .withInputConsolePlaceholderText(DEFAULT_DEVICE_VARIABLES_MESSAGE_TO_USER);

        if (inputConsoleCharLengthLimit != null && inputConsoleCharLengthLimit > 0) {
            consoleBuilder.withInputConsoleContentMaxLength(inputConsoleCharLengthLimit);
        }

        this.componentRoot = consoleBuilder.build();

        // The console is initialized before it becomes the composition root and before
        // changeDeviceSelection reads its subtitle.
        this.componentRoot.init();

        this.setCompositionRoot(this.componentRoot);

        // A null selection only sets the subtitle, so the console keeps its built state and is not
        // cleared.
        this.changeDeviceSelection(null);
    }

    /**
     * Null updates only the subtitle and returns before touching the console. Otherwise the
     * console is cleared, a set of size 1 takes single mode, and any other size takes bulk mode.
     * An empty set therefore shows the bulk subtitle and placeholder with an empty value.
     */
    public void changeDeviceSelection(@Nullable Set<DeviceVariablesData> selectedDevicesAndVars) {
        if (selectedDevicesAndVars == null) {
            this.componentRoot.getSubtitle().setValue("No device is selected, please select device first");
            return;
        }

        this.componentRoot.getInputConsole().clear();

        if (selectedDevicesAndVars.size() == 1) {
            this.componentRoot.getSubtitle().setValue("Variables for this device");

            this.componentRoot.addPlaceholderConsoleTexts(SINGLE_DEVICE_VARIABLES_MESSAGE_TO_USER);

            // The set holds exactly one element here, so taking index 0 of the array is
            // independent of iteration order.
            DeviceVariablesData deviceData = (DeviceVariablesData) selectedDevicesAndVars.toArray()[0];
            StringBuilder sb = new StringBuilder();
            // No header is written in single mode, which matches parseSingleDeviceInputData
            // rejecting header lines.
            this.prefillDeviceIdentifierData(deviceData, sb);

            this.componentRoot.getInputConsole().setValue(sb.toString());

            return;
        }

        this.componentRoot.getSubtitle().setValue("Variables for these devices");
        this.componentRoot.addPlaceholderConsoleTexts(DEFAULT_DEVICE_VARIABLES_MESSAGE_TO_USER);

        StringBuilder sb = new StringBuilder();
        // Each device contributes a header followed by its variables, in the set's iteration
        // order.
        for (DeviceVariablesData deviceData : selectedDevicesAndVars) {
            this.prefillDeviceIdentifier(deviceData, sb);

            this.prefillDeviceIdentifierData(deviceData, sb);
        }

        this.componentRoot.getInputConsole().setValue(sb.toString());
    }

    /**
     * Appends the device's header line, with a newline before it unless the builder is empty.
     * Because variable lines end without a newline, the leading "\n" closes the previous device's
     * last variable line. If the previous device had no variables, its header already ended with
     * "\n", so a blank line separates the two headers.
     */
    private void prefillDeviceIdentifier(@NonNull DeviceVariablesData deviceData, StringBuilder sb) {

        DeviceIdentifier deviceIdentifier = deviceData.getDeviceIdentifier();

        String leadingSeparator = "\n";
        if (sb.length() == 0) {
            leadingSeparator = "";
        }

        sb.append(leadingSeparator)
                .append(IDeviceVariablesIdentifierFormat.toIdentifierString(
                        deviceIdentifier.getDeviceAddress(),
                        deviceIdentifier.getDeviceZone()
                ))
                .append("\n");
    }

    /**
     * Joins each variable's console form with "\n" and adds no trailing newline. For example, two
     * variables give "a=1\nb=2", and an empty set appends nothing.
     */
    private void prefillDeviceIdentifierData(@NonNull DeviceVariablesData deviceData, StringBuilder sb) {
        if (deviceData.getDeviceVariables().isEmpty()) {
            return;
        }

        Iterator<DeviceVariable> iterator = deviceData.getDeviceVariables().iterator();
        while (iterator.hasNext()) {
            DeviceVariable deviceVariable = iterator.next();

            sb.append(deviceVariable.toConsoleStringLineForm());
            if (iterator.hasNext()) {
                sb.append("\n");
            }
        }
    }

    /**
     * True removes the error style and false adds it. The null checks make the call a no-op when
     * the console or its input is absent.
     */
    public void changeInputConsoleBackgroundOnError(boolean isValid) {
        if (Objects.isNull(this.componentRoot) || Objects.isNull(this.componentRoot.getInputConsole())) {
            return;
        }

        if (isValid) {
            this.componentRoot.getInputConsole().removeStyleName("responsive-console-component-error");
        } else {
            this.componentRoot.getInputConsole().addStyleName("responsive-console-component-error");
        }
    }

    /**
     * This override and the three below forward to the wrapped console without any extra logic.
     */
    @Override
    public ResponsiveConsoleComponent.InputConsoleData getInputConsoleData() {
        return this.componentRoot.getInputConsoleData();
    }

    @Override
    public void reSynchronizeScrollbarsIfPossible() {
        this.componentRoot.reSynchronizeScrollbarsIfPossible();
    }

    @Override
    public Registration addOnConsoleChangedAction(@NonNull ResponsiveConsoleComponent.IConsoleInputChangedAction action) {
        return this.componentRoot.addOnConsoleChangedAction(action);
    }

    @Override
    public void postInvalidateLineNumbers(@NonNull Collection<Integer> additionalInvalidLineNumbers) {
        this.componentRoot.postInvalidateLineNumbers(additionalInvalidLineNumbers);
    }
}
