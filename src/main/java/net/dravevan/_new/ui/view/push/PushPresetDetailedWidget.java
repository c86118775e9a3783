/*
 * Shows and edits one push preset in a Vaadin tab. fetch loads the preset projection, build
 * creates the form, buttons and results layout, and refresh copies the projection into a shared
 * cache and into a binder bean. refresh needs fetch and build to have run first, because it reads
 * pushPresetDto and the layouts that build creates. A clone of the loaded bean is kept as a
 * snapshot, and comparing it with the bound bean decides whether the form counts as modified. Each
 * enable, visible or read-only rule is registered with a ComponentStateProcessor, and apply()
 * re-evaluates them after edits, saves, incoming events and target changes. Events reach onEvent
 * only between onTabEntered and onTabLeft, which register and unregister the widget.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Page;
import com.vaadin.server.Setter;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextArea;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.DocumentationProperties;
import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetDetailedProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetUpdatedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushTargetsChangedEvent;
import net.dravevan._new.application.push.use_case.operation_start.RunPushCommand;
import net.dravevan._new.application.push.use_case.operation_stop.StopPushCommand;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsCommand;
import net.dravevan._new.application.push.use_case.preset_update.UpdatePushPresetCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan._new.ui.view.push.help.EnableConfigureModeHelpButton;
import net.dravevan._new.ui.view.push.help.PushCommandsHelpButton;
import net.dravevan._new.ui.view.push.provider.PushPresetEntityProviderFactory;
import net.dravevan._new.ui.widget.variables.DeviceVariableStatusIconIndicator;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationStartedEvent;
import net.dravevan.business.core.specific.operation.push.variables.PushDynamicVariablesUtils;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.TextLimitIndicator;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.widget.presets.AbstractDetailedLayout;
import net.dravevan.ui.widget.schedule.ScheduleComboBoxV2;
import net.dravevan.data.AbstractDravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Listens for the common event base type and picks the handling with an instanceof chain in
 * onEvent. Event types it does not test for are ignored.
 */
public class PushPresetDetailedWidget extends AbstractDetailedLayout implements EventListener<AbstractDravevanEvent> {
    private static final Logger log = LoggerFactory.getLogger(PushPresetDetailedWidget.class);

    private static final long serialVersionUID = -3599813464566295801L;

    /**
     * Read from the current UI when the widget is created, so the widget has to be created on a
     * thread where DravevanUI.getCurrent() returns the user's UI.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

    private final Role role;
    /**
     * These services are transient, so they are left out when the component is serialized and
     * would be null after deserialization.
     */
    private final transient DravevanApi dravevanApi;
    private final transient DocumentationProperties documentationProperties;
    private final transient EventListenersRegister eventListenersRegister;
    private final transient PushPresetEntityProviderFactory pushEntityProviderFactory;
    private final transient IDeviceVariableCoreService deviceVariableCoreService;

    /**
     * Checks bean-validation constraints on PushPresetBean in addition to the field validators
     * added in build. Because setBean is used, valid field edits are written straight into the
     * bound bean.
     */
    private final BeanValidationBinder<PushPresetBean> binder = new BeanValidationBinder<>(PushPresetBean.class);
    private final transient ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

    /**
     * The same instance is handed to PushResultLayout, so both read one targets count, access
     * flag, last push time and push state. Every state-processor condition reads its values from
     * here.
     */
    private final PushWidgetCache cache = new PushWidgetCache();

    /**
     * Created lazily on first use. detach and onTabLeft unregister it from the event register only
     * when it exists.
     */
    private PushAdvancedSettingsWindow pushAdvancedSettingsWindow;
    private MCssLayout readOnlyWarningLayout;
    private MCssLayout pushStatusLayout;
    private MCssLayout deviceTargetsCountLayout;
    private PushResultLayout resultsLayout;
    private ScheduleComboBoxV2 scheduleBox;

    private PushTargetsWindow pushTargetsWindow;

    /**
     * Null means no browser resize listener is registered. addResizeListener checks it so that
     * build and attach do not register twice.
     */
    private Registration resizeRegistration;

    private transient PushPresetDetailedProjectionDto pushPresetDto;
    /**
     * Snapshot of the last loaded or saved values. isConfigurationModified compares the bound bean
     * against it, so it must be replaced whenever the stored preset changes.
     */
    private PushPresetBean pushPresetBean;

    /**
     * Holds the service result "at least one variable is missing", so true makes the indicator
     * show a warning and false shows OK.
     */
    private transient boolean areDeviceVariablesInCommandsValid;
    /**
     * Parsed lazily from the bound commands on first use and again after each binder refresh.
     * saveConfiguration replaces it.
     */
    private transient Map<String, String> parsedPushCommandVariables;

    /**
     * Starts hidden and becomes visible the first time changeDeviceVariableStatusIndicator runs,
     * which refresh and saveConfiguration both call.
     */
    private final DeviceVariableStatusIconIndicator deviceVariableStatusIconIndicator = new DeviceVariableStatusIconIndicator().asHidden();

    public PushPresetDetailedWidget(@NonNull final Long presetId,
                                    @NonNull final Role role,
                                    @NonNull final DravevanApi dravevanApi,
                                    @NonNull final DocumentationProperties documentationProperties,
                                    @NonNull final EventListenersRegister eventListenersRegister,
                                    @NonNull final PushPresetEntityProviderFactory pushPresetEntityProviderFactory,
                                    @NonNull final IDeviceVariableCoreService deviceVariableCoreService) {
        super(presetId);

        this.role = role;
        this.dravevanApi = dravevanApi;
        this.documentationProperties = documentationProperties;
        this.eventListenersRegister = eventListenersRegister;
        this.pushEntityProviderFactory = pushPresetEntityProviderFactory;
        this.deviceVariableCoreService = deviceVariableCoreService;
    }

