/*
 * Builds a popup form for editing one device: address, description, owner, zone, schedule,
 * credentials, CLI mode passwords and the managed flag. The constructor lays out and wires the
 * fields once. init(device, schedules) must then run before each opening to load the device. Save
 * runs onConfirmation, which validates the form and writes zone, schedule, credentials and managed
 * state onto that same device object. It reports address, description and owner through an
 * EditDeviceConfirmEvent to the one registered listener. When isPanoptaProfileActive is true, the
 * address field and the managed checkbox are left out and never read.
 */
package net.dravevan.ui.widget.device;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.ShortcutAction;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.Collection;
import java.util.EventObject;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.validator.AddressValidator;
import net.dravevan.ui.widget.CliModeChangePasswordComboBox;
import net.dravevan.ui.widget.DeviceCredentialComboBox;
import net.dravevan.ui.widget.schedule.ScheduleComboBox;
import net.dravevan.ui.widget.zone.SecuredZoneComboBox;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class EditDevicePopupWidget extends PopupView implements HasConfirmListener<EventObject> {

    private static final long serialVersionUID = -3400350318977549869L;

    /**
     * Refilled on every init, so the heading shows the address of the device being edited.
     */
    private final MCssLayout titleLayout = new MCssLayout().withFullWidth().withStyleName("text-center", "s");
    private final MTextField addressTextField = new MTextField("Address").withFullWidth();
    private final MTextField descriptionTextField = new MTextField("Description").withFullWidth();
    private final ComboBox<String> ownerComboBox = new FComboBox<>("Owner");
    private final SecuredZoneComboBox zoneComboBox;
    private final ScheduleComboBox schedulesComboBox = new ScheduleComboBox("Schedule").withEmptySelectionAllowed(false).withFullWidth();
    private final CheckBox manageCheckBox = new CheckBox("Do not manage this device");
    private final DeviceCredentialComboBox deviceCredentialComboBox;
    private final CliModeChangePasswordComboBox enablePasswordComboBox;
    private final CliModeChangePasswordComboBox configurePasswordComboBox;
    /**
     * Bound only to the address and description fields, and only to a scratch DeviceEntity set in
     * init rather than to the edited device. Typed values therefore never reach the real entity
     * directly; onConfirmation reads them back from that scratch bean.
     */
    private final BeanValidationBinder<DeviceEntity> binder = new BeanValidationBinder<>(DeviceEntity.class);

    /**
     * Holds at most one listener; addConfirmListener replaces any earlier one.
     */
    private ConfirmListener<EventObject> confirmListener;
    /**
     * Device loaded by init; setSchedules and onConfirmation dereference it, so init must run
     * before either.
     */
    private DeviceEntity device;
    /**
     * Follows the owner combo box through its change listener. init seeds it with "None" or the
     * current owner's username.
     */
    private String selectedOwnerName;
    private final DravevanApi dravevanApi;
    private final boolean isPanoptaProfileActive;

    public EditDevicePopupWidget(@NonNull final Role role, @NonNull final DravevanApi dravevanApi, @NonNull final DravevanUser dravevanUser, @NonNull final EventListenersRegister eventListenersRegister, final boolean isPanoptaProfileActive) {
        super("", new MVerticalLayout());

        this.dravevanApi = dravevanApi;
        this.isPanoptaProfileActive = isPanoptaProfileActive;

        // The popup content was created as an MVerticalLayout in the super call, so this cast
        // holds.
        final MVerticalLayout content = (MVerticalLayout) getContent().getPopupComponent();

        descriptionTextField.setMaxLength(255);
        ownerComboBox.setWidth(100f, Sizeable.Unit.PERCENTAGE);
        ownerComboBox.setEmptySelectionAllowed(false);
        ownerComboBox.setTextInputAllowed(false);
        // The intersection cast with Serializable makes the lambda serializable along with the
        // component that holds it.
        ownerComboBox.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> selectedOwnerName = event.getValue());
        // Only administrators see the owner selector; for other roles it is still filled in init
        // and its value is still sent in the event.
        ownerComboBox.setVisible(Role.ADMINISTRATOR.equals(role));

        this.zoneComboBox = new SecuredZoneComboBox(dravevanApi, dravevanUser);
        zoneComboBox.setCaption("Zone");
        zoneComboBox.withFullWidth();
        zoneComboBox.setEmptySelectionAllowed(false);
        zoneComboBox.setTextInputAllowed(false);

        deviceCredentialComboBox = new DeviceCredentialComboBox(role, dravevanApi, dravevanUser);
        deviceCredentialComboBox.setWidth("100%");
        eventListenersRegister.addEventListener(deviceCredentialComboBox);

        enablePasswordComboBox = new CliModeChangePasswordComboBox(role, dravevanApi, "Enable password", dravevanUser);
        eventListenersRegister.addEventListener(enablePasswordComboBox);
        enablePasswordComboBox.setWidth("100%");

        configurePasswordComboBox = new CliModeChangePasswordComboBox(role, dravevanApi, "Configure password", dravevanUser);
        eventListenersRegister.addEventListener(configurePasswordComboBox);
        configurePasswordComboBox.setWidth("100%");

        // Escape or Cancel just hides the popup; nothing typed is written to the device.
        final Button cancelButton = new MButton("Cancel")
                .withClickShortcut(ShortcutAction.KeyCode.ESCAPE)
                .withListener((Button.ClickListener & Serializable) event -> setPopupVisible(false));

        // Enter triggers the same onConfirmation path as clicking Save.
        final Button confirmButton = new MButton("Save").withClickShortcut(ShortcutAction.KeyCode.ENTER);
        confirmButton.addClickListener((Button.ClickListener & Serializable) event -> onConfirmation());

        final QuestionMarkButton questionMarkButton = new QuestionMarkButton().withHintWindow("Do not manage this device", new MCssLayout()
                .add(new Span("Devices in"))
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
                .add(new Span("can have two states - \"Managed\" and \"Un-managed\""), new Br())
                .add(new Br())
                .add(new Span("When you un-manage a device,"))
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
                .add(new Span("will not run any jobs on this device."))
                .add(new Br())
                .add(new Span("(discovery and backup will not run, and you can't do a Mass Config Push on this device)"))
                .add(new Br())
                .add(new Br())
                .add(new Span("This allows you to disconnect / remove devices from your network, but keep them in"))
                .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left"))
        );

        // The address is required and must pass AddressValidator. withNullRepresentation maps an
        // empty field to a null bean address and a null address to an empty field.
        binder.forField(addressTextField)
                .asRequired("Address must not be empty")
                .withValidator(new AddressValidator("Device address must be a valid hostname, IPv4 or IPv6 address"))
                .withNullRepresentation("")
                .bind((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getAddress, (Setter<DeviceEntity, String> & Serializable) (deviceEntity, s) -> deviceEntity.setAddress(s));

        binder.forField(descriptionTextField)
                .withNullRepresentation("")
                .bind((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getDescription, (Setter<DeviceEntity, String> & Serializable) (deviceEntity, s) -> deviceEntity.setDescription(s));

        content.withWidth("500px")
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .withMargin(true)
                .add(titleLayout);

        // With isPanoptaProfileActive set, the address field is never added, and onConfirmation
        // skips its validation as well.
        if (!this.isPanoptaProfileActive) {
            content.add(addressTextField);
        }

        MFormLayout formLayout = new MFormLayout()
                .withFullWidth()
                .withMargin(false)
                .withStyleName("padding-top")
                .with(descriptionTextField)
                .with(ownerComboBox)
                .with(zoneComboBox)
                .with(schedulesComboBox)
                .with(deviceCredentialComboBox)
                .with(enablePasswordComboBox)
                .with(configurePasswordComboBox);

        if (!this.isPanoptaProfileActive) {
            formLayout.addComponent(new MHorizontalLayout()
                    .withMargin(false)
                    .withUndefinedWidth()
                    .withSpacing(false)
                    .add(manageCheckBox)
                    .add(questionMarkButton));
        }

        formLayout.addComponent(new MHorizontalLayout()
                .add(cancelButton)
                .add(confirmButton)
                .withSpacing(true));

        content.add(formLayout);

        // On opening, focus goes to the first editable field shown. On closing, windows opened by
        // the credential and password combo boxes and the hint window are closed, so none stays
        // open after the popup.
        this.addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (event.isPopupVisible()) {
                if (isPanoptaProfileActive) {
                    descriptionTextField.focus();
                } else {
                    addressTextField.focus();
                }
            } else {
                deviceCredentialComboBox.closeWindow();
                enablePasswordComboBox.closeWindow();
                configurePasswordComboBox.closeWindow();
                questionMarkButton.closeWindow();
            }
        });

        // PopupView hides on mouse-out by default; turning that off stops the form from vanishing,
        // with its unsaved input, when the pointer leaves it.
        this.setHideOnMouseOut(false);
    }

    @Override
    public void addConfirmListener(ConfirmListener<EventObject> confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void init(DeviceEntity device, Set<ScheduleEntity> availableSchedules) {
        this.device = device;
        // setBean with a fresh entity also resets the bound fields to empty. This clears values
        // left from the previous device before the new ones are written below.
        binder.setBean(new DeviceEntity());

        titleLayout.removeAllComponents();
        titleLayout.add(new H2("Edit device").withStyleName("margin-bottom"))
                .add(new Br())
                .add(new H3(device.getAddress()).withStyleName("full-width", "no-margin", "ellipsis"));

        if (!isPanoptaProfileActive) {
            addressTextField.setValue(device.getAddress());
        }
        // A null description leaves the field empty from the reset above.
        if (Objects.nonNull(device.getDescription())) {
            descriptionTextField.setValue(device.getDescription());
        }

        Collection<String> userNames = dravevanApi.getUserManagementService().getUsernames(true);
        // clear() fires the change listener, which is why selectedOwnerName is assigned again
        // right below.
        ownerComboBox.clear();
        ownerComboBox.setItems(userNames);
        // A device without an owner selects the literal "None".
        if (Objects.isNull(device.getOwner())) {
            selectedOwnerName = "None";
        } else {
            selectedOwnerName = device.getOwner().getUsername();
        }
        ownerComboBox.setValue(selectedOwnerName);

        zoneComboBox.setValue(device.getZone());

        setSchedules(availableSchedules);

        // Each combo box is reset before binding so a previous device's choice does not carry
        // over; binding happens only when the device has a value.
        deviceCredentialComboBox.reset();
        if (Objects.nonNull(device.getBoundDeviceCredential())) {
            deviceCredentialComboBox.bindDeviceCredential(device.getBoundDeviceCredential());
        }

        enablePasswordComboBox.reset();
        if (Objects.nonNull(device.getBoundEnablePassword())) {
            enablePasswordComboBox.bindCliModeChangePassword(device.getBoundEnablePassword());
        }

        configurePasswordComboBox.reset();
        if (Objects.nonNull(device.getBoundConfigurePassword())) {
            configurePasswordComboBox.bindCliModeChangePassword(device.getBoundConfigurePassword());
        }

        if (!isPanoptaProfileActive) {
            // The checkbox is inverted: checked means the device is not managed.
            manageCheckBox.setValue(!device.isManaged());
        }
    }

    public void setSchedules(Set<ScheduleEntity> availableSchedules) {
        // Passes the device's current schedule and track-default flag along with the choices so
        // the combo box can preselect them; it reads device, so it needs init to have run.
        schedulesComboBox.setSchedules(availableSchedules, device.getSchedule(),
                device.getTrackDefaultSchedule());
    }

    /**
     * Validates the form, writes the non-text edits onto device, works out which text values
     * changed and hands everything to the confirm listener; an invalid address focuses the field
     * and keeps the popup open.
     */
    private void onConfirmation() {
        String newAddress = null;
        if (!isPanoptaProfileActive) {
            if (!binder.isValid()) {
                addressTextField.focus();
                return;
            }

            String addressCandidate = binder.getBean().getAddress().trim();
            newAddress = device.getAddress().equalsIgnoreCase(addressCandidate) ? null : addressCandidate;
        }

        // The description follows the same null-means-unchanged rule, but a cleared field becomes
        // an empty string. For example, existing "core" and typed "core " give null, while an
        // empty field (null in the bean) gives "".
        String newDscr = binder.getBean().getDescription();
        newDscr = (newDscr == null ? null : newDscr.trim());
        if (newDscr != null && newDscr.equals(device.getDescription())) {
            newDscr = null;
        } else if (newDscr == null) {
            newDscr = "";
        }

        // A null zone leaves the device's current zone in place.
        final ZoneEntity zone = zoneComboBox.getValue();
        if (zone != null) {
            device.setZone(zone);
        }

        // The schedule and default-tracking flag come from one tuple, X being the schedule and Y
        // the flag, and are written whether or not they changed.
        Tuple<ScheduleEntity, Boolean> selectedSchedule = schedulesComboBox.getSelected();
        device.setSchedule(selectedSchedule.getX());
        device.setTrackDefaultSchedule(selectedSchedule.getY());

        // The credential and both passwords are written as currently selected, without comparing
        // them to the old bindings.
        device.setBoundDeviceCredential(deviceCredentialComboBox.getSelectedDeviceCredential());
        device.setBoundEnablePassword(enablePasswordComboBox.getSelectedCliModeChangePassword());
        device.setBoundConfigurePassword(configurePasswordComboBox.getSelectedCliModeChangePassword());

        if (!isPanoptaProfileActive) {
            device.setManaged(!manageCheckBox.getValue());
        }

        // Zone, schedule, credentials and managed state are already on device here. Address,
        // description and owner travel only in the event, so the listener must apply them.
        confirmListener.onConfirm(new EditDeviceConfirmEvent(this, device, newAddress, newDscr, selectedOwnerName));
    }
}
