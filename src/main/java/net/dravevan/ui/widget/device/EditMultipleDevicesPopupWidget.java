/*
 * Edits several devices at once through one popup. open() fetches an analysis of the selected
 * devices asynchronously, and EditDevicesForm then builds one lockable field per shared property,
 * pre-filled with the common value or flagged when the devices disagree. On Save, only unlocked
 * fields go into a DevicesUpdateRequest, which is also sent asynchronously; the popup then shows a
 * result notification or a failure panel. Credentials and the two CLI mode change passwords are
 * chosen in picker windows that list entities in a grid, can reveal passwords and open comment
 * windows. Events from the listener register reach the form, which forwards them to those windows
 * so their grids and comment windows stay current.
 */
package net.dravevan.ui.widget.device;

import com.vaadin.data.ValueProvider;
import com.vaadin.event.MouseEvents;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan._new.application.credentials.domain.event.CredentialsCreatedEvent;
import net.dravevan._new.application.credentials.domain.event.CredentialsRemovedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.SecurityUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.device.dto.DevicesUpdateResult;
import net.dravevan.service.device.dto.MultiDeviceEditAnalyse;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.notification.MultiDeviceUpdateResultNotification;
import net.dravevan.ui.view.CredentialsView;
import net.dravevan.ui.view.provider.CliModeChangePasswordProvider;
import net.dravevan.ui.view.provider.DeviceCredentialsProvider;
import net.dravevan.ui.widget.BindPropertyWindow;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.DiscoverOrBindPropertyComboBox;
import net.dravevan.ui.widget.LockablePropertyField;
import net.dravevan.ui.widget.ShowCliModeChangePasswordPopup;
import net.dravevan.ui.widget.ShowDeviceCredentialPopup;
import net.dravevan.ui.widget.account.LockableSystemAccountComboBox;
import net.dravevan.ui.widget.schedule.LockableScheduleComboBox;
import net.dravevan.ui.widget.zone.LockableZoneComboBox;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

import static com.google.common.collect.Sets.newConcurrentHashSet;
import static com.vaadin.event.ShortcutAction.KeyCode.ENTER;
import static com.vaadin.event.ShortcutAction.KeyCode.ESCAPE;
import static com.vaadin.ui.Alignment.MIDDLE_CENTER;
import static com.vaadin.ui.Alignment.MIDDLE_LEFT;
import static com.vaadin.ui.Alignment.MIDDLE_RIGHT;
import static java.util.Objects.nonNull;
import static net.dravevan.common.ui.UiUtils.accessUi;
import static net.dravevan.common.ui.UiUtils.showSanitizedNotification;
import static net.dravevan.common.ui.widget.grid.DefinedConditions.SELECTION_ONE;

/**
 * The popup content is a 500px vertical layout holding a title and a panel. Only the panel's
 * content is swapped between states: a loading indicator while fetching or saving, the edit form,
 * or a failure view after a failed update. All three steps run through asynchronous futures whose
 * callbacks touch the UI only through accessUi.
 */
public class EditMultipleDevicesPopupWidget extends PopupView {

    private static final Logger log = LoggerFactory.getLogger(EditMultipleDevicesPopupWidget.class);

    private static final long serialVersionUID = -4685697510584340624L;

    /**
     * Rewritten by every open() call with the number of devices. For example, three selected
     * devices give the text "Edit 3 devices".
     */
    private final H2 title = new H2().withStyleName("text-center", "full-width");
    /**
     * One form instance is reused across opens. refresh rebuilds its fields for each analysis, and
     * the failure view's Back button puts this same instance back into the panel, so the values
     * chosen before Save are still there.
     */
    private final EditDevicesForm editDevicesForm;
    /**
     * The title stays fixed above this panel while its content changes between the loading
     * indicator, the form and the failure view.
     */
    private final MPanel contentLayout = new MPanel().withStyleName("borderless");

    private final Role role;
    private final DravevanApi dravevanApi;

    private final EventListenersRegister eventListenersRegister;

    /**
     * When true, the "don't manage" field is not added to the form, and the Save request never
     * carries a manage update, whatever the field holds.
     */
    private final boolean isPanoptaProfileActive;

    public EditMultipleDevicesPopupWidget(@NonNull Role role,
                                          @NonNull DravevanApi dravevanApi,
                                          @NonNull DravevanUser dravevanUser,
                                          @NonNull EventListenersRegister eventListenersRegister,
                                          boolean isPanoptaProfileActive) {
        // The popup is created with empty minimized text. The MVerticalLayout passed here becomes
        // the popup component, which getMainLayout later casts back to add the title and panel.
        super("", new MVerticalLayout());

        this.role = role;
        this.dravevanApi = dravevanApi;
        this.editDevicesForm = new EditDevicesForm(dravevanUser);
        this.eventListenersRegister = eventListenersRegister;
        this.isPanoptaProfileActive = isPanoptaProfileActive;

        // Keeps the popup open when the pointer leaves it. It is hidden through the Cancel and
        // Save paths, which call setPopupVisible(false).
        setHideOnMouseOut(false);

        getMainLayout()
                .withWidth("500px")
                .add(title)
                .add(contentLayout)
        ;
    }

    /**
     * Depends on the constructor having passed an MVerticalLayout as popup content. Passing any
     * other component type there would make this cast throw ClassCastException.
     */
    private MVerticalLayout getMainLayout() {
        return (MVerticalLayout) getContent().getPopupComponent();
    }

    /**
     * Precondition: a non-empty device collection. An empty one makes the Spring assertion throw
     * IllegalArgumentException before the title, panel or popup visibility change.
     */
    public void open(@NonNull Collection<DeviceEntity> devices) {
        Assert.notEmpty(devices, "Devices must be non-empty");

        title.withValue("Edit " + devices.size() + " devices");

        // The loading view is set before the popup becomes visible, so the form from an earlier
        // open is not shown with stale values while the new analysis runs.
        contentLayout.setContent(new LoadingIndicator("Fetching devices and resolving theirs dependencies..."));

        super.setPopupVisible(true);

        // The analysis runs asynchronously through getDeviceServiceV2(). This method returns right
        // after scheduling it, so the form is only filled in the success callback below.
        ListenableFuture<MultiDeviceEditAnalyse> future = dravevanApi.getDeviceServiceV2().getMultiDeviceEditAnalyse(devices);

        // The callbacks can run off the request thread, so UI changes go through accessUi with
        // this widget's UI. On success the form replaces the loading view and is refilled from the
        // analysis. On failure only a warning with the exception message is shown, and the loading
        // view stays in the panel.
        future.addCallback(
                result -> accessUi(getUI(), () -> {
                    contentLayout.setContent(editDevicesForm);

                    // refresh removes and recreates every field, so edits made during an earlier
                    // open are discarded.
                    editDevicesForm.refresh(devices, result);
                }),
                ex -> accessUi(getUI(), () -> showSanitizedNotification("Warning", ex.getMessage(), Notification.Type.WARNING_MESSAGE))
        );

        // Registration happens on every call, after the fetch has been scheduled. Until the first
        // successful refresh the form's picker windows are null, and onEvent skips them.
        eventListenersRegister.addEventListener(this.editDevicesForm);
    }