    @Override
    public boolean fetch() {
        try {
            // The principal is built from the user's account, and a copy of the user is passed as
            // well. This is the only place pushPresetDto is assigned.
            pushPresetDto = dravevanApi.getPushEndpoint()
                    .getPushPreset(
                            GetPushPresetCommand.builder()
                                    .pushPresetId(getPresetId())
                                    .principal(CommandExecutor.newInstance(dravevanUser.getAccount()))
                                    .build(),
                            dravevanUser.copy());
            return true;
        } catch (NotFoundException e) {
            // Any other exception from the endpoint is not caught here and propagates to the
            // caller.
            UiUtils.showSanitizedNotification(
                    "Warning",
                    "Config push preset not found",
                    Notification.Type.WARNING_MESSAGE);

            // The widget is removed and false is returned, so a caller such as onEvent skips
            // refresh, which would otherwise read a missing or stale projection.
            remove();
            return false;
        }
    }

    @Override
    public void refresh() {
        // The cache is filled first, because the two redraws below read only the cache.
        fillCache();

        refreshRuntimeStatistics();

        refreshTargetsCount();

        // The binder is rebuilt before the schedule visibility, the apply and the variable check,
        // because all three read the new bean or the new snapshot.
        refreshBinder();

        // Set explicitly because setBean may leave the checkbox value unchanged. In that case the
        // visibility listener added in build does not fire.
        this.scheduleBox.setVisible(this.pushPresetBean.isShouldSchedulePush());

        this.updateTabName(this.pushPresetDto.getName());

        // Run after refreshBinder, so the bound bean equals the fresh snapshot. The form therefore
        // counts as unmodified: Run shows and Save and run hides.
        this.stateProcessor.apply();

        // refreshBinder cleared the parsed variables, so this check reparses the freshly loaded
        // commands.
        this.validateDeviceVariablesInCommands();
        this.changeDeviceVariableStatusIndicator();
    }

    private void refreshBinder() {
        // shouldSchedulePush is true exactly when the projection has a schedule id. For example,
        // trackDefaultSchedule TRUE with id 5 gives schedule null, so the combo shows its default.
        // Tracking false or null with id 5 loads schedule 5. A null id gives null whatever the
        // tracking flag is.
        var bean = PushPresetBean.builder()
                .pushPresetId(this.pushPresetDto.getId())
                .pushPresetName(this.pushPresetDto.getName())
                .pushPresetDescription(this.pushPresetDto.getDescription())
                .shouldSchedulePush(this.pushPresetDto.getScheduleId() != null)
                .trackDefaultSchedule(this.pushPresetDto.getTrackDefaultSchedule())
                .schedule(Boolean.TRUE.equals(this.pushPresetDto.getTrackDefaultSchedule()) ?
                        null :
                        this.pushPresetDto.getScheduleId() == null ?
                                null :
                                this.dravevanApi.getScheduleService()
                                        .getSchedule(this.pushPresetDto.getScheduleId()))
                .commands(this.pushPresetDto.getCommands())
                .requireConfigureMode(this.pushPresetDto.getRequireConfigureMode())
                .requireEnableMode(this.pushPresetDto.getRequireEnableMode())
                .build();

        // The snapshot is cloned before setBean. Field value changes fired during binding then
        // compare against the new snapshot, and later edits to the bound bean do not reach the
        // snapshot.
        this.pushPresetBean = bean.cloneBean();
        this.binder.setBean(bean);
        // Clears the parsed-variable cache so the next getParsedPushCommandVariableKeys parses the
        // new commands.
        this.parsedPushCommandVariables = null;
    }

