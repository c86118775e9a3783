/*
 * Shows the details of one custom push preset in a tab and keeps them current while the tab is
 * attached. build() creates the labels, buttons, the commands area and a results layout. fetch()
 * then loads the preset DTO from the push endpoint and refresh() copies it into those components
 * and into a PushWidgetCache that the results layout also reads. Backend events arrive through
 * onEvent(), which reloads the whole preset, updates only the cached run statistics or
 * target-access flag, or closes the tab. Listener and resize registrations are removed when the
 * widget detaches, and several lambdas are cast to an intersection with Serializable so they stay
 * serializable with the component.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.Page;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.CustomPushPresetProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetRunStatisticsDto;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetUpdatedEvent;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view.push.provider.PushPresetEntityProviderFactory;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationStartedEvent;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.TextLimitIndicator;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.database.retention.PushJobRetentionFinishedEvent;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.widget.presets.AbstractDetailedLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class CustomPushPresetDetailedWidget extends AbstractDetailedLayout implements EventListener<AbstractDravevanEvent> {

    private static final Logger log = LoggerFactory.getLogger(CustomPushPresetDetailedWidget.class);

    private static final long serialVersionUID = 675638364745528023L;

    /**
     * Taken from the current UI when the widget is constructed, so it must be built on a thread
     * where DravevanUI.getCurrent() is set. Each backend call gets its own copy.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    private final Role role;
    @NonNull
    private final transient DravevanApi dravevanApi;
    @NonNull
    private final transient DocumentationProperties documentationProperties;
    @NonNull
    private final transient EventListenersRegister eventListenersRegister;
    @NonNull
    private final transient PushPresetEntityProviderFactory pushEntityProviderFactory;
    /**
     * Shared with the PushResultLayout created in build(), so values written here by fillCache()
     * and the fetchAndRefresh methods are visible to the results layout too.
     */
    private final PushWidgetCache cache = new PushWidgetCache();
    private CustomPushAdvancedSettingsWindow pushAdvancedSettingsWindow;
    private PushResultLayout resultsLayout;
    private CustomPushTargetsWindow pushTargetsWindow;
    /**
     * Null until the first successful fetch(); refresh(), update(), enableButtons() and the window
     * factories all dereference it, so they must not run before fetch() succeeds.
     */
    private transient CustomPushPresetProjectionDto pushPresetDto;
    /**
     * The components below are created in build(), so build() must have run before fetch() or
     * refresh() touch them.
     */
    private MLabel jobUuidField;
    private MLabel startedOnField;
    private MCssLayout jobStatusFieldLayout;
    private MLabel outputGroupsField;
    private MCssLayout failedOnFieldLayout;
    private MLabel ranOnDevicesField;
    private MLabel usedEnableModeField, usedConfigureModeField, usedAdvancedSettingsField;
    private TextArea commandsArea;
    private MButton advancedSettingsBtn;
    /**
     * Holds conditions registered in build(); they are evaluated only when apply() is called at
     * the end of refresh().
     */
    private final transient ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

    public CustomPushPresetDetailedWidget(
            @NonNull Long presetId, @NonNull Role role,
            @NonNull DravevanApi dravevanApi,
            @NonNull DocumentationProperties documentationProperties,
            @NonNull EventListenersRegister eventListenersRegister,
            @NonNull PushPresetEntityProviderFactory pushPresetEntityProviderFactory) {
        super(presetId);
        this.role = role;
        this.dravevanApi = dravevanApi;
        this.documentationProperties = documentationProperties;
        this.eventListenersRegister = eventListenersRegister;
        this.pushEntityProviderFactory = pushPresetEntityProviderFactory;
        // The widget starts receiving events as soon as it is constructed, even before build() and
        // fetch(); the detach listener on the next line unregisters it.
        this.eventListenersRegister.addEventListener(this);
        this.addDetachListener((ClientConnector.DetachListener & Serializable) e -> eventListenersRegister.removeEventListener(this));
    }

    /**
     * Returns true after loading and displaying the preset, or false after showing a warning and
     * calling remove() when the backend throws NotFoundException; onEvent() relies on this result
     * to decide whether to refresh again.
     */
    @Override
    public boolean fetch() {
        try {
            // The principal is built from the user's account, and the user object passed along is
            // a fresh copy for each call.
            pushPresetDto = dravevanApi.getPushEndpoint().getCustomPushPreset(GetPushPresetCommand.builder()
                    .pushPresetId(getPresetId())
                    .principal(CommandExecutor.newInstance(dravevanUser.getAccount()))
                    .build(), dravevanUser.copy());
            refresh();
            enableButtons();
            return true;
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", "Config push preset not found", Notification.Type.WARNING_MESSAGE);
            remove();
            return false;
        }
    }

    private void enableButtons() {
        // The advanced settings window needs the settings id, so the button stays disabled while
        // the preset has none.
        advancedSettingsBtn.setEnabled(pushPresetDto.getAdvancedSettingsId() != null);
    }

    @Override
    public void refresh() {
        // The cache is filled first so that stateProcessor.apply() at the end sees the current
        // target-access flag.
        fillCache();
        jobUuidField.setValue(pushPresetDto.getUuid());
        // The last push time is in epoch seconds and is shown in the UI's timezone offset; a null
        // time is shown as "NEVER".
        final String startedOn = pushPresetDto.getLastPushTime() != null
                ? TimeUtils.epochSecondsToDateTimeString(pushPresetDto.getLastPushTime(), AbstractUI.getTimezoneOffset(),
                "yyyy-MM-dd HH:mm:ss")
                : "NEVER";
        startedOnField.setValue(startedOn);
        // resolveJobStatus() clears the layout before returning the new span, and the argument is
        // evaluated before add(), so each refresh leaves exactly one status span instead of adding
        // another one.
        jobStatusFieldLayout.add(resolveJobStatus());
        outputGroupsField.setValue(pushPresetDto.getOutputGroupCount().toString());
        failedOnFieldLayout.add(resolveFailedOn());
        ranOnDevicesField.setValue(pushPresetDto.getDeviceCount().toString());

        final BooleanConverter booleanConverter = new BooleanConverter();
        // The converter is given no locale, so all three flags are shown in its default
        // presentation.
        usedEnableModeField.setValue(booleanConverter.convertToPresentation(pushPresetDto.getEnableModeUsed(), null));
        usedConfigureModeField.setValue(booleanConverter.convertToPresentation(pushPresetDto.getConfigureModeUsed(), null));
        usedAdvancedSettingsField.setValue(booleanConverter.convertToPresentation(pushPresetDto.getAdvancedSettingsOverrides(), null));

        commandsArea.setValue(pushPresetDto.getCommands());
        updateTabName(pushPresetDto.getPushPresetName());
        stateProcessor.apply();
    }

    /**
     * Copies only the push state, output group count and failed device count into the already
     * loaded DTO, then redisplays everything. It needs a prior successful fetch(), because
     * pushPresetDto is dereferenced directly.
     */
    public void update(CustomPushPresetProjectionDto entity) {
        pushPresetDto.setPushState(entity.getPushState());
        pushPresetDto.setOutputGroupCount(entity.getOutputGroupCount());
        pushPresetDto.setFailedDeviceCount(entity.getFailedDeviceCount());
        refresh();
    }

    /**
     * Any state other than RUNNING is displayed as "FINISHED". The state must be non-null here
     * because equals() is called on it, unlike resolveFailedOn(), which uses Objects.equals.
     */
    private Component resolveJobStatus() {
        jobStatusFieldLayout.removeAllComponents();
        if (pushPresetDto.getPushState().equals(PushOperationState.RUNNING)) {
            return new Span(pushPresetDto.getPushState().toString())
                    .withStyleName("success-status")
                    .withStyleName("white-space-left");
        }
        return new Span("FINISHED").withStyleName("white-space-left");
    }

    /**
     * While running, the count is replaced by " - ". Otherwise, for example, 3 failures are shown
     * with the error style and 0 as a plain "0".
     */
    private Component resolveFailedOn() {
        failedOnFieldLayout.removeAllComponents();
        if (Objects.equals(pushPresetDto.getPushState(), PushOperationState.RUNNING)) {
            return new Span(" - ");
        } else if (pushPresetDto.getFailedDeviceCount() > 0) {
            return new Span(pushPresetDto.getFailedDeviceCount().toString())
                    .withStyleName("error-status")
                    .withStyleName("white-space-left");
        }
        return new Span(pushPresetDto.getFailedDeviceCount().toString())
                .withStyleName("white-space-left");
    }

    /**
     * Updates only the cache, not the DTO or the labels. When the preset is not found it shows the
     * same warning as fetch() but does not remove the widget.
     */
    private void fetchAndRefreshRuntimeStatistics() {
        try {
            final PushPresetRunStatisticsDto pushPresetRunStatistics =
                    dravevanApi.getPushEndpoint()
                            .getPushPresetRunStatistics(GetPushPresetRunStatisticsCommand.builder().pushPresetId(getPresetId()).build(), dravevanUser.copy());
            cache.setLastPushTime(pushPresetRunStatistics.getLastPushTime());
            cache.setPushOperationState(pushPresetRunStatistics.getPushState());
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", "Config push preset not found", Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Recomputes only the cached access flag, which costs two count queries. The read-only
     * warning's visibility follows it only on the next stateProcessor.apply(), which this class
     * calls only from refresh().
     */
    private void fetchAndRefreshTargetsCount() {
        log.trace("[fetchAndRefreshTargetsCount] ...");

        cache.setHasAccessToAllDeviceTargets(hasAccessToAllDeviceTargets());

        log.trace("[fetchAndRefreshTargetsCount] '{}'", cache);
    }

    /**
     * Each call runs hasAccessToAllDeviceTargets(), so every refresh issues two target-count
     * queries.
     */
    private void fillCache() {
        cache.setHasAccessToAllDeviceTargets(hasAccessToAllDeviceTargets());
        cache.setLastPushTime(pushPresetDto.getLastPushTime());
        cache.setPushOperationState(pushPresetDto.getPushState());
    }

    /**
     * Dispatches on the runtime event type. Events of other types, and preset updates for a
     * different preset id, are ignored.
     */
    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof PushPresetUpdatedEvent) {
            // Because of the short-circuit, fetch() is called only for this preset's id, and
            // refresh() runs only when fetch() returned true.
            if (Objects.equals(getPresetId(), ((PushPresetUpdatedEvent) event).getPushPresetId()) && fetch()) {
                refresh();
            }
        } else if (event instanceof PushOperationStartedEvent) {
            fetchAndRefreshRuntimeStatistics();
        } else if (event instanceof PushOperationFinishedEvent) {
            fetchAndRefreshRuntimeStatistics();
            // After a finished push the results layout reloads its data as well as the cached
            // statistics.
            resultsLayout.refreshResults();
        } else if (event instanceof ZoneTagsChangedEvent
                    || event instanceof DeviceTagsChangedEvent
                    || event instanceof AccountTagsChangedEvent) {
            fetchAndRefreshTargetsCount();
        } else if (event instanceof PushJobRetentionFinishedEvent) {
            maybeCloseThisTab(((PushJobRetentionFinishedEvent) event).getDeletedPushJobIds());
        }
    }

    /**
     * Removes this widget's tab when the retention event lists this widget's preset id among the
     * deleted push job ids. Nothing happens if the widget is no longer in the tab sheet.
     */
    private void maybeCloseThisTab(Set<Long> deletedPushJobIds) {
        if (deletedPushJobIds.contains(getPresetId())) {
            TabSheet.Tab tab = getTabSheet().getTab(this);
            if (tab != null) {
                getTabSheet().removeTab(tab);
            }
        }
    }

    @Override
    public void build() {
        jobUuidField = new MLabel().withCaption("Job UUID: ");
        startedOnField = new MLabel().withCaption("Started on: ");
        jobStatusFieldLayout = new MCssLayout().withCaption("Job status: ");
        outputGroupsField = new MLabel().withCaption("Output groups: ");
        failedOnFieldLayout = new MCssLayout().withCaption("Failed on: ");
        ranOnDevicesField = new MLabel().withCaption("Ran on devices: ");
        usedEnableModeField = new MLabel().withCaption("Used \"enable\"(privileged exec) mode: ");
        usedConfigureModeField = new MLabel().withCaption("Used \"configure\"(configuration) mode: ");
        usedAdvancedSettingsField = new MLabel().withCaption("Used Advanced settings or overrides: ");

        final MCssLayout readOnlyWarningLayout = new MCssLayout().withStyleName("message-warning")
                .add(new Bold("You don't have access to all devices in this preset."));
        // The targets window is created lazily on first click, and its caption is reset on every
        // click from the preset name currently loaded.
        final MButton showDevicesButton = new MButton("Show devices").withListener((Button.ClickListener & Serializable) event -> {
            getPushTargetsWindow().withCaptionAsOneLine("Push preset '" + pushPresetDto.getPushPresetName() + "' targets");
            getPushTargetsWindow().show();
        });
        // The advanced settings window is created on first click with the advanced settings id
        // loaded at that time, and that same window is reused on later clicks.
        advancedSettingsBtn = new MButton("Show Advanced settings").withStyleName("white-space-break").withListener((Button.ClickListener & Serializable) event -> getPushAdvancedSettingsWindow().show());
        commandsArea = new TextArea("Command(s):");
        // The area is display-only. The expand button below opens a larger window showing its
        // current value.
        commandsArea.setReadOnly(true);
        commandsArea.setHeight("200px");
        commandsArea.setWidthFull();
        final PushOutputWindow commandsWindow = new PushOutputWindow("Command(s)");

        add(new MCssLayout().withFullWidth().withResponsive(true).withStyleName("custom-config-push-settings").add(
                new MCssLayout().add(
                        new MVerticalLayout().withUndefinedWidth().add(new MCssLayout().add(readOnlyWarningLayout)).add(
                                new MCssLayout().add(
                                        new MFormLayout().withSpacing(false).withMargin(false).withFullWidth().with(jobUuidField).with(startedOnField).with(jobStatusFieldLayout)
                                )
                        ).add(
                                new MCssLayout().add(
                                        new MFormLayout().withMargin(false).withSpacing(false).withFullWidth().with(outputGroupsField).with(failedOnFieldLayout)
                                )
                        )
                ).add(
                        new MVerticalLayout().withUndefinedWidth().add(
                                new MFormLayout().withMargin(false).withSpacing(false).withFullWidth().with(ranOnDevicesField)
                        ).add(showDevicesButton).add(
                                new MFormLayout().withMargin(false).withSpacing(false).withFullWidth().with(usedEnableModeField).with(usedConfigureModeField).with(usedAdvancedSettingsField)
                        ).add(advancedSettingsBtn)
                )
        ).add(
                new MVerticalLayout().withUndefinedWidth().add(
                        new MCssLayout().withFullWidth().add(commandsArea)
                ).add(
                        new MCssLayout().withStyleName("full-width").add(
                                new TextLimitIndicator(65_000, commandsArea)
                        ).add(
                                new MButton("Expand command(s) window").withStyleName("to-right").withIcon(VaadinIcons.EXPAND)
                                        .withListener((Button.ClickListener & Serializable) event -> commandsWindow.show(commandsArea.getValue()))
                        )
                )
        ));
        // The widget passes the shared cache here, so the results layout reads the same run state
        // and access flag that this widget updates.
        resultsLayout = new PushResultLayout(role, getPresetId(), documentationProperties, dravevanApi, cache, true);
        add(resultsLayout, 1.0F);

        // The warning is visible only while the cache says the user cannot access every device
        // target.
        stateProcessor.add(readOnlyWarningLayout, new ComponentStateProcessor.ConditionExecutor(() -> !cache.getHasAccessToAllDeviceTargets(), readOnlyWarningLayout::setVisible));

        withStyleName("config-push-detailed");

        // The layout is sized once now and again on each browser resize. The resize registration
        // is removed on detach so a detached widget is no longer called.
        updateLayoutsByCurrentPageDimens();
        final Registration registration = Page.getCurrent().addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable) e -> updateLayoutsByCurrentPageDimens());
        this.addDetachListener((ClientConnector.DetachListener & Serializable) e -> registration.remove());
    }

    /**
     * Lazily creates the window on first use and keeps it for later calls.
     */
    private CustomPushAdvancedSettingsWindow getPushAdvancedSettingsWindow() {
        if (pushAdvancedSettingsWindow == null) {
            pushAdvancedSettingsWindow = new CustomPushAdvancedSettingsWindow(dravevanApi, pushPresetDto.getAdvancedSettingsId());
        }
        return pushAdvancedSettingsWindow;
    }

    private CustomPushTargetsWindow getPushTargetsWindow() {
        if (pushTargetsWindow == null) {
            pushTargetsWindow = new CustomPushTargetsWindow(dravevanApi, getPresetId());
        }
        return pushTargetsWindow;
    }

    /**
     * The widget fills the page only when the window is wider than 1720 and at least 900 tall. For
     * example, 1721×900 gives full size, while 1720×900 or 1900×899 leave the height undefined.
     */
    private void updateLayoutsByCurrentPageDimens() {
        final int width = Page.getCurrent().getBrowserWindowWidth();
        final int height = Page.getCurrent().getBrowserWindowHeight();

        if (width > 1720 && height >= 900) {
            this.setSizeFull();
        } else {
            this.setHeightUndefined();
        }
    }

    private int getDeviceTargetsCount() {
        // Counts targets through the provider created with the flag set to true;
        // hasAccessToAllDeviceTargets() compares this with the count from the provider created
        // with false.
        return pushEntityProviderFactory.getPushPresetTargetsProvider(true).getCount(getPresetId());
    }

    /**
     * Access counts as complete only when both providers report the same number of targets. Counts
     * of 5 and 5 give true, while 3 and 5 give false and make the read-only warning visible.
     */
    private boolean hasAccessToAllDeviceTargets() {
        log.trace("[hasAccessToAllDeviceTargets] ...");

        final boolean hasAccess = this.getDeviceTargetsCount()
                == pushEntityProviderFactory.getPushPresetTargetsProvider(false).getCount(getPresetId());

        log.trace("[hasAccessToAllDeviceTargets] hasAccess = '{}'", hasAccess);
        return hasAccess;
    }
}