    /**
     * A fixed 10em tall block with a centred, wrapping description above an indeterminate progress
     * bar. It is used both while the analysis is fetched and while the update request runs.
     */
    private static class LoadingIndicator extends MVerticalLayout {

        private static final long serialVersionUID = -5104780541946878879L;

        LoadingIndicator(String description) {
            final ProgressBar progressBar = new ProgressBar();
            progressBar.setIndeterminate(true);

            withHeight("10em");

            add(new MLabel()
                    .withFullWidth()
                    .withValue(description)
                    .withStyleName("white-space-break", "text-center"));

            add(progressBar, MIDDLE_CENTER);
        }
    }

    /**
     * Holds the three picker windows created by its latest refresh, so that onEvent can forward
     * register events to them. Its Save listener captures the device collection and the field
     * instances of that refresh.
     */
    private class EditDevicesForm extends MVerticalLayout implements EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = -2752804375522846459L;

        private final DravevanUser dravevanUser;

        /**
         * Null until the first refresh. Each refresh replaces all three picker windows with new
         * instances, and the fields it builds open only the new ones.
         */
        private DeviceCredentialWindow deviceCredentialWindow;
        private CliModeChangePasswordWindow enCliModeChangePasswordWindow;
        private CliModeChangePasswordWindow confCliModeChangePasswordWindow;

        private EditDevicesForm(@NonNull DravevanUser dravevanUser) {
            this.dravevanUser = dravevanUser;

            withMargin(true);
            withFullWidth();
        }