    private void fetchAndRefreshRuntimeStatistics() {
        // Resets the results layout's data providers to the standard fetch before the statistics
        // are requested.
        this.resultsLayout.setDataProvidersForStandardFetch();

        try {
            var pushPresetRunStatistics = this.dravevanApi.getPushEndpoint()
                    .getPushPresetRunStatistics(
                            GetPushPresetRunStatisticsCommand.builder()
                                    .pushPresetId(this.getPresetId())
                                    .build(),
                            this.dravevanUser.copy());

            // Only the last push time and push state are updated. Target count and access flag
            // keep their cached values.
            this.cache.setLastPushTime(pushPresetRunStatistics.getLastPushTime());
            this.cache.setPushOperationState(pushPresetRunStatistics.getPushState());

            this.refreshRuntimeStatistics();
            // Reapplied so that buttons follow the new state. For example, RUNNING shows Stop and
            // hides Save and Run.
            this.stateProcessor.apply();

        } catch (NotFoundException e) {
            // On not-found it only warns: the cache keeps its previous values and the widget is
            // not removed.
            UiUtils.showSanitizedNotification(
                    "Warning",
                    "Config push preset not found",
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Counts the targets through the entity providers instead of the projection, so the result
     * follows changes made after the last fetch.
     */
    private void fetchAndRefreshTargetsCount() {
        log.trace("[fetchAndRefreshTargetsCount] ...");

        this.cache.setPushTargetsCount(this.getDeviceTargetsCount());
        // Passing false makes the access check take a fresh count from the providers instead of
        // the projection's count.
        this.cache.setHasAccessToAllDeviceTargets(this.hasAccessToAllDeviceTargets(false));

        this.refreshTargetsCount();
        this.stateProcessor.apply();

        log.trace("[fetchAndRefreshTargetsCount] '{}'", this.cache);
    }

    private void refreshTargetsCount() {
        // Cleared and rebuilt on every call, so repeated refreshes do not pile up labels. The
        // count shown is whatever is in the cache.
        this.deviceTargetsCountLayout.removeAllComponents();
        this.deviceTargetsCountLayout.add(new Bold("Devices:").withStyleName("white-space-right"))
                .add(new Bold(this.cache.getPushTargetsCount().toString()));
    }

    private void refreshRuntimeStatistics() {
        // Rebuilt from scratch, which replaces the "IDLE" placeholder from build with the cached
        // state.
        this.pushStatusLayout.removeAllComponents();

        this.pushStatusLayout.withStyleName("white-space-break", "text-center")
                .add(new Bold("Push status:"))
                .add(new Br())
                .add(new Bold(this.cache.getPushOperationState().toString()));

        // The last push time is drawn by the results layout, not by this status block.
        this.resultsLayout.updateLastPushTime(this.cache.getLastPushTime());
    }

    private void fillCache() {
        // Uses the projection's targets count, and passes true so the access check compares that
        // same count with the provider count.
        this.cache.setPushTargetsCount(this.pushPresetDto.getTargetsDeviceCount());
        this.cache.setHasAccessToAllDeviceTargets(this.hasAccessToAllDeviceTargets(true));

        this.cache.setLastPushTime(this.pushPresetDto.getLastPushTime());
        this.cache.setPushOperationState(this.pushPresetDto.getPushState());
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof PushPresetUpdatedEvent) {
            // Only updates for this preset matter. If fetch fails, the widget has already been
            // removed and refresh is skipped.
            if (Objects.equals(this.getPresetId(), ((PushPresetUpdatedEvent) event).getPushPresetId())) {
                if (this.fetch()) {
                    this.refresh();
                }
            }
        } else if (event instanceof PushOperationStartedEvent) {
            // These three push events are not filtered by preset id, so any of them triggers a
            // statistics fetch for this preset.
            this.fetchAndRefreshRuntimeStatistics();
        } else if (event instanceof PushOperationRequestedEvent) {
            this.fetchAndRefreshRuntimeStatistics();
        } else if (event instanceof PushOperationFinishedEvent) {
            this.fetchAndRefreshRuntimeStatistics();
        } else if (event instanceof ZoneTagsChangedEvent || event instanceof DeviceTagsChangedEvent) {
            // Tag changes can change which targets are counted. The old access flag is kept so
            // that a change can be detected after the recount.
            boolean oldAccessValue = this.cache.getHasAccessToAllDeviceTargets();
            this.fetchAndRefreshTargetsCount();

            if (oldAccessValue != this.cache.getHasAccessToAllDeviceTargets()) {
                // Runs only when access changed. It rebuilds the bean from the last fetched
                // projection, so unsaved form edits are replaced.
                this.refreshBinder();
                this.resultsLayout.refreshResults();
            }
        } else if (event instanceof AccountTagsChangedEvent) {
            var accountTagsChangedEvent = (AccountTagsChangedEvent) event;
            // Handled only when isIn reports the current user's account id. After that it uses the
            // same recount-and-compare steps as zone and device tag changes.
            if (accountTagsChangedEvent.isIn(this.dravevanUser.getAccount().getId())) {
                boolean oldAccessValue = this.cache.getHasAccessToAllDeviceTargets();
                this.fetchAndRefreshTargetsCount();

                if (oldAccessValue != this.cache.getHasAccessToAllDeviceTargets()) {
                    this.refreshBinder();
                    this.resultsLayout.refreshResults();
                }
            }
        } else if (event instanceof PushTargetsChangedEvent) {
            // Matched against the id in the fetched projection, so target changes for other
            // presets are ignored.
            if (Objects.equals(this.pushPresetDto.getId(), ((PushTargetsChangedEvent) event).getPushPresetId())) {
                this.fetchAndRefreshTargetsCount();
            }
        }
    }

    @Override
    public void build() {
        // Shown or hidden by enableReadOnlyMode through the state-processor rule that checks
        // target access.
        this.readOnlyWarningLayout = new MCssLayout().withStyleName("message-warning")
                .add(new Bold("Push preset in read-only mode."))
                .add(new Br())
                .add(new Bold("You need access to all devices in this preset to use it."));

        // Placeholder until refreshRuntimeStatistics replaces it with the cached state.
        this.pushStatusLayout = new MCssLayout().withStyleName("white-space-break", "text-center")
                .add(new Bold("Push status:"))
                .add(new Br())
                .add(new Bold("IDLE"));

        MTextField nameField = new MTextField("Name");
        // Limits input to 32 characters for the name and 64 for the description, as entered in the
        // browser.
        nameField.setMaxLength(32);

        MTextField descriptionField = new MTextField("Description");
        descriptionField.setMaxLength(64);

        MCheckBox requiredEnableBox = new MCheckBox("Require \"enable\" (privileged-exec) mode")
                .withStyleName("white-space-break");

        MCheckBox requireConfigureBox = new MCheckBox("Require \"configure\" (configuration) mode")
                .withStyleName("white-space-break");

        this.deviceTargetsCountLayout = new MCssLayout();

        MButton selectTargetsBtn = new MButton("Targets")
                .withListener(this::showPushTargetWindow);

        MHorizontalLayout devicesSelectionLayout = new MHorizontalLayout(selectTargetsBtn, deviceTargetsCountLayout,
                deviceVariableStatusIconIndicator);

        TextArea commandsArea = new TextArea("Command(s):");
        commandsArea.setHeight("200px");
        commandsArea.setWidthFull();

        this.scheduleBox = new ScheduleComboBoxV2(this.dravevanApi, true);
        // Empty selection is disabled, so the user cannot pick a blank entry. An unset schedule is
        // still possible through the bean's null value.
        this.scheduleBox.setEmptySelectionAllowed(false);
        this.scheduleBox.addStyleName("margin-left");

        MCheckBox shouldScheduleCheckBox = new MCheckBox("Schedule this push")
                .withStyleName("white-space-break");

        // Shows or hides the schedule combo as soon as the checkbox changes. Changes made by
        // binding are covered by refresh.
        shouldScheduleCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean>) event ->
                this.scheduleBox.setVisible(event.getValue()));

        // Initially disabled for READ_ONLY. The state-processor rule for this button sets enabled
        // again on every apply.
        MButton advancedSettingsBtn = new MButton("Advanced settings")
                .withEnabled(this.role != Role.READ_ONLY)
                .withStyleName("white-space-break")
                .withListener(event -> getPushAdvancedSettingsWindow().show());

        // An empty name fails validation. A null name is shown as an empty string, so the field
        // never receives null.
        binder.forField(nameField)
                .asRequired("Config Push preset name is required")
                .withNullRepresentation("")
                .bind(PushPresetBean::getPushPresetName, PushPresetBean::setPushPresetName);

        binder.forField(descriptionField)
                .withNullRepresentation("")
                .bind(PushPresetBean::getPushPresetDescription, PushPresetBean::setPushPresetDescription);

        // The binding is kept so that the rule at the end of build can check whether it is
        // read-only before it changes the enable box.
        Binder.Binding<PushPresetBean, Boolean> requiredEnableBoxBinding = binder.forField(requiredEnableBox)
                .bind(PushPresetBean::isRequireEnableMode, PushPresetBean::setRequireEnableMode);

        binder.forField(requireConfigureBox)
                .bind(PushPresetBean::isRequireConfigureMode, PushPresetBean::setRequireConfigureMode);

        // Empty commands fail as required. Otherwise PushPresetCommandValidator decides, and any
        // rejection shows the variables-format message.
        binder.forField(commandsArea)
                .asRequired("Command(s) is/are required")
                .withValidator((Validator<String>) (commands, context) -> {
                    if (PushPresetCommandValidator.arePushCommandsValid(commands)) {
                        return ValidationResult.ok();
                    } else {
                        return ValidationResult.error("Incorrect variables format!");
                    }
                })
                .bind(PushPresetBean::getCommands, PushPresetBean::setCommands);

        binder.forField(shouldScheduleCheckBox)
                .bind(PushPresetBean::isShouldSchedulePush,
                        (Setter<PushPresetBean, Boolean>) (bean, shouldSchedulePush) -> {
                            bean.setShouldSchedulePush(shouldSchedulePush);
                            if (shouldSchedulePush) {
                                bean.setTrackDefaultSchedule(bean.getSchedule() == null);
                            } else {
                                bean.setTrackDefaultSchedule(null);
                            }
                        });

        binder.forField(scheduleBox)
                .bind(bean -> {
                            if (bean.getTrackDefaultSchedule() != null && bean.getTrackDefaultSchedule()) {
                                return this.scheduleBox.getDefault();
                            }
                            return bean.getSchedule();
                        },
                        (Setter<PushPresetBean, ScheduleEntity>) (bean, schedule) -> {
                            bean.setSchedule(schedule);
                            bean.setTrackDefaultSchedule(bean.getSchedule() == null);
                        });

        // Edits made in the expanded commands window only reapply the state rules, so Save
        // reflects them.
        PushOutputWindow commandsWindow = new PushOutputWindow("Command(s)", event -> this.onConfigurationModified());

        ConfirmDialogPopupV3 deleteConfirmationPopup = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .title("Deleting preset")
                        .confirmBtnCaption("Delete")
                        .cancelBtnCaption("Cancel")
                        .descriptionLayout(new MCssLayout().add(new Paragraph("Are you sure you want to delete this preset?")))
                        .build());

