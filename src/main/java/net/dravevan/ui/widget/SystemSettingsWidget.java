/*
 * A Vaadin form for viewing and editing SystemSettings, grouped into discovery, backup, device
 * communication, optional import and sync, and credential sections. build() creates every field
 * and a fresh bean-validation binder; setConfig() then loads a copy of the given settings into
 * that binder, so build() must run first. onEvent routes pushed settings through the same
 * setConfig path. The role either links the two "when added" checkboxes or makes every field
 * read-only and disables saving. Save validates the edited bean and hands it to the SaveOp from
 * setOpsDeclaration only when it differs from the loaded settings.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.shared.Registration;
import com.vaadin.ui.ComboBox;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.data.schema.job.sync.DescriptionUpdatePolicy;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.unsorted.event.SystemSettingsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class SystemSettingsWidget extends AbstractWidget implements EventListener<SystemSettingsEvent> {
    private static final Logger log = LoggerFactory.getLogger(SystemSettingsWidget.class);
    private static final long serialVersionUID = 5117205280955723506L;

    /**
     * The settings last passed to setConfig, kept apart from the binder's bean so Save can skip
     * calling saveOp when nothing changed.
     */
    private SystemSettings origin;
    /**
     * Dereferenced by the Save listener once both validations pass and the bean differs from
     * origin, so it must be set before such a save.
     */
    private OpsDeclaration opsDeclaration;
    /**
     * Recreated on each build() and given its bean in setConfig, so setConfig before build() would
     * dereference null.
     */
    private BeanValidationBinder<SystemSettings> binder;

    // discovery fields
    private MCheckBox discoverWhenAdded;
    private MCheckBox backupWhenAdded;
    private MCheckBox discoverUnDiscoveredOnPortChange;
    private MCheckBox reDiscoverAffectedOnPortChange;
    private MCheckBox reDiscoverAffectedOnDeviceCredentialsRemoved;
    private MCheckBox discoverUnDiscoveredDevicesOnNewCredentials;
    private MCheckBox discoverUnDiscoveredDevicesOnStarts;
    private MCheckBox reDiscoverDeviceOnAddressChange;

    // backup fields
    private MCheckBox backupDiscoveredOnStart;

    // networking fields
    private MCheckBox preferIpv6;

    // import and sync fields
    /**
     * Local device description update policy for imported and synchronized devices.
     * Only built when the Panopta profile is not active.
     */
    private ComboBox<DescriptionUpdatePolicy> importedDeviceDescUpdatePolicy;

    // device credentials fields
    private MCheckBox deviceCredentialsHighSecurityModeCheckBox;

    private MButton saveBtn;
    /**
     * Fixed at construction; when true, build() skips the import and sync section and
     * importedDeviceDescUpdatePolicy stays null.
     */
    private final boolean isPanoptaProfileActive;

    /**
     * Kept so setConfig can remove the previous listeners before adding new ones; otherwise each
     * call would stack another pair. Both are assigned in the same branch, which is why setConfig
     * null-checks only this one.
     */
    private Registration discoverWhenAddedRegistration;
    private Registration backupWhenAddedRegistration;

    @Override
    public void onEvent(SystemSettingsEvent event) {
        this.setConfig(event.getSystemSettings());
    }

    /**
     * Only stores the role and profile flag; no components exist until build() runs.
     */
    public SystemSettingsWidget(@NonNull Role role, boolean isPanoptaProfileActive) {
        super(role);
        this.isPanoptaProfileActive = isPanoptaProfileActive;
    }

    /**
     * Calling settings.copy() means a null argument throws NullPointerException after origin has
     * already been overwritten.
     */
    public void setConfig(SystemSettings settings) {
        this.origin = settings;
        // Listeners come off before setBean so that loading the new values cannot trigger the
        // checkbox coupling below.
        if (discoverWhenAddedRegistration != null) {
            discoverWhenAddedRegistration.remove();
            backupWhenAddedRegistration.remove();
        }
        // The binder edits the result of copy() rather than settings itself, leaving origin for
        // the Save comparison.
        this.binder.setBean(settings.copy());

        switch (getRole()) {
            case ADMINISTRATOR:
            case OPERATOR:
                // Clearing "discover when added" also clears "backup when added"; e.g. both true,
                // user unticks discover, backup becomes false.
                discoverWhenAddedRegistration = discoverWhenAdded.addValueChangeListener(event -> {
                    if (Boolean.FALSE.equals(event.getValue()) && Boolean.TRUE.equals(backupWhenAdded.getValue())) {
                        backupWhenAdded.setValue(false);
                    }
                });
                // Ticking "backup when added" while discover is unticked also ticks discover. The
                // value set here fires the other listener, but its condition then fails, so there
                // is no loop; together they keep backup-when-added from being on without
                // discover-when-added.
                backupWhenAddedRegistration = backupWhenAdded.addValueChangeListener(event -> {
                    if (Boolean.TRUE.equals(event.getValue()) && Boolean.FALSE.equals(discoverWhenAdded.getValue())) {
                        discoverWhenAdded.setValue(true);
                    }
                });
                break;
            // No listeners are registered for these roles, so the registrations keep whatever
            // value they had before.
            case READ_ONLY:
            case NONE:
                discoverWhenAdded.setReadOnly(true);
                discoverUnDiscoveredDevicesOnStarts.setReadOnly(true);
                discoverUnDiscoveredDevicesOnNewCredentials.setReadOnly(true);
                reDiscoverAffectedOnDeviceCredentialsRemoved.setReadOnly(true);
                discoverUnDiscoveredOnPortChange.setReadOnly(true);
                reDiscoverAffectedOnPortChange.setReadOnly(true);
                reDiscoverDeviceOnAddressChange.setReadOnly(true);
                backupWhenAdded.setReadOnly(true);
                backupDiscoveredOnStart.setReadOnly(true);
                preferIpv6.setReadOnly(true);
                // not built when the Panopta profile is active
                if (importedDeviceDescUpdatePolicy != null) {
                    importedDeviceDescUpdatePolicy.setReadOnly(true);
                }
                deviceCredentialsHighSecurityModeCheckBox.setReadOnly(true);

                // With the button disabled, the Save listener and saveOp cannot be reached from
                // this widget.
                saveBtn.setEnabled(false);
                break;
        }
    }

    @Override
    public void build() {
        this.removeAllComponents();
        binder = new BeanValidationBinder<>(SystemSettings.class);

        add(new MCssLayout()
                .add(new Span("These settings are meant for fine-tuning various behaviors of " + ApplicationName.VALUE + "."))
                .add(new Br())
                .add(new Span("The default values will simply work for the vast majority of users."))
                .withUndefinedWidth()
                .withStyleName("white-space-break"));

        // discoverable
        add(new MCssLayout()
                .add(new H2("Discovery settings").withStyleName("margin-bottom", "margin-top"))
                .withUndefinedWidth().withStyleName("white-space-break")
        );

        // Each checkbox binds by property-name string, which must match SystemSettings; several
        // differ from the field names, e.g. discoverUnDiscoveredOnPortChange binds to
        // discoverUnDiscoveredWhenConnectorChange.
        discoverWhenAdded = new MCheckBox().withCaption("Discover devices when they are added to " + ApplicationName.VALUE);
        binder.bind(discoverWhenAdded, "discoverWhenAdded");
        add(discoverWhenAdded);

        discoverUnDiscoveredOnPortChange = new MCheckBox().withCaption("Discover un-discovered devices when Ports or Connectors change");
        binder.bind(this.discoverUnDiscoveredOnPortChange, "discoverUnDiscoveredWhenConnectorChange");
        add(discoverUnDiscoveredOnPortChange);

        reDiscoverAffectedOnPortChange = new MCheckBox().withCaption("Re-discover affected devices when Ports or Connectors change");
        binder.bind(this.reDiscoverAffectedOnPortChange, "reDiscoverAffectedWhenConnectorChange");
        add(reDiscoverAffectedOnPortChange);

        reDiscoverAffectedOnDeviceCredentialsRemoved = new MCheckBox().withCaption("Re-discover affected devices when Credentials removed or unbound");
        binder.bind(this.reDiscoverAffectedOnDeviceCredentialsRemoved, "reDiscoverAffectedWhenCredentialsRemoved");
        add(reDiscoverAffectedOnDeviceCredentialsRemoved);

        discoverUnDiscoveredDevicesOnNewCredentials = new MCheckBox().withCaption("Discover un-discovered devices when new Credentials are added or bound");
        binder.bind(discoverUnDiscoveredDevicesOnNewCredentials, "discoverUnDiscoveredWhenCredentialsAdded");
        add(discoverUnDiscoveredDevicesOnNewCredentials);

        discoverUnDiscoveredDevicesOnStarts = new MCheckBox().withCaption("Discover un-discovered devices when " + ApplicationName.VALUE + " starts");
        binder.bind(discoverUnDiscoveredDevicesOnStarts, "discoverUnDiscoveredOnStart");
        add(discoverUnDiscoveredDevicesOnStarts);

        reDiscoverDeviceOnAddressChange = new MCheckBox().withCaption("Re-discover device when its address changes");
        binder.bind(reDiscoverDeviceOnAddressChange, "discoverOnAddressChange");
        add(reDiscoverDeviceOnAddressChange);

        add(new MCssLayout()
                .add(new Span("Discovery will always run on all non-discovered devices according to the schedule of each device."))
                .add(new Br())
                .add(new Span("If the scheduled discovery is successful, a backup will also be performed."))
                .withUndefinedWidth()
                .withStyleName("white-space-break"));

        // backups
        add(new MCssLayout()
                .add(new H2("Backup settings").withStyleName("margin-bottom", "margin-top"))
                .withUndefinedWidth().withStyleName("white-space-break")
        );

        backupWhenAdded = new MCheckBox().withCaption("Backup devices immediately when they are added to " + ApplicationName.VALUE);
        binder.bind(backupWhenAdded, "backupWhenAdded");
        add(backupWhenAdded);

        backupDiscoveredOnStart = new MCheckBox().withCaption("Backup all discovered devices when " + ApplicationName.VALUE + " starts");
        binder.bind(backupDiscoveredOnStart, "backupAllOnStart");
        add(backupDiscoveredOnStart);

        add(new MCssLayout()
                .add(new Span("A backup will always be ran on all discovered devices according to the schedule of each device."))
                .withUndefinedWidth()
                .withStyleName("white-space-break"));


        add(new MCssLayout()
                .add(new H2("Device communication settings").withStyleName("margin-bottom", "margin-top"))
                .withUndefinedWidth().withStyleName("white-space-break")
        );

        preferIpv6 = new MCheckBox().withCaption("Prefer IPv6 for devices reachable over IPv4 and IPv6");
        binder.bind(preferIpv6, "preferIpv6");
        add(preferIpv6);

        add(new MCssLayout()
                .add(new Span("This setting controls behaviour in dual-stacked networks, where DNS responds with both an IPv4 and an IPv6 address for devices."))
                .withUndefinedWidth()
                .withStyleName("white-space-break")
        );

        // imports and synchronizations
        if (!isPanoptaProfileActive) {
            add(new MCssLayout()
                    .add(new H2("Import and sync settings").withStyleName("margin-bottom", "margin-top"))
                    .withUndefinedWidth().withStyleName("white-space-break")
            );

            // Built only without the Panopta profile; setConfig null-checks this field for that
            // reason.
            this.importedDeviceDescUpdatePolicy = new FComboBox<>();
            this.importedDeviceDescUpdatePolicy.addStyleName("margin-right");
            // With empty selection and typing disabled, the user can pick only one of the
            // DescriptionUpdatePolicy constants, listed in declaration order.
            this.importedDeviceDescUpdatePolicy.setEmptySelectionAllowed(false);
            this.importedDeviceDescUpdatePolicy.setTextInputAllowed(false);
            List<DescriptionUpdatePolicy> updatePolicyItems = Arrays.asList(DescriptionUpdatePolicy.values());
            this.importedDeviceDescUpdatePolicy.setItems(updatePolicyItems);
            // Items are shown by getHumanizedValue rather than by the enum constant name.
            this.importedDeviceDescUpdatePolicy.setItemCaptionGenerator(item -> item.getHumanizedValue());
            this.binder.bind(importedDeviceDescUpdatePolicy, "descriptionUpdatePolicy");

            // Starts empty; the value change listener below fills it, so text appears once a value
            // is set, e.g. when setConfig loads a bean.
            MCssLayout importedDeviceDescUpdatePolicyDescription = new MCssLayout().withUndefinedWidth().withStyleName("white-space-break");

            add(new MLabel().withContent("Imported and synchronized devices description update policy")
                    .withUndefinedWidth().withStyleName("white-space-break")
            );
            MCssLayout importedDeviceDescUpdatePolicyWrapper = new MCssLayout();
            importedDeviceDescUpdatePolicyWrapper.add(this.importedDeviceDescUpdatePolicy);
            importedDeviceDescUpdatePolicyWrapper.add(importedDeviceDescUpdatePolicyDescription);
            add(importedDeviceDescUpdatePolicyWrapper);

            // Replaces rather than appends the description, so only the text for the current
            // policy is shown.
            importedDeviceDescUpdatePolicy.addValueChangeListener(event -> {
                importedDeviceDescUpdatePolicyDescription.removeAllComponents();
                importedDeviceDescUpdatePolicyDescription.add(new Span(getDeviceUpdatePolicyDescription(event.getValue())));
            });
        }

        add(new MCssLayout()
                .add(new H2("Device credentials").withStyleName("margin-bottom", "margin-top"))
                .withUndefinedWidth().withStyleName("white-space-break")
        );
        deviceCredentialsHighSecurityModeCheckBox = new MCheckBox().withCaption("Use \"High security mode\" for new credentials by default");
        binder.bind(deviceCredentialsHighSecurityModeCheckBox, "deviceCredentialsHighSecurityMode");
        add(deviceCredentialsHighSecurityModeCheckBox);

        // Edits stay in the binder's bean until this listener passes them to saveOp. A failed
        // check only produces a log entry from validate(), and an unchanged bean causes no call.
        saveBtn = new MButton("Save").withListener(event -> {
            SystemSettings systemSettings = binder.getBean();

            // The && short-circuits, so SystemSettings.validate() runs only after the binder's
            // bean validation succeeds.
            if (binder.validate().isOk() && validate(systemSettings)) {
                // equalsTo decides whether anything changed; e.g. loading settings and pressing
                // Save without edits skips saveOp.
                if (!systemSettings.equalsTo(origin)) {
                    opsDeclaration.saveOp.save(systemSettings);
                }
            }
        });

        add(saveBtn);
    }

    /**
     * Turns any exception from SystemSettings.validate() into false, logging only its message; a
     * normal return means true.
     */
    private boolean validate(SystemSettings systemSettings) {
        try {
            systemSettings.validate();

            return true;
        } catch (Exception ex) {
            log.error("Failed to validate 'System settings'. Reason = {}", ex.getMessage());

            return false;
        }
    }

    /**
     * Gives one sentence per policy for the text under the combo box; any constant not listed
     * throws IllegalStateException, and a null policy throws NullPointerException at the switch.
     */
    private String getDeviceUpdatePolicyDescription(DescriptionUpdatePolicy policy) {
        switch (policy) {
            case IF_EMPTY:
                return "Local device description will be updated from import and sync sources only if local device has no description at all.";
            case NEVER:
                return "Local device description will never be updated from import and sync sources.";
            case ALWAYS:
                return "Local device description will always be updated from import and sync sources.";
            default:
                throw new IllegalStateException("Unsupported operation for value: " + policy);
        }
    }

    /**
     * Holds the save callback; the widget reads saveOp directly since the class is nested.
     */
    public static class OpsDeclaration {
        private final SaveOp saveOp;

        public OpsDeclaration(final SaveOp saveOp) {
            this.saveOp = saveOp;
        }
    }

    /**
     * Receives the binder's edited bean after both validations pass and it differs from origin.
     */
    @FunctionalInterface
    public interface SaveOp {
        void save(final SystemSettings systemSettings);
    }

    /**
     * Can be replaced at any time; the Save listener reads the current value each time it runs.
     */
    public void setOpsDeclaration(final OpsDeclaration opsDeclaration) {
        this.opsDeclaration = opsDeclaration;
    }
}