        /**
         * For each property the analysis provides a count of distinct values and a common value. A
         * count above 1 sets propertyDiffers in the field configuration and also calls
         * showPropertyDiffers. A non-null common value pre-fills the field. For example, two
         * devices with different zones give getZonesCount() of 2, so the zone field shows its
         * warning, and with no common zone it starts on the first zone.
         */
        void refresh(@NonNull Collection<DeviceEntity> devices, @NonNull MultiDeviceEditAnalyse analyse) {
            // Clears the fields and buttons from the previous refresh, including the old Save
            // listener, which captured the previous device collection and fields.
            removeAllComponents();

            // Owner picker with empty selection and text input disabled, so its value can only
            // come from the list or from selectNoOwner.
            LockableSystemAccountComboBox owner = new LockableSystemAccountComboBox(
                    role, dravevanApi, LockablePropertyField.Configuration.builder()
                    .propertyDiffersWarningMessage("Owner differs across selected devices")
                    .propertyDiffers(analyse.getOwnersCount() > 1)
                    .secureField(true)
                    .build(),
                    true)
                    .withEmptySelectionAllowed(false)
                    .withTextInputAllowed(false);

            // Without a common owner the field is set to its no-owner choice rather than left
            // blank, so Save with this field unlocked sends that choice.
            if (Objects.nonNull(analyse.getCommonOwner())) {
                owner.setValue(analyse.getCommonOwner());
            } else {
                owner.selectNoOwner();
            }

            if (analyse.getOwnersCount() > 1) {
                owner.showPropertyDiffers(true);
            }

            // Zone picker configured like the owner picker: a secure field with no empty selection
            // and no typed input.
            LockableZoneComboBox zone = new LockableZoneComboBox(
                    dravevanApi, dravevanUser,
                    LockablePropertyField.Configuration.builder()
                            .propertyDiffersWarningMessage("Zone configuration differs across selected devices")
                            .propertyDiffers(analyse.getZonesCount() > 1)
                            .secureField(true)
                            .build())
                    .withEmptySelectionAllowed(false)
                    .withTextInputAllowed(false);

            // Without a common zone the first zone is selected. Save with this field unlocked then
            // sends that zone to every device.
            if (Objects.nonNull(analyse.getCommonZone())) {
                zone.setValue(analyse.getCommonZone());
            } else {
                zone.selectFirst();
            }

            if (analyse.getZonesCount() > 1) {
                zone.showPropertyDiffers(true);
            }

            // Unlike owner and zone, the schedule field's configuration does not set secureField.
            LockableScheduleComboBox schedule = new LockableScheduleComboBox(
                    dravevanApi, LockablePropertyField.Configuration.builder()
                    .propertyDiffersWarningMessage("Schedule configuration differs across selected devices")
                    .propertyDiffers(analyse.getSchedulesCount() > 1)
                    .build(),
                    true);

            // Tracking the default wins over a common schedule. A common schedule is shown only
            // when not all devices track the default. With neither, the field falls back to
            // tracking the default.
            if (analyse.isAllTrackDefault()) {
                schedule.trackDefault();
            } else if (Objects.nonNull(analyse.getCommonSchedule())) {
                schedule.setValue(analyse.getCommonSchedule());
            } else {
                schedule.trackDefault();
            }

            if (analyse.getSchedulesCount() > 1) {
                schedule.showPropertyDiffers(true);
            }

            // A new credential picker is created on each refresh. The combo box below receives it,
            // and register events reach it through this form's onEvent.
            this.deviceCredentialWindow = new DeviceCredentialWindow(role, dravevanApi, dravevanUser, eventListenersRegister);

            // Items are described by their username, or by "Password only credentials" when the
            // username is null. Bound items use the "Bound (%s)" template with that text.
            LockablePropertyField<DeviceCredentialEntity> deviceCredential = new LockablePropertyField<>(
                    new DiscoverOrBindPropertyComboBox<>(
                            DiscoverOrBindPropertyComboBox.Configuration.builder()
                                    .caption("Credentials")
                                    .boundItemTemplate("Bound (%s)")
                                    .build(),
                            property -> {
                                if (property.getUsername() != null) {
                                    return property.getUsername();
                                } else {
                                    return "Password only credentials";
                                }
                            },
                            deviceCredentialWindow),
                    LockablePropertyField.Configuration.builder()
                            .propertyDiffersWarningMessage("Credentials configuration differs across selected devices")
                            .propertyDiffers(analyse.getCredentialsCount() > 1)
                            .build());

            // Credentials and both passwords are pre-filled only when the analysis returns a
            // common value. Otherwise the field keeps the state it was constructed with.
            if (Objects.nonNull(analyse.getCommonCredentials())) {
                deviceCredential.setValue(analyse.getCommonCredentials());
            }

            if (analyse.getCredentialsCount() > 1) {
                deviceCredential.showPropertyDiffers(true);
            }

            // Enable and configure passwords each get their own window instance, so each field
            // binds through a separate grid and bind listener.
            this.enCliModeChangePasswordWindow = new CliModeChangePasswordWindow(dravevanApi, dravevanUser, role, eventListenersRegister);

            // Bound items are described only by password length as a string. For example, an
            // eight-character password yields "8", so the password text itself is not put into the
            // combo box item.
            LockablePropertyField<CliModeChangePasswordEntity> enablePassword = new LockablePropertyField<>(
                    new DiscoverOrBindPropertyComboBox<>(
                            DiscoverOrBindPropertyComboBox.Configuration.builder()
                                    .caption("Enable password")
                                    .boundItemTemplate("Bound (%s characters length)")
                                    .build(),
                            property -> String.valueOf(property.getPassword().length()),
                            enCliModeChangePasswordWindow),
                    LockablePropertyField.Configuration.builder()
                            .propertyDiffersWarningMessage("Enable password configuration differs across selected devices")
                            .propertyDiffers(analyse.getEnablePasswordsCount() > 1)
                            .build());

            if (Objects.nonNull(analyse.getCommonEnablePassword())) {
                enablePassword.setValue(analyse.getCommonEnablePassword());
            }

            if (analyse.getEnablePasswordsCount() > 1) {
                enablePassword.showPropertyDiffers(true);
            }

            // Second, independent CLI password window, used only by the configure password field
            // below.
            this.confCliModeChangePasswordWindow = new CliModeChangePasswordWindow(dravevanApi, dravevanUser, role, eventListenersRegister);

            // Same length-only item description as the enable password field. The builder sets
            // propertyDiffers before the warning message here; both calls go into the same
            // configuration.
            LockablePropertyField<CliModeChangePasswordEntity> configurePassword = new LockablePropertyField<>(
                    new DiscoverOrBindPropertyComboBox<>(
                            DiscoverOrBindPropertyComboBox.Configuration.builder()
                                    .caption("Configure password")
                                    .boundItemTemplate("Bound (%s characters length)")
                                    .build(),
                            property -> String.valueOf(property.getPassword().length()),
                            confCliModeChangePasswordWindow),
                    LockablePropertyField.Configuration.builder()
                            .propertyDiffers(analyse.getConfigurePasswordsCount() > 1)
                            .propertyDiffersWarningMessage("Configure password configuration differs across selected devices")
                            .build());

            if (Objects.nonNull(analyse.getCommonConfigurePassword())) {
                configurePassword.setValue(analyse.getCommonConfigurePassword());
            }

            if (analyse.getConfigurePasswordsCount() > 1) {
                configurePassword.showPropertyDiffers(true);
            }

            // A checkbox meaning "don't manage", so its value is the inverse of what Save sends.
            // Save adds a manage update only when this field is unlocked and
            // isPanoptaProfileActive is false, with manage set to the negated checkbox: ticked
            // gives manage false.
            LockablePropertyField<Boolean> dontManage = new LockablePropertyField<>(
                    new DontManageDevicesCheckbox(),
                    LockablePropertyField.Configuration.builder()
                            .propertyFieldAlignment(MIDDLE_LEFT)
                            .propertyLockAlignment(MIDDLE_RIGHT)
                            .horizontalLayoutHeight("27px")
                            .propertyDiffersWarningMessage("Managed devices differs across selected devices")
                            .build());

            // Ticked only when every selected device is unmanaged. Mixed states leave it unticked
            // and show the differs warning below.
            dontManage.setValue(analyse.areAllUnmanaged());

            if (analyse.managedDiffers()) {
                dontManage.showPropertyDiffers(true);
            }

            // Explains the locking rule that the Save listener applies: locked fields contribute
            // nothing to the request.
            add(
                    new MLabel()
                            .withWidth("80%")
                            .withStyleName("text-center")
                            .withContent("Only unlocked properties will be updated on selected devices."),
                    MIDDLE_CENTER
            );

            add(owner);
            add(zone);
            add(schedule);
            add(deviceCredential);
            add(enablePassword);
            add(configurePassword);

            // With the flag on, the checkbox is never added. Its value is still set above, but the
            // Save listener ignores it in that case.
            if (!isPanoptaProfileActive) {
                add(
                        new MCssLayout()
                                .withFullWidth()
                                .add(dontManage)
                                .withStyleName("padding-top", "m"));
            }

            // Cancel, also on Escape, only hides the popup. Save, also on Enter, builds a request
            // where each locked field contributes null and each unlocked field an update with its
            // current value. For example, with only zone unlocked the request carries the device
            // collection and just the zone update. The schedule update also sends whether the
            // default is tracked.
            add(
                    new MHorizontalLayout()
                            .withSpacing(true)
                            .withUndefinedWidth()
                            .add(
                                    new MButton().withCaption("Cancel")
                                            .withListener(event -> EditMultipleDevicesPopupWidget.this.setPopupVisible(false))
                                            .withClickShortcut(ESCAPE)
                            )
                            .add(
                                    new MButton().withCaption("Save")
                                            .withListener((Button.ClickListener) event -> onConfirmation(
                                                    DevicesUpdateRequest.builder()
                                                            .devices(devices)
                                                            .ownerUpdate(owner.isLocked() ? null :
                                                                    DevicesUpdateRequest.OwnerUpdate.builder().owner(owner.getValue()).build())
                                                            .zoneUpdate(zone.isLocked() ? null :
                                                                    DevicesUpdateRequest.ZoneUpdate.builder().zone(zone.getValue()).build())
                                                            .scheduleUpdate(schedule.isLocked() ? null :
                                                                    DevicesUpdateRequest.ScheduleUpdate.builder().trackDefaultSchedule(schedule.isTrackDefault()).schedule(schedule.getValue()).build())
                                                            .credentialUpdate(deviceCredential.isLocked() ? null :
                                                                    DevicesUpdateRequest.CredentialUpdate.builder().credential(deviceCredential.getValue()).build())
                                                            .enablePasswordUpdate(enablePassword.isLocked() ? null :
                                                                    DevicesUpdateRequest.EnablePasswordUpdate.builder().enablePassword(enablePassword.getValue()).build())
                                                            .configurePasswordUpdate(configurePassword.isLocked() ? null :
                                                                    DevicesUpdateRequest.ConfigurePasswordUpdate.builder().configurePassword(configurePassword.getValue()).build())
                                                            .manageDeviceUpdate(!dontManage.isLocked() && !isPanoptaProfileActive ? DevicesUpdateRequest.ManageDeviceUpdate.builder().manage(!dontManage.getValue()).build() : null)
                                                            .build()
                                            ))
                                            .withClickShortcut(ENTER)
                            ), MIDDLE_CENTER
            );
        }