        // Confirm runs deletePushPreset and decline closes the popup. The popup is itself added to
        // the controls layout below.
        deleteConfirmationPopup.setConfirmationListener(this::deletePushPreset);
        deleteConfirmationPopup.setDeclineListener(deleteConfirmationPopup::close);

        MButton saveBtn = new MButton("Save")
                .withListener(event -> this.saveConfiguration());

        MButton runBtn = new MButton("Run now")
                .withListener(event -> this.runPushPreset());

        MButton deleteBtn = new MButton("Delete")
                .withListener(event -> deleteConfirmationPopup.show());

        // Runs only when saveConfiguration returns true. It returns false when the form is invalid
        // or the update throws not-found or operation-running.
        MButton saveAndRunBtn = new MButton("Save and run now")
                .withListener(event -> {
                    if (this.saveConfiguration()) {
                        this.runPushPreset();
                    }
                });

        MButton stopBtn = new MButton("Stop")
                .withListener(event -> stopPushPreset());

        // Opens the output window with the commands area, so both edit the same field value.
        MButton expandCommandsWindowBtn = new MButton("Expand command(s) window")
                .withStyleName("to-right")
                .withIcon(VaadinIcons.EXPAND)
                .withListener(event -> commandsWindow.show(commandsArea));

        this.add(new MCssLayout().withStyleName("config-push-settings")
                .withFullWidth()
                .withResponsive(true)
                .add(new MCssLayout().add(new MCssLayout().add(this.readOnlyWarningLayout))
                        .add(new MCssLayout().add(
                                new MVerticalLayout().withMargin(true).withWidth("170px").add(this.pushStatusLayout))
                                .add(new MVerticalLayout().withMargin(true).withUndefinedWidth().add(
                                        nameField,
                                        descriptionField))))
                .add(new MCssLayout().add(
                                new MVerticalLayout().withWidth("435px").add(
                                                new MCssLayout().add(requiredEnableBox)
                                                        .add(new EnableConfigureModeHelpButton(this.documentationProperties)))
                                        .add(new MCssLayout().add(requireConfigureBox)
                                                .add(new EnableConfigureModeHelpButton(this.documentationProperties)))
                                        .add(devicesSelectionLayout)
                                        .add(new MCssLayout().withStyleName("push-schedule").add(shouldScheduleCheckBox)
                                                .add(scheduleBox))
                                        .add(advancedSettingsBtn))
                                .add(new MVerticalLayout().withWidth("425px").add(new MCssLayout().withFullWidth().add(
                                                new PushCommandsHelpButton(this.documentationProperties)
                                                        .withStyleName("to-right")
                                                        .withStyleName("no-padding")
                                        )
                                        .add(commandsArea))
                                        .add(new MCssLayout().withStyleName("full-width")
                                                .add(new TextLimitIndicator(65000, commandsArea))
                                                .add(expandCommandsWindowBtn))))
                .add(new MCssLayout().withStyleName("controls").add(saveBtn)
                        .add(deleteConfirmationPopup)
                        .add(deleteBtn)
                        .add(runBtn)
                        .add(saveAndRunBtn)
                        .add(stopBtn))
        );