        /**
         * When the request reports no configured update, the popup closes with an info notice and
         * no service call is made. Otherwise the panel shows a loading view while the update runs.
         * Success closes the popup and shows the result notification; failure shows a panel with
         * Back and Cancel buttons.
         */
        private void onConfirmation(DevicesUpdateRequest request) {
            if (request.noUpdateConfigured()) {
                EditMultipleDevicesPopupWidget.this.setPopupVisible(false);
                showSanitizedNotification("Info", "No changes were applied", Notification.Type.ASSISTIVE_NOTIFICATION);

                return;
            }

            // The UI is captured before the form is swapped out. Once the form is detached from
            // the panel, its getUI() returns null, and both callbacks below need the UI.
            UI ui = getUI();
            EditMultipleDevicesPopupWidget.this.contentLayout.setContent(new LoadingIndicator("Updating devices..."));

            if (log.isDebugEnabled()) {
                log.debug("Requesting devices update. '{}'", request);
            }

            // The request is sent with dravevanUser.copy(), and this method returns at once. The
            // future's callbacks handle the outcome later, possibly on another thread.
            ListenableFuture<DevicesUpdateResult> future = dravevanApi.getDeviceService().updateDevices(request, dravevanUser.copy());

            future.addCallback(
                    result -> accessUi(ui, () -> {
                        if (log.isDebugEnabled()) {
                            log.debug("Handling devices update result. '{}'", result);
                        }

                        // On success the popup is hidden first, and then the result notification
                        // is shown.
                        EditMultipleDevicesPopupWidget.this.setPopupVisible(false);

                        MultiDeviceUpdateResultNotification.show(result);
                    }),
                    throwable -> accessUi(ui, () -> {
                        if (log.isDebugEnabled()) {
                            log.debug("Handling devices update failure. '{}'", throwable.getMessage());
                        }

                        // The failure view replaces the loading indicator. Back puts the same form
                        // instance back with the values chosen before Save, so the user can try
                        // again; Cancel just hides the popup.
                        EditMultipleDevicesPopupWidget.this.contentLayout.setContent(new MVerticalLayout()
                                .with(new MLabel().withValue("Failed to update devices."))
                                .with(new MHorizontalLayout()
                                        .add(
                                                new MButton("Back")
                                                        .withListener(clickEvent -> {
                                                            EditMultipleDevicesPopupWidget.this.contentLayout
                                                                    .setContent(EditMultipleDevicesPopupWidget.this.editDevicesForm);
                                                        }))
                                        .add(
                                                new MButton("Cancel")
                                                        .withListener(clickEvent ->
                                                                EditMultipleDevicesPopupWidget.this.setPopupVisible(false))
                                        )
                                )
                        );
                            }
                    )
            );
        }

        @Override
        public void onEvent(AbstractDravevanEvent event) {
            if (nonNull(deviceCredentialWindow)) {
                deviceCredentialWindow.onEvent(event);
            }

            if (nonNull(enCliModeChangePasswordWindow)) {
                enCliModeChangePasswordWindow.onEvent(event);
            }

            if (nonNull(confCliModeChangePasswordWindow)) {
                confCliModeChangePasswordWindow.onEvent(event);
            }
        }
    }

    /**
     * Picker for one DeviceCredentialEntity. It shows a grid with username, masked password, type,
     * description and comment icon columns, plus header buttons for revealing passwords and
     * opening comments. Bind hands the selected row to the bind listener and closes the window.
     */
    private static class DeviceCredentialWindow extends FWindow implements EventListener<AbstractDravevanEvent>, BindPropertyWindow<DeviceCredentialEntity> {

        private static final long serialVersionUID = -5309733759293376005L;

        private final EventListenersRegister eventListenersRegister;
        /**
         * One popup is reused for every Show password click. It is also registered with the grid
         * header next to that button.
         */
        private final ShowDeviceCredentialPopup showPasswordPopup = new ShowDeviceCredentialPopup();

        /**
         * Tracks open comment windows. Each window removes itself through its close listener,
         * which can fire while forEach is closing windows. A concurrent set lets that removal
         * happen during iteration without ConcurrentModificationException.
         */
        private final Set<CommentWindow<DeviceCredentialEntity>> commentWindows = newConcurrentHashSet();

        /**
         * Held as a field so close() can reset its caption from outside the grid builder.
         */
        private final MButton showAllPasswordsButton = new MButton("Show all passwords");

        /**
         * Assigned in build() after the grid exists, because its save and delete callbacks update
         * rows of deviceCredentialGrid.
         */
        private CommentWindow.Config<DeviceCredentialEntity> config;

        private GridWidget<DeviceCredentialEntity> deviceCredentialGrid;
        private BindPropertyWindow.BindListener<DeviceCredentialEntity> bindListener;

        private final Role role;
        private final DravevanApi dravevanApi;
        private final DravevanUser dravevanUser;

        /**
         * Read by the password column's value provider at render time. The displayed rows change
         * only after refreshRows re-renders them.
         */
        private boolean showAllPasswords = false;

        private DeviceCredentialWindow(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser, @NonNull EventListenersRegister eventListenersRegister) {
            this.role = role;
            this.dravevanApi = dravevanApi;
            this.dravevanUser = dravevanUser;
            this.eventListenersRegister = eventListenersRegister;

            build();
        }

        /**
         * Maps the credential type to the Type column text. For example, USERNAME_SSH gives
         * "Username + SSH key". A type with no case here throws UnsupportedOperationException
         * while its row renders.
         */
        private static String addDeviceCredentialTypeColumn(DeviceCredentialEntity creds) {
            String retVal = null;

            switch (creds.getType()) {
                case USERNAME_PASSWORD: {
                    retVal = "Username + password";
                    break;
                }
                case USERNAME_SSH: {
                    retVal = "Username + SSH key";
                    break;
                }
                case PASSWORD_ONLY: {
                    retVal = "Password only";
                    break;
                }
                case USERNAME_ONLY: {
                    retVal = "Username only";
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Unsupported operation for value: " + creds.getType());
                }
            }

            return retVal;
        }

        /**
         * The order matters. The grid is built first, then the comment config whose callbacks
         * reference it, then the layout that contains it.
         */
        public void build() {
            addStyleName("z-index-20000");

            deviceCredentialGrid = buildDeviceCredentialGrid(role);

            // The save callback stamps the logged-in account as owner, links the credential, saves
            // through the comment service and updates the row so its comment icon appears. The
            // delete callback removes the comment and updates the row only once the credential has
            // no comments left, which drops the icon. Header lines come from CredentialsView, and
            // comments are loaded from the comment service.
            config = new CommentWindow.Config<>(
                    (comment, deviceCredential) -> {
                        comment.setOwner(SecurityUtils.getLoggedAccount());
                        comment.setDeviceCredential(deviceCredential);
                        comment = dravevanApi.getCommentService().saveComment(comment, deviceCredential, dravevanUser.copy());

                        deviceCredentialGrid.updateRow(deviceCredential);

                        return comment;
                    }, (comment, deviceCredential) -> {
                dravevanApi.getCommentService().deleteComment(comment, deviceCredential, dravevanUser.copy());

                if (!dravevanApi.getCommentService().hasComments(deviceCredential, dravevanUser.copy())) {
                    deviceCredentialGrid.updateRow(deviceCredential);
                }
            }, CredentialsView::getHeaderLinesForCommentWindow,
                    dravevanApi.getCommentService()::getComments
            );

            setContent(
                    new MVerticalLayout()
                            .add(deviceCredentialGrid)
                            .add(
                                    new MHorizontalLayout()
                                            .withUndefinedSize()
                                            .add(new MButton()
                                                    .withCaption("Cancel")
                                                    .withListener(event -> close())
                                            ).add(
                                            new MButton()
                                                    .withCaption("Bind")
                                                    .withListener(event -> {
                                                        // Bind with nothing selected does nothing and leaves
                                                        // the window open. With a selection it calls
                                                        // bindListener, so setBindListener must have been
                                                        // called beforehand, and then closes the window.
                                                        DeviceCredentialEntity deviceCredential = deviceCredentialGrid.getFirstSelectedEntity();

                                                        if (nonNull(deviceCredential)) {
                                                            bindListener.onBind(deviceCredential);
                                                            close();
                                                        }
                                                    })
                                    ),
                                    MIDDLE_RIGHT
                            )
            );

            // Fixed 710px width and not resizable. center() positions the window once, when it is
            // built.
            setWidth(710F, Sizeable.Unit.PIXELS);
            withCaptionAsOneLine("Select credentials");
            addStyleName("scheduled-tasks-window");
            setResizable(false);

            center();
        }

        @Override
        public void setBindListener(@NonNull BindPropertyWindow.BindListener<DeviceCredentialEntity> listener) {
            bindListener = listener;
        }

        @Override
        public void open() {
            // Unlike the CLI password window, opening does not reload the grid. Its rows are
            // reloaded on register events.
            UiUtils.showWindow(this, UI.getCurrent());
        }

        @Override
        public void onEvent(AbstractDravevanEvent event) {
            // Every event reaches the open comment windows before the grid reacts, including
            // events that are not about credentials.
            commentWindows.forEach(w -> w.onEvent(event));

            // A removed credential may be the selected one, so the selection is reset before the
            // rows are reloaded. All comment windows close because their target may no longer
            // exist.
            if (event instanceof CredentialsRemovedEvent) {
                deviceCredentialGrid.resetSelectionModel();
                deviceCredentialGrid.refreshRows();

                commentWindows.forEach(Window::close);
            } else if (event instanceof CredentialsCreatedEvent) {
                deviceCredentialGrid.refreshRows();
            } else if (event instanceof CommentEvent) {
                deviceCredentialGrid.refreshRows();
            }
        }

        @Override
        public void close() {
            super.close();

            showAllPasswords = false;
            showAllPasswordsButton.setCaption("Show all passwords");
            ((DeviceCredentialsProvider) deviceCredentialGrid.getEntityProvider()).setSearchWithinPassword(false);

            // Closing the picker also closes every comment window opened from it. Their close
            // listeners empty the tracking set.
            commentWindows.forEach(Window::close);
        }

        @Override
        public void detach() {
            // The window is removed from the register before super.detach(), so it receives no
            // events once it has left the UI.
            eventListenersRegister.removeEventListener(this);

            super.detach();
        }

        private GridWidget<DeviceCredentialEntity> buildDeviceCredentialGrid(Role role) {
            // The grid loads its rows through this provider. The show-all toggle and close() cast
            // the grid's provider back to DeviceCredentialsProvider to switch password search on
            // or off.
            DeviceCredentialsProvider provider = new DeviceCredentialsProvider(dravevanApi.getCredentialService());
            GridWidget<DeviceCredentialEntity> grid = new GridWidget<>(provider);

            // The username, password and description columns each declare a sort property. The
            // type and comment columns do not.
            grid.getGrid().addColumn((ValueProvider<DeviceCredentialEntity, String>) DeviceCredentialEntity::getUsername)
                    .setId("username")
                    .setCaption("Username")
                    .setSortProperty("username");

            // Shows cleartext only when showAllPasswords is on and the credential is not in high
            // security mode. Otherwise each character becomes "*", so "abc1" shows as "****". Line
            // terminators are not matched by "." and stay unmasked. A null password gives a null
            // cell value.
            grid.getGrid()
                    .addColumn((ValueProvider<DeviceCredentialEntity, String>) deviceCredential -> {
                        if (nonNull(deviceCredential.getPassword())) {

                            if (showAllPasswords && !deviceCredential.isHighSecurityMode()) {
                                return deviceCredential.getPassword();
                            } else {
                                return Pattern.compile(".").matcher(deviceCredential.getPassword()).replaceAll("*");
                            }
                        }

                        return null;
                    })
                    .setId("password")
                    .setCaption("Password")
                    .setSortProperty("password");

            grid.getGrid()
                    .addColumn((ValueProvider<DeviceCredentialEntity, String>) creds -> addDeviceCredentialTypeColumn(creds))
                    .setMaximumWidth(200d)
                    .setId("type")
                    .setCaption("Type");

            grid.getGrid()
                    .addColumn((ValueProvider<DeviceCredentialEntity, String>) DeviceCredentialEntity::getDescription)
                    .setId("description")
                    .setCaption("Description")
                    .setSortProperty("description");

            // Calls hasComments for each rendered row, using the user of the current DravevanUI,
            // and returns a clickable icon only for credentials that have comments. Rows without
            // comments get a null component.
            Grid.Column<DeviceCredentialEntity, Component> commentColumn = grid.getGrid()
                    .addComponentColumn((ValueProvider<DeviceCredentialEntity, Component>) deviceCredential -> {

                        if (dravevanApi.getCommentService().hasComments(deviceCredential, DravevanUI.getCurrent().getDravevanUser().copy())) {
                            Image image = new Image("", new ThemeResource("img/comment.png"));
                            // First closes any comment window already open for this credential,
                            // then opens a new one in PARTIAL mode and tracks it until it closes.
                            // Both this icon and the Comment button do this, so each credential
                            // has at most one comment window opened from this grid.
                            image.addClickListener((MouseEvents.ClickListener) event -> {
                                commentWindows.forEach(window -> {
                                    if (Objects.equals(window.getCommentsTarget(), deviceCredential)) {
                                        window.close();
                                    }
                                });

                                CommentWindow<DeviceCredentialEntity> commentWindow = new CommentWindow<>(
                                        role,
                                        deviceCredential
                                );

                                commentWindow.setConfig(config);

                                commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);

                                commentWindow.addCloseListener((Window.CloseListener)
                                        closeEvent -> commentWindows.remove(commentWindow)
                                );

                                commentWindows.add(commentWindow);
                            });

                            image.addStyleName("cursor-pointer");

                            return image;
                        }

                        return null;
                    });

            // The comment column is fixed at 60px, with its minimum and maximum equal, and cannot
            // be sorted.
            commentColumn.setSortable(false);
            commentColumn.setMinimumWidth(60D);
            commentColumn.setMaximumWidth(60D);
            commentColumn.setId("comment");

            // The button is governed by a MultiCondition of role not READ_ONLY and SELECTION_ONE.
            // For a high security credential it shows a notice instead of the password. For any
            // other credential, the credential's fields are copied into a bean that the shared
            // popup displays.
            grid.addHeaderComponent(
                    new MButton("Show password")
                            .withListener(event -> {
                                DeviceCredentialEntity deviceCredential = grid.getFirstSelectedEntity();

                                if (deviceCredential.isHighSecurityMode()) {
                                    showSanitizedNotification(
                                            "Info",
                                            "Cannot show cleartext password because high security mode is enabled",
                                            Notification.Type.ASSISTIVE_NOTIFICATION);
                                } else {
                                    showPasswordPopup.show(ShowDeviceCredentialPopup
                                            .DeviceCredentialBean
                                            .builder()
                                            .id(deviceCredential.getId())
                                            .username(deviceCredential.getUsername())
                                            .password(deviceCredential.getPassword())
                                            .sshKey(deviceCredential.getSshKey())
                                            .highSecurityMode(deviceCredential.isHighSecurityMode())
                                            .type(deviceCredential.getType().toString())
                                            .build());
                                }
                            }), new MultiCondition().add((AccessCondition) () -> role != Role.READ_ONLY).add(SELECTION_ONE),
                    showPasswordPopup
            );

            // After each toggle, refreshRows re-renders the password column. For example, a
            // credential outside high security mode goes from "****" to its cleartext, while high
            // security credentials stay masked. The lambda after the listener is the role
            // condition passed to addHeaderComponent.
            grid.addHeaderComponent(
                    showAllPasswordsButton
                            .withWidth("200px")
                            .withListener(e -> {
                                        // The toggle state is read from the button caption, so the
                                        // caption and showAllPasswords must change together.
                                        // Searching within passwords is switched on only while
                                        // cleartext is shown. close() resets the flag, the
                                        // caption and the provider's search setting.
                                        if (Objects.equals(e.getButton().getCaption(), "Show all passwords")) {
                                            e.getButton().setCaption("Hide all passwords");
                                            showAllPasswords = true;

                                            ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(true);
                                            grid.refreshRows();
                                        } else {
                                            e.getButton().setCaption("Show all passwords");
                                            showAllPasswords = false;

                                            ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(false);
                                            grid.refreshRows();
                                        }
                                    }
                            ), () -> role != Role.READ_ONLY
            );

            // The header components are added in this order: Show password, the show-all toggle,
            // the search field and then Comment.
            grid.addSearchField();

            grid.addHeaderComponent(new MButton().withCaption("Comment")
                    .withStyleName("button-right")
                    .withListener(event -> {
                        // Applies the same one-window-per-credential rule as the comment icon, but
                        // opens in FULL mode. No hasComments check gates it, so it also works for
                        // credentials without comments.
                        DeviceCredentialEntity deviceCredential = grid.getFirstSelectedEntity();

                        commentWindows.forEach(window -> {
                            if (Objects.equals(window.getCommentsTarget(), deviceCredential)) {
                                window.close();
                            }
                        });

                        CommentWindow<DeviceCredentialEntity> commentWindow = new CommentWindow<>(
                                role,
                                deviceCredential
                        );

                        commentWindow.setConfig(config);

                        commentWindow.showComments(CommentWindow.DisplayMode.FULL);

                        commentWindow.addCloseListener((Window.CloseListener)
                                closeEvent -> commentWindows.remove(commentWindow)
                        );

                        commentWindows.add(commentWindow);
                    }), new MultiCondition().add((AccessCondition) () -> role != Role.READ_ONLY).add(SELECTION_ONE)
            );

            return grid;
        }
    }

    /**
     * Picker for one CliModeChangePasswordEntity, built much like the credential picker. The
     * differences: the layout is built in the constructor, open() reloads the rows, removals
     * arrive as EntitySetChangeEvent, and the comment header shows only the password length.
     */
    private static class CliModeChangePasswordWindow extends FWindow implements EventListener<AbstractDravevanEvent>, BindPropertyWindow<CliModeChangePasswordEntity> {

        private static final long serialVersionUID = -5564247035303711116L;

        private final ShowCliModeChangePasswordPopup showCliModeChangePasswordPopup = new ShowCliModeChangePasswordPopup();

        /**
         * The close listeners remove entries while forEach is closing windows, which this
         * concurrent set allows during iteration.
         */
        private final Set<CommentWindow<CliModeChangePasswordEntity>> commentWindows = newConcurrentHashSet();

        private final MButton showAllPasswordsButton = new MButton("Show all passwords");

        private CommentWindow.Config<CliModeChangePasswordEntity> config;

        private GridWidget<CliModeChangePasswordEntity> cliModeChangePasswordGrid;

        private BindPropertyWindow.BindListener<CliModeChangePasswordEntity> bindListener;
        private final DravevanUser dravevanUser;
        private final DravevanApi dravevanApi;
        private final EventListenersRegister eventListenersRegister;

        /**
         * Read by the password column when it renders. Both the toggle and close() reset it
         * together with the button caption.
         */
        private boolean showAllPasswords = false;

        /**
         * role is not stored in a field. It is passed only to the grid builder, whose column and
         * button lambdas capture it.
         */
        CliModeChangePasswordWindow(@NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser, @NonNull Role role, @NonNull EventListenersRegister eventListenersRegister) {
            this.dravevanApi = dravevanApi;
            this.dravevanUser = dravevanUser;
            this.eventListenersRegister = eventListenersRegister;

            addStyleName("z-index-20000");

            cliModeChangePasswordGrid = buildCliModeChangePasswordGrid(role);

            // The save callback links the comment through setEnablePassword. Both the enable and
            // configure password fields use this class, so both link comments the same way. The
            // row is then updated so its icon appears.
            config = new CommentWindow.Config<>(
                    (comment, cliModeChangePassword) -> {
                        comment.setOwner(SecurityUtils.getLoggedAccount());
                        comment.setEnablePassword(cliModeChangePassword);
                        comment = dravevanApi.getCommentService().saveComment(comment, cliModeChangePassword, dravevanUser.copy());
                        cliModeChangePasswordGrid.updateRow(cliModeChangePassword);

                        return comment;
                    },
                    (comment, cliModeChangePassword) -> {
                        dravevanApi.getCommentService().deleteComment(comment, cliModeChangePassword, dravevanUser.copy());
                        if (!dravevanApi.getCommentService().hasComments(cliModeChangePassword, dravevanUser.copy())) {
                            cliModeChangePasswordGrid.updateRow(cliModeChangePassword);
                        }
                    },
                    cliModeChangePassword -> {
                        // The header line gives only the password length. For example, a
                        // 12-character password gives "Password: 12 characters long".
                        String info = "Password: " + cliModeChangePassword.getPassword().length() + " characters long";
                        CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text(info).build();
                        return Collections.singletonList(first);
                    },
                    dravevanApi.getCommentService()::getComments
            );

            setContent(
                    new MVerticalLayout()
                            .add(cliModeChangePasswordGrid)
                            .add(
                                    new MHorizontalLayout()
                                            .withUndefinedWidth()
                                            .add(new MButton()
                                                    .withCaption("Cancel")
                                                    .withListener(event -> close())
                                            ).add(
                                            new MButton()
                                                    .withCaption("Bind")
                                                    .withListener(event -> {
                                                        // Bind with no selection does nothing. Otherwise it
                                                        // passes the selected row to bindListener, which
                                                        // setBindListener must have set, and closes the
                                                        // window.
                                                        CliModeChangePasswordEntity cliModeChangePassword = cliModeChangePasswordGrid.getFirstSelectedEntity();

                                                        if (nonNull(cliModeChangePassword)) {
                                                            bindListener.onBind(cliModeChangePassword);
                                                            close();
                                                        }
                                                    })
                                    ),
                                    MIDDLE_RIGHT
                            )
            );

            // Fixed 750px width and not resizable. The window is centred once, during
            // construction.
            setWidth(750F, Sizeable.Unit.PIXELS);
            center();
            withCaptionAsOneLine("Select cli mode change password");
            setResizable(false);
            addStyleName("scheduled-tasks-window");

        }

        @Override
        public void setBindListener(@NonNull BindPropertyWindow.BindListener<CliModeChangePasswordEntity> listener) {
            bindListener = listener;
        }

        @Override
        public void open() {
            // Shows the window and then reloads the grid rows, on every open.
            UiUtils.showWindow(this, UI.getCurrent());

            refresh();
        }

        @Override
        public void close() {
            // Leaves the next open masked, with password search off. It also closes every comment
            // window started from this picker.
            super.close();

            showAllPasswords = false;
            showAllPasswordsButton.setCaption("Show all passwords");
            ((CliModeChangePasswordProvider) cliModeChangePasswordGrid.getEntityProvider()).setSearchWithinPassword(false);

            commentWindows.forEach(Window::close);
        }

        @Override
        public void detach() {
            // Unregisters from the register before detaching, so no events are delivered to a
            // detached window.
            eventListenersRegister.removeEventListener(this);

            super.detach();
        }

        @Override
        public void onEvent(AbstractDravevanEvent event) {
            // Every event is first forwarded to the open comment windows. Only set-change events
            // for CliModeChangePasswordEntity reload the grid, and a REMOVE also resets the
            // selection and closes all comment windows first. A CommentEvent reloads the rows
            // through refresh().
            commentWindows.forEach(w -> w.onEvent(event));

            if (event instanceof EntitySetChangeEvent) {
                EntitySetChangeEvent setChangeEvent = (EntitySetChangeEvent) event;

                if (setChangeEvent.getEntityClass().equals(CliModeChangePasswordEntity.class)) {

                    if (setChangeEvent.getOperation() == EntitySetOperation.REMOVE) {
                        cliModeChangePasswordGrid.resetSelectionModel();
                        commentWindows.forEach(Window::close);
                    }
                    cliModeChangePasswordGrid.refreshRows();
                }
            } else if (event instanceof CommentEvent) {
                refresh();
            }
        }

        private GridWidget<CliModeChangePasswordEntity> buildCliModeChangePasswordGrid(Role role) {
            // The toggle and close() cast the grid's provider back to
            // CliModeChangePasswordProvider to switch password search.
            CliModeChangePasswordProvider cliModeChangePasswordProvider = new CliModeChangePasswordProvider(dravevanApi.getCredentialService());
            GridWidget<CliModeChangePasswordEntity> grid = new GridWidget<>(cliModeChangePasswordProvider);

            // Uses the same masking rule as the credential grid; for example, "pw" shows as "**"
            // unless revealed. Neither column here declares a sort property.
            grid.getGrid()
                    .addColumn((ValueProvider<CliModeChangePasswordEntity, String>) cliModeChangePassword -> {
                        if (nonNull(cliModeChangePassword.getPassword())) {
                            if (showAllPasswords && !cliModeChangePassword.isHighSecurityMode()) {
                                return cliModeChangePassword.getPassword();
                            } else {
                                return Pattern.compile(".").matcher(cliModeChangePassword.getPassword()).replaceAll("*");
                            }
                        }
                        return null;
                    })
                    .setId("password")
                    .setCaption("Password");

            grid.getGrid()
                    .addColumn((ValueProvider<CliModeChangePasswordEntity, String>)
                            CliModeChangePasswordEntity::getDescription)
                    .setId("description")
                    .setCaption("Description");

            Grid.Column<CliModeChangePasswordEntity, Component> commentColumn = grid.getGrid()
                    .addComponentColumn(cliModeChangePassword -> {
                        // hasComments receives the stored dravevanUser itself, not a copy, and is
                        // called once per rendered row.
                        if (dravevanApi.getCommentService().hasComments(cliModeChangePassword, dravevanUser)) {
                            Image image = new Image("", new ThemeResource("img/comment.png"));

                            image.addClickListener((MouseEvents.ClickListener) event -> {
                                commentWindows.forEach(window -> {
                                    if (Objects.equals(window.getCommentsTarget(), cliModeChangePassword)) {
                                        window.close();
                                    }
                                });

                                CommentWindow<CliModeChangePasswordEntity> commentWindow = new CommentWindow<>(
                                        role,
                                        cliModeChangePassword
                                );

                                commentWindow.setConfig(config);
                                commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);

                                commentWindow.addCloseListener((Window.CloseListener)
                                        closeEvent -> commentWindows.remove(commentWindow)
                                );

                                commentWindows.add(commentWindow);
                            });

                            image.addStyleName("cursor-pointer");

                            return image;
                        }

                        return null;
                    });

            commentColumn.setSortable(false);
            commentColumn.setMinimumWidth(60D);
            commentColumn.setMaximumWidth(60D);
            commentColumn.setId("comment");

            // Same condition as in the credential picker. Only the password and the high security
            // flag go into the popup bean.
            grid.addHeaderComponent(
                    new MButton("Show password")
                            .withListener(event -> {
                                CliModeChangePasswordEntity cliModeChangePassword = grid.getFirstSelectedEntity();

                                if (cliModeChangePassword.isHighSecurityMode()) {
                                    showSanitizedNotification(
                                            "Info",
                                            "Cannot show cleartext password because high security mode is enabled",
                                            Notification.Type.ASSISTIVE_NOTIFICATION);
                                } else {
                                    showCliModeChangePasswordPopup.show(
                                            ShowCliModeChangePasswordPopup.CliModeChangePasswordBean
                                                    .builder()
                                                    .password(cliModeChangePassword.getPassword())
                                                    .highSecurityMode(cliModeChangePassword.isHighSecurityMode())
                                                    .build()
                                    );
                                }
                            }), new MultiCondition().add((AccessCondition) () -> role != Role.READ_ONLY).add(SELECTION_ONE),
                    showCliModeChangePasswordPopup
            );

            grid.addHeaderComponent(
                    showAllPasswordsButton
                            .withWidth("200px")
                            .withListener(e -> {
                                        // Keyed on the caption. From "Show all passwords" it
                                        // switches to cleartext with password search on; any other
                                        // caption switches back to masked with password search
                                        // off. refreshRows then re-renders the column with the new
                                        // flag.
                                        if (Objects.equals(e.getButton().getCaption(), "Show all passwords")) {
                                            e.getButton().setCaption("Hide all passwords");
                                            showAllPasswords = true;

                                            ((CliModeChangePasswordProvider) grid.getEntityProvider()).setSearchWithinPassword(true);
                                            grid.refreshRows();
                                        } else {
                                            e.getButton().setCaption("Show all passwords");
                                            showAllPasswords = false;

                                            ((CliModeChangePasswordProvider) grid.getEntityProvider()).setSearchWithinPassword(false);
                                            grid.refreshRows();
                                        }
                                    }
                            ), () -> role != Role.READ_ONLY
            );

            grid.addSearchField();

            grid.addHeaderComponent(new MButton().withCaption("Comment")
                    .withStyleName("button-right")
                    .withListener(event -> {
                        // Closes an open comment window for the same entity before opening a FULL
                        // one. No hasComments check applies here.
                        CliModeChangePasswordEntity cliModeChangePassword = grid.getFirstSelectedEntity();

                        commentWindows.forEach(window -> {
                            if (Objects.equals(window.getCommentsTarget(), cliModeChangePassword)) {
                                window.close();
                            }
                        });

                        CommentWindow<CliModeChangePasswordEntity> commentWindow = new CommentWindow<>(
                                role,
                                cliModeChangePassword
                        );
                        commentWindow.setConfig(config);
                        commentWindow.showComments(CommentWindow.DisplayMode.FULL);

                        commentWindow.addCloseListener((Window.CloseListener)
                                closeEvent -> commentWindows.remove(commentWindow)
                        );

                        commentWindows.add(commentWindow);
                    }), new MultiCondition().add((AccessCondition) () -> role != Role.READ_ONLY).add(SELECTION_ONE)
            );

            // The grid is set to fill the window height. The credential picker's grid does not set
            // this.
            grid.setHeightFull();

            return grid;
        }

        /**
         * Reloads the grid rows. It is called from open() and whenever a CommentEvent arrives.
         */
        void refresh() {
            cliModeChangePasswordGrid.refreshRows();
        }
    }
}