        // Gets the same cache instance, so status and counts stay in step between the two layouts.
        this.resultsLayout = new PushResultLayout(this.role, this.getPresetId(), this.documentationProperties,
                this.dravevanApi, this.cache, false);
        this.resultsLayout.setPushOutputWindowListener(this::onConfigurationModified);
        // Expand ratio 1 lets the results layout take the remaining space of this layout.
        this.add(resultsLayout, 1f);

        this.withStyleName("config-push-detailed");


        // Each of these listeners only reapplies the state rules. This keeps Save, Run and Save
        // and run in line with the current edits.
        nameField.addTextChangeListener(
                (HasValue.ValueChangeListener<String>) event -> this.onConfigurationModified());

        descriptionField.addTextChangeListener(
                (HasValue.ValueChangeListener<String>) event -> this.onConfigurationModified());

        commandsArea.addValueChangeListener(
                (HasValue.ValueChangeListener<String>) event -> this.onConfigurationModified());

        requireConfigureBox.addValueChangeListener(
                (HasValue.ValueChangeListener<Boolean>) event -> this.onConfigurationModified());

        requiredEnableBox.addValueChangeListener(
                (HasValue.ValueChangeListener<Boolean>) event -> this.onConfigurationModified());

        scheduleBox.addValueChangeListener(
                (HasValue.ValueChangeListener<ScheduleEntity>) event -> this.onConfigurationModified());

        shouldScheduleCheckBox.addValueChangeListener(
                (HasValue.ValueChangeListener<Boolean>) event -> this.onConfigurationModified());


        //
        // Init ComponentStateProcessor
        //

        this.stateProcessor.add(selectTargetsBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> (role == Role.ADMINISTRATOR || role == Role.OPERATOR)
                                && this.cache.getPushOperationState() == PushOperationState.IDLE
                                && this.cache.getHasAccessToAllDeviceTargets(),
                        selectTargetsBtn::setEnabled));

        // The Targets button and this one share the same rule: enabled only for ADMINISTRATOR or
        // OPERATOR, with the push IDLE and access to all targets.
        this.stateProcessor.add(advancedSettingsBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> (role == Role.ADMINISTRATOR || role == Role.OPERATOR)
                                && this.cache.getPushOperationState() == PushOperationState.IDLE
                                && this.cache.getHasAccessToAllDeviceTargets(),
                        advancedSettingsBtn::setEnabled));

        // Save shows only while IDLE and is enabled only when the form is modified, valid and the
        // role is ADMINISTRATOR or OPERATOR. binder.validate also updates the fields' error
        // markers, so each apply refreshes them.
        this.stateProcessor.add(saveBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> this.cache.getPushOperationState() == PushOperationState.IDLE,
                        saveBtn::withVisible),
                new ComponentStateProcessor.ConditionExecutor(
                        () -> isConfigurationModified()
                                && isConfigurationValid()
                                && (role == Role.ADMINISTRATOR || role == Role.OPERATOR),
                        saveBtn::setEnabled));

        // Deleting uses the same role, IDLE and access conditions as the Targets button.
        this.stateProcessor.add(deleteBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> (role == Role.ADMINISTRATOR || role == Role.OPERATOR)
                                && this.cache.getPushOperationState() == PushOperationState.IDLE
                                && this.cache.getHasAccessToAllDeviceTargets(),
                        deleteBtn::setEnabled));

        // Visible only when the form is modified and the push is IDLE. Enabling needs a role that
        // can edit, at least one target and a valid form. Unlike Run, it does not check target
        // access.
        this.stateProcessor.add(saveAndRunBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> isConfigurationModified() && this.cache.getPushOperationState() == PushOperationState.IDLE,
                        saveAndRunBtn::withVisible),
                new ComponentStateProcessor.ConditionExecutor(
                        () -> (role == Role.ADMINISTRATOR || role == Role.OPERATOR)
                                && this.cache.getPushTargetsCount() > 0
                                && isConfigurationValid(),
                        saveAndRunBtn::setEnabled));

        // Visible only when unmodified and IDLE. So while IDLE exactly one of Run and Save and run
        // shows: editing the name hides Run and shows Save and run.
        this.stateProcessor.add(runBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> !isConfigurationModified() && this.cache.getPushOperationState() == PushOperationState.IDLE,
                        runBtn::withVisible),
                new ComponentStateProcessor.ConditionExecutor(
                        () -> (role == Role.ADMINISTRATOR || role == Role.OPERATOR)
                                && this.cache.getPushTargetsCount() > 0
                                && isConfigurationValid()
                                && this.cache.getHasAccessToAllDeviceTargets(),
                        runBtn::setEnabled));

        // Stop shows only while RUNNING and is enabled for ADMINISTRATOR and OPERATOR.
        this.stateProcessor.add(stopBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> this.cache.getPushOperationState() == PushOperationState.RUNNING,
                        stopBtn::withVisible),
                new ComponentStateProcessor.ConditionExecutor(
                        () -> role == Role.ADMINISTRATOR || role == Role.OPERATOR,
                        stopBtn::setEnabled));

        // Read-only for roles other than ADMINISTRATOR and OPERATOR, while running, or without
        // access to all targets.
        this.stateProcessor.add(shouldScheduleCheckBox,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> (role != Role.ADMINISTRATOR && role != Role.OPERATOR)
                                || this.cache.getPushOperationState() == PushOperationState.RUNNING
                                || !this.cache.getHasAccessToAllDeviceTargets(),
                        shouldScheduleCheckBox::setReadOnly));

        // The combo's read-only rule checks only the role and RUNNING, not target access.
        this.stateProcessor.add(scheduleBox,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> role == Role.READ_ONLY
                                || role == Role.NONE
                                || this.cache.getPushOperationState() == PushOperationState.RUNNING,
                        scheduleBox::setReadOnly));

        // Opening the expanded commands window needs a role that can edit, an IDLE push and access
        // to all targets.
        this.stateProcessor.add(expandCommandsWindowBtn,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> (role == Role.ADMINISTRATOR || role == Role.OPERATOR)
                                && this.cache.getPushOperationState() == PushOperationState.IDLE
                                && this.cache.getHasAccessToAllDeviceTargets(),
                        expandCommandsWindowBtn::setEnabled));

        // Missing access to any target turns read-only mode on. This shows the warning and closes
        // any open windows.
        this.stateProcessor.add(this.readOnlyWarningLayout,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> !this.cache.getHasAccessToAllDeviceTargets(),
                        this::enableReadOnlyMode));

        // Sets every bound field read-only for READ_ONLY or NONE roles, while running, or without
        // full target access.
        this.stateProcessor.add(this.binder,
                new ComponentStateProcessor.ConditionExecutor(
                        () -> role == Role.READ_ONLY
                                || role == Role.NONE
                                || this.cache.getPushOperationState() == PushOperationState.RUNNING
                                || !this.cache.getHasAccessToAllDeviceTargets(),
                        this.binder::setReadOnly));

        // Checking configure mode forces enable mode to true and locks it. Unchecking unlocks the
        // box but leaves it true. The change is skipped while the binding reports read-only, so
        // this rule does not lift read-only mode.
        this.stateProcessor.add(requiredEnableBox,
                new ComponentStateProcessor.ConditionExecutor(
                        requireConfigureBox::getValue,
                        result -> {
                            if (!requiredEnableBoxBinding.isReadOnly()) {
                                if (result) {
                                    requiredEnableBox.setValue(true);
                                    requiredEnableBox.setReadOnly(true);
                                } else {
                                    requiredEnableBox.setReadOnly(false);
                                }
                            }
                        }));

        // Sizes the layout once for the current window. After that the resize listener keeps it in
        // step.
        this.updateLayoutsByCurrentPageDimens();
        this.addResizeListener();
    }

    private void addResizeListener() {
        // Page.getCurrent() must return this UI's page, so this must run on a UI thread. The null
        // check prevents a second registration.
        if (this.resizeRegistration == null) {
            this.resizeRegistration = Page.getCurrent().addBrowserWindowResizeListener(
                    (Page.BrowserWindowResizeListener) event -> this.updateLayoutsByCurrentPageDimens());
        }
    }

    /**
     * Called on every apply with the access result. It hides the warning when access is restored,
     * but it never reopens windows.
     */
    private void enableReadOnlyMode(boolean enable) {
        this.readOnlyWarningLayout.setVisible(enable);

        if (enable) {
            // Windows are closed only when read-only mode turns on, so no target or settings
            // editing stays open without access.
            if (this.pushTargetsWindow != null) {
                this.pushTargetsWindow.close();
            }

            if (this.pushAdvancedSettingsWindow != null) {
                this.pushAdvancedSettingsWindow.close();
            }
        }
    }

    private PushAdvancedSettingsWindow getPushAdvancedSettingsWindow() {
        // Created with the advanced-settings id from the projection at first use. A later fetch
        // does not recreate it.
        if (this.pushAdvancedSettingsWindow == null) {
            this.pushAdvancedSettingsWindow = new PushAdvancedSettingsWindow(this.dravevanApi, this.pushPresetDto
                    .getAdvancedSettingsId());
            // Registered right away, so an already open window also receives events. onTabLeft and
            // detach unregister it.
            this.eventListenersRegister.addEventListener(this.pushAdvancedSettingsWindow);
        }

        return this.pushAdvancedSettingsWindow;
    }

    private PushTargetsWindow getPushTargetsWindow() {
        // The targets window is registered here only. onTabEntered does not re-register it, while
        // detach removes it.
        if (this.pushTargetsWindow == null) {
            this.pushTargetsWindow = new PushTargetsWindow(this.dravevanApi, this.getPresetId());
            this.eventListenersRegister.addEventListener(this.pushTargetsWindow);
        }

        return this.pushTargetsWindow;
    }

    @Override
    public void attach() {
        // Re-registers the resize listener that detach removed. A widget that is detached and
        // attached again keeps resizing.
        super.attach();
        this.addResizeListener();
    }

    @Override
    public void detach() {
        // The register is checked for null because it is a transient field.
        if (this.pushAdvancedSettingsWindow != null && this.eventListenersRegister != null) {
            this.eventListenersRegister.removeEventListener(this.pushAdvancedSettingsWindow);
        }

        if (this.pushTargetsWindow != null && this.eventListenersRegister != null) {
            this.eventListenersRegister.removeEventListener(this.pushTargetsWindow);
        }

        if (this.resizeRegistration != null) {
            // The registration is cleared after removal, so the next attach adds a new listener.
            this.resizeRegistration.remove();
            this.resizeRegistration = null;
        }

        super.detach();
    }

    /**
     * A stop request is sent only when the cached push state is RUNNING. Otherwise the
     * click does nothing.
     */
    private void stopPushPreset() {
        if (this.cache.getPushOperationState() == PushOperationState.RUNNING) {
            try {
                // The cached state can be stale, so the endpoint may still see a different state.
                this.dravevanApi.getPushEndpoint().stopPush(
                        StopPushCommand.builder()
                                .pushPresetId(this.getPresetId())
                                .build(),
                        this.dravevanUser.copy());

                UiUtils.showSanitizedNotification(
                        "Info",
                        "Push preset stopped",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (NotFoundException e) {
                UiUtils.showSanitizedNotification(
                        "Warning",
                        "Push preset not found",
                        Notification.Type.WARNING_MESSAGE);

                // On not-found the widget is removed. Other exceptions propagate.
                this.remove();
            }
        }
    }

    private void deletePushPreset() {
        try {
            // On success this method only shows a notification. Any further change to the tab is
            // left to events or to unshown code.
            this.dravevanApi.getPushEndpoint().removePushPreset(
                    RemovePushPresetCommand.builder()
                            .pushPresetId(getPresetId())
                            .build(),
                    this.dravevanUser.copy());

            UiUtils.showSanitizedNotification(
                    "Info",
                    "Push preset removed",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification(
                    "Warning",
                    "Push preset not found",
                    Notification.Type.WARNING_MESSAGE);

            this.remove();
        } catch (OperationRunningException e) {
            // A running operation leaves the widget as it is and shows a warning.
            UiUtils.showSanitizedNotification(
                    "Warning",
                    "Operation running",
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    private void runPushPreset() {
        // Search text and data providers are reset before the request, so the results start from
        // an empty state for this run.
        this.resultsLayout.clearSearchField();
        this.resultsLayout.setDataProvidersForReset();

        var future = this.dravevanApi.getPushEndpoint().runPush(
                RunPushCommand.builder()
                        .pushPresetId(getPresetId())
                        .build(),
                this.dravevanUser.copy());

        // Refreshed right after the request is sent, without waiting for the future.
        this.resultsLayout.refreshResults();

        // Success is ignored. Any failure is reported as "not found" and removes the widget,
        // inside UiUtils.accessUi with this widget's UI, because the callback may not run on the
        // request thread. Exceptions thrown by runPush itself propagate.
        future.addCallback(
                result -> {
                },
                ex -> UiUtils.accessUi(
                        this.getUI(),
                        () -> {
                            UiUtils.showSanitizedNotification(
                                    "Warning",
                                    "Push preset not found",
                                    Notification.Type.WARNING_MESSAGE);

                            this.remove();
                        }));
    }

    private int getDeviceTargetsCount() {
        // Counts targets with the provider created by passing true. fetchAndRefreshTargetsCount
        // and the access check both use this count.
        return this.pushEntityProviderFactory.getPushPresetTargetsProvider(true)
                .getCount(getPresetId());
    }

    private boolean hasAccessToAllDeviceTargets(boolean initOperation) {
        log.trace("[hasAccessToAllDeviceTargets] ...");

        // Access is true when the first count equals the count from the provider created with
        // false. For example, 10 against 8 gives false, which turns on read-only mode and disables
        // Targets, Delete and Run. initOperation picks the projection's count or a fresh count for
        // the first value.
        boolean hasAccess = initOperation ?
                this.pushPresetDto.getTargetsDeviceCount() == this.pushEntityProviderFactory
                        .getPushPresetTargetsProvider(false)
                        .getCount(getPresetId()) :
                this.getDeviceTargetsCount() == this.pushEntityProviderFactory
                        .getPushPresetTargetsProvider(false)
                        .getCount(getPresetId());

        log.trace("[hasAccessToAllDeviceTargets] initOperation = '{}', hasAccess = '{}'", initOperation, hasAccess);

        return hasAccess;
    }

    private boolean saveConfiguration() {
        // An invalid form returns false without calling the endpoint. The validation step also
        // marks the failing fields.
        if (this.isConfigurationValid()) {
            try {
                PushPresetBean bean = this.binder.getBean();

                // The variables are reparsed from the bound commands before sending, so the
                // indicator is updated even if the update then fails.
                this.parsedPushCommandVariables = PushDynamicVariablesUtils.getAllVariables(bean.getCommands());

                this.validateDeviceVariablesInCommands();
                this.changeDeviceVariableStatusIndicator();

                // The schedule id is sent only when scheduling is on and a schedule is chosen. For
                // example, scheduling on with the default tracked gives a null id with
                // trackDefaultSchedule true.
                this.dravevanApi.getPushEndpoint().updatePushPreset(
                        UpdatePushPresetCommand.builder()
                                .pushPresetId(getPresetId())
                                .name(bean.getPushPresetName())
                                .description(bean.getPushPresetDescription() == null ? null : bean.getPushPresetDescription())
                                .commands(bean.getCommands())
                                .requireEnableMode(bean.isRequireEnableMode())
                                .requireConfigureMode(bean.isRequireConfigureMode())
                                .scheduleId(bean.isShouldSchedulePush() ?
                                        bean.getSchedule() != null ? bean.getSchedule().getId() : null :
                                        null)
                                .trackDefaultSchedule(bean.getTrackDefaultSchedule())
                                .principal(CommandExecutor.newInstance(this.dravevanUser.getAccount()))
                                .build(),
                        this.dravevanUser.copy());

                // The snapshot is replaced after the update is sent, so the next apply() treats
                // the saved values as unmodified.
                this.pushPresetBean = bean.cloneBean();

                // Reapplied after the snapshot is replaced, so Save disables, Save and run hides
                // and Run shows. The tab is then renamed to the saved name.
                this.stateProcessor.apply();
                this.updateTabName(bean.getPushPresetName());

                return true;
            } catch (NotFoundException e) {
                UiUtils.showSanitizedNotification(
                        "Warning",
                        "Push preset not found",
                        Notification.Type.WARNING_MESSAGE);

                // On failure the snapshot is kept, so the form still counts as modified and Save
                // stays available.
                this.remove();
            } catch (OperationRunningException e) {
                UiUtils.showSanitizedNotification(
                        "Warning",
                        "Operation running",
                        Notification.Type.WARNING_MESSAGE);
            }
            return false;
        }

        return false;
    }

    private void validateDeviceVariablesInCommands() {
        // Uses the snapshot's preset id and the lazily parsed variable keys. The boolean stored is
        // true when at least one variable is missing.
        this.areDeviceVariablesInCommandsValid = this.deviceVariableCoreService.hasAtLeastOneMissingVariablesInPreset(
                this.pushPresetBean.getPushPresetId(),
                this.getParsedPushCommandVariableKeys());
    }

    public Set<String> getParsedPushCommandVariableKeys() {
        // Parses from the bound bean, not the snapshot, so unsaved command edits are included.
        // refreshBinder resets this to null.
        if (this.parsedPushCommandVariables == null) {
            PushPresetBean bean = this.binder.getBean();
            this.parsedPushCommandVariables = PushDynamicVariablesUtils.getAllVariables(bean.getCommands());
        }

        // Returns the key view of the current map. A later reparse replaces the map, not a set
        // that was already returned.
        return this.parsedPushCommandVariables.keySet();
    }

    private void changeDeviceVariableStatusIndicator() {
        // Either branch makes the indicator visible. Only the warning or OK style differs.
        if (this.areDeviceVariablesInCommandsValid) {
            this.deviceVariableStatusIconIndicator.asVisible().asWarning();
        } else {
            this.deviceVariableStatusIconIndicator.asVisible().asOK();
        }
    }

    private void onConfigurationModified() {
        // Every edit listener funnels through here, so all state rules are re-evaluated after each
        // change.
        this.stateProcessor.apply();
    }

    private boolean isConfigurationValid() {
        // validate() checks the field validators and the bean constraints, and shows the errors on
        // the fields as a side effect.
        return this.binder.validate().isOk();
    }

    private boolean isConfigurationModified() {
        // Compares the working bean bound to the form with the snapshot from the last refresh or
        // save.
        return this.binder.getBean().isModified(this.pushPresetBean);
    }

    @Override
    public void onTabEntered() {
        super.onTabEntered();
        // The widget and the results layout receive events only while the tab is entered.
        // onTabLeft removes both.
        this.eventListenersRegister.addEventListener(this);
        this.eventListenersRegister.addEventListener(this.resultsLayout);

        // The advanced-settings window is re-registered only if it was already created. Otherwise
        // getPushAdvancedSettingsWindow registers it on first use.
        if (this.pushAdvancedSettingsWindow != null) {
            this.eventListenersRegister.addEventListener(this.pushAdvancedSettingsWindow);
        }
    }

    @Override
    public void onTabLeft() {
        super.onTabLeft();
        this.eventListenersRegister.removeEventListener(this);
        this.eventListenersRegister.removeEventListener(this.resultsLayout);

        if (this.pushAdvancedSettingsWindow != null) {
            this.eventListenersRegister.removeEventListener(this.pushAdvancedSettingsWindow);
        }
    }

    private void updateLayoutsByCurrentPageDimens() {
        // Both sides must be large enough. For example, 1920x1080 gives full size, while 1720x900
        // fails the strict width check and leaves the height undefined.
        int width = Page.getCurrent().getBrowserWindowWidth();
        int height = Page.getCurrent().getBrowserWindowHeight();

        var enoughWidthAndHeight = width > 1720 && height >= 900;

        if (enoughWidthAndHeight) {
            this.setSizeFull();
        } else {
            this.setHeightUndefined();
        }
    }

    private void showPushTargetWindow(Button.ClickEvent event) {
        // The listener is set again on every open. After a target change it recounts, reapplies
        // the rules and rechecks the command variables against the new targets.
        this.getPushTargetsWindow().setTargetsChangedListener(() -> {
            this.fetchAndRefreshTargetsCount();

            this.stateProcessor.apply();

            this.validateDeviceVariablesInCommands();
            this.changeDeviceVariableStatusIndicator();
        });
        // The caption uses the name from the last fetch, not an unsaved name in the form.
        this.getPushTargetsWindow().withCaptionAsOneLine("Push preset '" + this.pushPresetDto.getName() + "' targets");
        // Passes the variable keys parsed from the current form, including unsaved command edits.
        this.getPushTargetsWindow().show(this.getParsedPushCommandVariableKeys());
    }
}
