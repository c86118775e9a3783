/*
 * Shows network scan presets as a PresetsWidget, with one layout for each of four roles: home,
 * preview, creation and detailed editing. Persistence and scan control go to
 * VaadinNetworkScanService through small op callbacks; each callback turns service results or
 * ServiceExceptions into notifications. Application events flow through onEvent, which turns scan
 * lifecycle events into ScanOperationState extensions that the preview and detailed layouts render
 * as IDLE or RUNNING. A SecurityContext shared by all layouts holds the default-zone access flag
 * and notifies them when it flips. Their buttons and fields then re-check their enabled and
 * read-only state. buildUi loads data in a fixed order: presets first, then operation states, then
 * schedules, then stored widget metadata, and finally the security refresh.
 */
package net.dravevan.ui.view;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Registration;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanJobFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationStartedEvent;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.html.element.BoldElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.TextLimitIndicator;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.dto.NetworkScanOperationState;
import net.dravevan.dto.ScanAddressResultsAdditionResult;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.component.WidgetMetadataAdapter;
import net.dravevan.ui.converter.SubnetsConverter;
import net.dravevan.ui.widget.presets.PresetRenameWindow;
import net.dravevan.ui.widget.presets.PresetsWidget;
import net.dravevan.ui.widget.schedule.ScheduleComboBox;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.spring.events.Event;
import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * View for Scanning.
 */
@SpringView(name = NetworkScanView.VIEW)
public class NetworkScanView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(NetworkScanView.class);
    private static final long serialVersionUID = -5656843891463831484L;
    /**
     * Caption for every preset create, update, remove and clone notification, so all preset
     * messages appear under one heading.
     */
    private static final String NETWORK_SCAN_PRESET = "Network scan preset";
    /**
     * Route name. The SpringView annotation registers it and getViewName returns it, so navigation
     * and the view's reported name always match.
     */
    public static final String VIEW = "menu/import/network_scan";
    /**
     * Caption of the link-styled button that opens NetworkScanInputOptionsPopup. The creation and
     * detailed layouts both use it.
     */
    private static final String SUBNET_FORMAT_BTN = "(Network scan input options)";
    private final VaadinNetworkScanService scanService;
    private final VaadinScheduleService scheduleService;
    private final WidgetMetadataAdapter metadataAdapter;
    /**
     * One context per view instance. It goes to the layout factory and from there to every layout
     * built. refreshSecurity writes the access flag into it, and the layouts register listeners on
     * it. It starts with access granted, so layouts built before the first refresh behave as if
     * the user has default-zone access.
     */
    private final SecurityContext securityContext = new SecurityContext();
    /**
     * Assigned in buildUi and replaced on each rebuild. The op methods, onEvent and detach all use
     * this field, so they depend on buildUi having run at least once.
     */
    private PresetsWidget<ScanPreset> presetsWidget;

    /**
     * Create callback handed to the presets widget. The service stores the preset for a copy of
     * the current user, and the returned preset, not the argument, goes into the widget, so it
     * carries whatever the service filled in. Returns true on success. On ServiceException the
     * service's message is shown as a warning, false is returned and the widget is left unchanged.
     */
    private boolean createEntityOp(ScanPreset entity) {
        try {
            final ScanPreset scanConfig = scanService.createScanPreset(entity, getUser().copy());
            presetsWidget.add(scanConfig);
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET, "Preset has been created.", Notification.Type.ASSISTIVE_NOTIFICATION);
            return true;
        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET, e.getMessage(), Notification.Type.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Update callback for the widget. It works like createEntityOp: the service's returned preset
     * replaces the widget's entry, and a ServiceException shows its message and yields false.
     */
    private boolean updateEntityOp(ScanPreset entity) {
        try {
            final ScanPreset scanConfig = scanService.updateScanPreset(entity, getUser().copy());
            presetsWidget.update(scanConfig);
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET, "Configuration has been updated.", Notification.Type.ASSISTIVE_NOTIFICATION);
            return true;
        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET, e.getMessage(), Notification.Type.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Remove callback. The widget drops the preset only after the service call returns without an
     * exception. On failure a fixed retry message is shown instead of the service's own message,
     * and nothing is returned to the widget.
     */
    private void removeEntityOp(ScanPreset entity) {
        try {
            scanService.removeScanPreset(entity, getUser().copy());
            presetsWidget.remove(entity);
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET, "Preset has been removed.", Notification.Type.ASSISTIVE_NOTIFICATION);
        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET, "Failed to remove scan preset. Try again, please.", Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Clone callback. The widget supplies the clone name, the service creates the copy under it,
     * and the returned clone is added to the widget. The success notification is built from HTML
     * element objects so the new name can be shown in bold on its own line.
     */
    private void cloneEntityOp(final String generatedCloneName, ScanPreset entity) {
        try {
            final ScanPreset clonedConfig = scanService.cloneScanPreset(entity, generatedCloneName, getUser().copy());
            presetsWidget.add(clonedConfig);
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET,
                    new DivElement().withContent(TextElement.of("Preset has been cloned.")).withContent(new LineBreakElement()).withContent(TextElement.of("Name: ")).withContent(new BoldElement().withContent(TextElement.of(generatedCloneName))),
                    Notification.Type.ASSISTIVE_NOTIFICATION);

        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification(NETWORK_SCAN_PRESET, "Failed to clone scan preset. Try again, please.", Notification.Type.WARNING_MESSAGE);
        }
    }


    /**
     * Returns the same constant the SpringView annotation uses, so this name always matches the
     * registered route.
     */
    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * Every navigation into the view rebuilds the whole UI. The role is read after the parent's
     * enter has run.
     */
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi(getRole());
    }

    @Override
    protected void buildUi(final Role role) {
        // Clears components left from an earlier entry; without this, repeated navigation would
        // stack a second widget under the first.
        removeAllComponents();

        // The widget receives method references instead of the service. Every persistence call it
        // makes therefore goes through the notification handling in the op methods above.
        final PresetsWidget.CreateEntityOp<ScanPreset> createEntityOp = this::createEntityOp;
        final PresetsWidget.UpdateEntityOp<ScanPreset> updateEntityOp = this::updateEntityOp;
        final PresetsWidget.RemoveEntityOp<ScanPreset> removeEntityOp = this::removeEntityOp;
        final PresetsWidget.EntityCloneOp<ScanPreset> cloneEntityOp = this::cloneEntityOp;
        final PresetsWidget.EntityCopyProvider<ScanPreset> configCopyProvider = ScanPreset::copy;
        // Each lambda calls getUser().copy() when it runs, not when buildUi runs. The user passed
        // to the service is therefore read at the moment of the add, run or stop call.
        final AddDevicesOp addDevicesOp = (devices) -> scanService.addScanAddressResults(devices, getUser().copy());
        final RunScanOp runScanOp = (scanPreset) -> scanService.runScan(scanPreset, getUser().copy());
        final StopScanOp stopScanOp = (scanPreset) -> scanService.stopScan(scanPreset, getUser().copy());
        final ScannedDevicesEntityProviderFactory entityProviderFactory = new ScannedDevicesEntityProviderFactory(scanService);
        // The factory captures everything a layout needs: the event buses for subscribing detailed
        // layouts, the three scan ops, the timezone offset for timestamps and the shared security
        // context.
        final ScanLayoutPresetFactory layoutPresetFactory = new ScanLayoutPresetFactory(entityProviderFactory,
                getUiEventBus(),
                getEventListenersRegister(),
                runScanOp,
                stopScanOp,
                addDevicesOp,
                getTimezoneOffset(),
                securityContext);

        // The literal 32 equals the maximum name length used by the name fields and the rename
        // window. The preset name getter and the "New preset" supplier tell the widget how to
        // label presets, and the copy provider lets it duplicate presets without changing the
        // originals.
        presetsWidget = new PresetsWidget<>("Network scan widget",
                role,
                ScanPreset.class,
                32,
                layoutPresetFactory,
                createEntityOp,
                updateEntityOp,
                removeEntityOp, cloneEntityOp,
                ScanPreset::getName, () -> "New preset", configCopyProvider);

        // Rename opens a window limited to 32 characters for the name and 64 for the description,
        // the same limits as the layout fields. Edits go into a copy of the preset, so the
        // widget's instance changes only after renameNetworkScanPreset gets the service's result
        // back.
        presetsWidget.addContextMenuAction("Rename", e -> {
            final PresetRenameWindow window = new PresetRenameWindow(
                    e.getName(),
                    e.getDescription(),
                    32,
                    64,
                    (name, description) -> {
                        final ScanPreset renamed = e.copy();
                        renamed.setName(name);
                        renamed.setDescription(description);
                        renameNetworkScanPreset(renamed, e.getName());
                    }
            );
            UiUtils.showWindow(window, getUI());
        });

        // The widget is sized, built and attached before any data is pushed into it; presets,
        // states and schedules are loaded afterwards.
        presetsWidget.setSizeFull();
        presetsWidget.build();
        add(presetsWidget);
        setSizeFull();
        withMargin(new MarginInfo(true, false));


        // Each tuple pairs a preset (X) with its current operation state (Y). Presets are set
        // first, then each distinct state is added as a ScanOperationState, then one
        // ScanPresetsSchedules extension carrying every schedule. The schedules extension accepts
        // any preset.
        final Set<Tuple<ScanPreset, NetworkScanOperationState>> presets = this.scanService.getScanPresets();
        presetsWidget.set(presets.stream().map(Tuple::getX).collect(Collectors.toSet()));
        presets.stream().map(Tuple::getY).collect(Collectors.toSet()).forEach(state -> presetsWidget.update(convertState(state)));
        presetsWidget.update(new ScanPresetsSchedules(this.scheduleService.getSchedules()));

        // Metadata is applied only after the widget holds its presets and extensions; detach saves
        // it back from the same widget.
        metadataAdapter.loadMetadata(presetsWidget);

        // Called last so the shared context holds the access value for this user. Layouts already
        // registered are notified only if the value differs from the one already stored.
        refreshSecurity();
    }

    /**
     * Widget metadata is saved on every detach. The presetsWidget field is set only in buildUi, so
     * this expects enter to have run.
     */
    @Override
    public void detach() {
        super.detach();
        metadataAdapter.saveMetadata(presetsWidget);
    }

    /**
     * Receives application events after the parent has handled them. It keeps the widget's
     * presets, schedules and scan states in step with changes made elsewhere, and re-checks
     * default-zone access when tags change.
     */
    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> event) {
        super.onEvent(event);
        // Single-entity changes apply only when the entity class is ScanPreset. The entity is then
        // added, removed or replaced in the widget according to the operation.
        if (event instanceof EntityChangeEvent) {
            final EntityChangeEvent e = (EntityChangeEvent) event;
            if (e.getClazz().equals(ScanPreset.class)) {
                final ScanPreset config = (ScanPreset) e.getEntity();
                switch (e.getOperation()) {
                    case ADD:
                        presetsWidget.add(config);
                        break;
                    case REMOVE:
                        presetsWidget.remove(config);
                        break;
                    case MODIFY:
                        presetsWidget.update(config);
                        break;
                    default:
                        // Operations other than the three handled throw
                        // UnsupportedOperationException instead of being ignored.
                        throw new UnsupportedOperationException("Unsupported operation for value: " + e.getOperation());
                }
            }
        } else if (event instanceof EntitySetChangeEvent) {
            final EntitySetChangeEvent e = (EntitySetChangeEvent) event;
            // Any change to the schedule set, whatever the operation, reloads the full schedule
            // list from the schedule service and replaces the shared schedules extension.
            if (e.getEntityClass().equals(ScheduleEntity.class)) {
                presetsWidget.update(new ScanPresetsSchedules(this.scheduleService.getSchedules()));
            } else if (Objects.equals(e.getEntityClass(), ScanPreset.class)) {
                // Each preset in the set is handled on its own with the set's single operation.
                // ADD_AND_REMOVE is accepted but changes nothing here; any other unknown operation
                // throws.
                for (AbstractEntity preset : e.getEntities()) {
                    switch (e.getOperation()) {
                        case ADD:
                            presetsWidget.add((ScanPreset) preset);
                            break;
                        case REMOVE:
                            presetsWidget.remove((ScanPreset) preset);
                            break;
                        case MODIFY:
                            presetsWidget.update((ScanPreset) preset);
                            break;
                        case ADD_AND_REMOVE:
                            break;
                        default:
                            throw new UnsupportedOperationException("Unsupported operation for value: " + e.getOperation());
                    }

                }
            }
        } else if (event instanceof NetworkScanOperationRequestedEvent) {
            // A requested scan is shown as RUNNING (status 1) right away, before the started event
            // arrives. Only the preset id and status are set on the state.
            final NetworkScanOperationRequestedEvent nsore = (NetworkScanOperationRequestedEvent) event;
            final NetworkScanOperationState state = NetworkScanOperationState.builder()
                    .scanPresetId(nsore.getPreset().getId())
                    .status(1)
                    .build();
            updateNetworkScanPreset(state, nsore.getPreset());
        } else if (event instanceof NetworkScanOperationStartedEvent) {
            // The started event takes the preset id from its operation instead of its preset. The
            // preset it carries may still be null, which updateNetworkScanPreset tolerates.
            final NetworkScanOperationStartedEvent nsose = (NetworkScanOperationStartedEvent) event;
            final NetworkScanOperationState state = NetworkScanOperationState.builder()
                    .scanPresetId(nsose.getOperation().getScanPresetId())
                    .status(1)
                    .build();
            updateNetworkScanPreset(state, nsose.getPreset());
        } else if (event instanceof NetworkScanJobFinishedEvent) {
            // A finished job is one step of a running scan. Status stays 1, and the progress
            // fraction and created-address flag are passed through. The flag makes the detailed
            // layout reload its results grid.
            final NetworkScanJobFinishedEvent nse = (NetworkScanJobFinishedEvent) event;

            final NetworkScanOperationState state = NetworkScanOperationState.builder()
                    .scanPresetId(nse.getPreset().getId())
                    .progress(nse.getProgress())
                    .scannedAddressCreated(nse.isScannedAddressCreated())
                    .status(1)
                    .build();
            updateNetworkScanPreset(state, nse.getPreset());
        } else if (event instanceof NetworkScanOperationFinishedEvent) {
            final NetworkScanOperationFinishedEvent nsofe = (NetworkScanOperationFinishedEvent) event;
            if (nsofe.isDuplicated()) {
                //ignore duplicate event
                return;
            }
            // The end of the whole operation returns the preset to IDLE (status 0). It also sets
            // the created-address flag, so the detailed layout reloads its grid one last time.
            final NetworkScanOperationState state = NetworkScanOperationState.builder()
                    .scanPresetId(nsofe.getOperation().getScanPresetId())
                    .progress(100f)
                    .scannedAddressCreated(true)
                    .status(0)
                    .build();
            updateNetworkScanPreset(state, nsofe.getPreset());
        } else if (event instanceof AccountTagsChangedEvent) {
            // Account tag changes matter only when the current user's account id is among those
            // the event covers; other accounts' changes are ignored.
            if (((AccountTagsChangedEvent) event).isIn(getUser().getAccount().getId())) {
                refreshSecurity();
            }
        }  else if (event instanceof ZoneTagsChangedEvent || event instanceof DeviceTagsChangedEvent || event instanceof TagRemovedEvent) {
            // Zone tag, device tag and tag-removal events are not filtered by account. Any of them
            // triggers a fresh access check.
            refreshSecurity();
        }
    }

    /**
     * Renames through the same service update as updateEntityOp, but with separate messages. The
     * failure message quotes both the old name, passed in because the argument already holds the
     * new name, and the requested new one.
     */
    private void renameNetworkScanPreset(ScanPreset e, String oldName) {
        try {
            final ScanPreset config = scanService.updateScanPreset(e, getUser().copy());
            presetsWidget.update(config);
            UiUtils.showSanitizedNotification("Network scan update",
                    "Network scan preset has been renamed successfully.",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
        } catch (ServiceException serviceException) {
            UiUtils.showSanitizedNotification("Network scan update",
                    "Failed to rename preset '" + oldName + "' to '" + e.getName() + "'. Try again, please.",
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Asks the zone service for access on every call and stores the answer in the shared context.
     * The context notifies listeners only when the stored value changes.
     */
    private void refreshSecurity() {
        final boolean hasAccessToDefaultZone = getHasAccessToDefaultZone();
        securityContext.changeHasAccessToDefaultZone(hasAccessToDefaultZone);
    }

    private boolean getHasAccessToDefaultZone() {
        return getDravevanApi().getZoneService().hasAccessToDefaultZone(getUser().copy());
    }

    /**
     * Copies the service-side state into the widget extension type. The status uses 0 for idle and
     * 1 for running, and progress is a fraction that the layouts multiply by 100 for display.
     */
    private ScanOperationState convertState(final NetworkScanOperationState state) {
        return new ScanOperationState(
                state.getScanPresetId(),
                state.getStatus(),
                state.getProgress(),
                state.isScannedAddressCreated()
        );
    }

    /**
     * The state extension is always pushed. The preset is pushed only when the event carried one,
     * so a null preset just refreshes the status display.
     */
    private void updateNetworkScanPreset(NetworkScanOperationState operationState, ScanPreset preset) {
        final ScanOperationState state = convertState(operationState);
        presetsWidget.update(state);
        if (Objects.nonNull(preset)) {
            presetsWidget.update(preset);
        }
    }
    /**
     * Only stores the collaborators; no UI is built until enter calls buildUi.
     */
    public NetworkScanView(final VaadinNetworkScanService scanService, final VaadinScheduleService scheduleService, final WidgetMetadataAdapter metadataAdapter) {
        this.scanService = scanService;
        this.scheduleService = scheduleService;
        this.metadataAdapter = metadataAdapter;
    }

    /**
     * Serializable so that listeners stored in the serializable SecurityContext do not block
     * serializing the view.
     */
    @FunctionalInterface
    private interface SecurityContextChangedListener extends Serializable {

        void onChange();

    }

    /**
     * Holds the default-zone access flag shared by all preset layouts and notifies registered
     * listeners when it flips. Each layout registers once in build and removes its registration in
     * detach.
     */
    private static class SecurityContext implements Serializable {

        private static final long serialVersionUID = 1586749788683533648L;

        /**
         * Starts as true, so before the first refreshSecurity every layout treats the user as
         * having access.
         */
        private boolean hasAccessToDefaultZone = true;
        /**
         * A HashSet of listener objects. Each `this::refresh` or lambda passed to register is a
         * separate object, so each registration is stored on its own.
         */
        private final Set<SecurityContextChangedListener> changedListeners = new HashSet<>();

        /**
         * Returns a Registration whose remove drops exactly this listener. The intersection cast
         * makes the returned lambda Serializable as well.
         */
        @NonNull
        public Registration register(SecurityContextChangedListener securityContextChangedListener) {
            changedListeners.add(securityContextChangedListener);
            return (Registration & Serializable) () -> changedListeners.remove(securityContextChangedListener);
        }

        /**
         * Notifies only on an actual change. For example, true to false notifies every listener,
         * while a later false to false does nothing. This also stops listeners that call
         * refreshSecurity themselves from looping.
         */
        private void changeHasAccessToDefaultZone(boolean hasAccessToDefaultZone) {
            if (this.hasAccessToDefaultZone != hasAccessToDefaultZone) {
                this.hasAccessToDefaultZone = hasAccessToDefaultZone;
                notifyChangedListeners();
            }
        }

        /**
         * Listeners run one after another in the caller's thread, in HashSet iteration order,
         * which is not specified.
         */
        private void notifyChangedListeners() {
            changedListeners.forEach(SecurityContextChangedListener::onChange);
        }

        /**
         * Read by the layouts' state conditions each time those conditions are evaluated, so they
         * always see the latest stored value.
         */
        public boolean isHasAccessToDefaultZone() {
            return hasAccessToDefaultZone;
        }

    }

    /**
     * Creates the four layout kinds for the presets widget. It is an inner class but uses only the
     * values passed to its constructor.
     */
    public class ScanLayoutPresetFactory implements PresetsWidget.LayoutsBuilder<ScanPreset> {

        private final ScannedDevicesEntityProviderFactory entityProviderFactory;
        private final EventBus.UIEventBus uiEventBus;
        private final EventListenersRegister eventListenersRegister;
        private final RunScanOp runScanOp;
        private final StopScanOp stopScanOp;
        private final AddDevicesOp addDevicesOp;
        private final int timezoneOffset;
        private final SecurityContext securityContext;

        /**
         * Creation layouts get only the security context; they need no scan ops or event
         * subscriptions.
         */
        @Override
        public PresetsWidget.AbstractCreationLayout<ScanPreset> createCreationLayout() {
            return new NetworkScanCreation(securityContext);
        }

        /**
         * Each detailed layout is subscribed to the UI event bus, which delivers browser resize
         * events, and to the application event register, which delivers device set changes, before
         * it is handed to the widget.
         */
        @Override
        public PresetsWidget.AbstractDetailedLayout<ScanPreset> createDetailedLayout() {
            final NetworkScanDetailed networkScanDetailed = new NetworkScanDetailed(entityProviderFactory, runScanOp, stopScanOp, addDevicesOp, timezoneOffset, securityContext);
            uiEventBus.subscribe(networkScanDetailed);
            eventListenersRegister.addEventListener(networkScanDetailed);
            return networkScanDetailed;
        }

        @Override
        public PresetsWidget.AbstractPreviewLayout<ScanPreset> createPreviewLayout() {
            return new NetworkScanPreview(securityContext);
        }

        @Override
        public PresetsWidget.AbstractHomeLayout<ScanPreset> createHomeLayout() {
            return new ScansHomeLayout(securityContext);
        }

        public ScanLayoutPresetFactory(final ScannedDevicesEntityProviderFactory entityProviderFactory, final EventBus.UIEventBus uiEventBus, final EventListenersRegister eventListenersRegister, final RunScanOp runScanOp, final StopScanOp stopScanOp, final AddDevicesOp addDevicesOp, final int timezoneOffset, final SecurityContext securityContext) {
            this.entityProviderFactory = entityProviderFactory;
            this.uiEventBus = uiEventBus;
            this.eventListenersRegister = eventListenersRegister;
            this.runScanOp = runScanOp;
            this.stopScanOp = stopScanOp;
            this.addDevicesOp = addDevicesOp;
            this.timezoneOffset = timezoneOffset;
            this.securityContext = securityContext;
        }

    }

    /**
     * Non-static so that refresh can call the enclosing view's refreshSecurity. It shows a
     * preset's name, description, schedule and current scan status as a card.
     */
    public class NetworkScanPreview extends PresetsWidget.AbstractPreviewLayout<ScanPreset> {

        private static final long serialVersionUID = -5163032763531108188L;

        private final SecurityContext securityContext;
        /**
         * Kept so build registers with the security context only once, however often build runs,
         * and so detach can unregister.
         */
        private Registration securityContextListenerRegistration;

        private H3 titleLabel;
        private MLabel descriptionLabel;
        private MLabel scheduleLabel;
        private MLabel scanStatusLabel;
        private MLabel scanProgressLabel;

        @Override
        public String getName() {
            return getEntity().getName();
        }

        /**
         * Labels are created empty except for the status and progress defaults. refresh fills the
         * preset values, and refreshExtensions replaces the defaults once a scan state arrives.
         */
        @Override
        public void build() {
            if (securityContextListenerRegistration == null) {
                securityContextListenerRegistration = securityContext.register(this::refresh);
            }

            withFullWidth();
            withStyleName("scan-preview");
            titleLabel = new H3().withStyleName("white-space-break", "display-block", "ellipsis");
            descriptionLabel = new MLabel().withFullWidth().withStyleName("white-space-break", "display-block", "ellipsis");
            scheduleLabel = new MLabel().withFullWidth();
            scanStatusLabel = new MLabel("Scan status: IDLE").withFullWidth().withStyleName("white-space-break", "display-block");
            scanProgressLabel = new MLabel("Scan progress: -").withFullWidth().withStyleName("white-space-break", "display-block");

            // The title block takes 88% of the card width; the schedule, status and progress lines
            // sit in a separate full-width footer.
            add(new MCssLayout()
                    .withWidth(88, Sizeable.Unit.PERCENTAGE)
                    .add(titleLabel)
                    .add(descriptionLabel));
            add(new MCssLayout()
                    .withFullWidth()
                    .withStyleName("footer")
                    .add(scheduleLabel)
                    .add(scanStatusLabel)
                    .add(scanProgressLabel)
            );
        }

        /**
         * Each refresh re-checks default-zone access through the view and passes the result to the
         * context menu. If the check flips the flag, registered listeners, this one included, run
         * again. Their second check finds the same value and stops.
         */
        @Override
        public void refresh() {
            NetworkScanView.this.refreshSecurity();
            updateContextMenu(securityContext.isHasAccessToDefaultZone());

            // A tooltip with the full name is set only for names over 18 characters, and for
            // descriptions over 25, where the ellipsis style may cut the visible text.
            titleLabel.withValue(getName());
            if (getName().length() > 18) {
                titleLabel.setDescription(getName());
            }

            // A null description leaves the label's current text unchanged instead of clearing it.
            if (getEntity().getDescription() != null) {
                final String description = getEntity().getDescription();
                descriptionLabel.setValue(description);
                if (description.length() > 25) {
                    descriptionLabel.setDescription(description);
                }
            }
            // Shows "None" without a schedule. With a schedule it shows "Default" when the preset
            // tracks the default schedule (a null flag counts as not tracking), and otherwise the
            // schedule's name.
            final ScheduleEntity schedule = getEntity().getSchedule();
            scheduleLabel.setValue("Schedule: " + (schedule != null ? (Objects.nonNull(getEntity().getTrackDefaultSchedule()) && getEntity().getTrackDefaultSchedule() ? "Default" : schedule.getName()) : "None"));
        }

        /**
         * Only ScanOperationState extensions that accept this preset's id change the labels. For
         * example, status 1 with progress 0.42 shows "RUNNING" and "42%", while status 0 shows
         * "IDLE" and "-".
         */
        @Override
        public void refreshExtensions() {
            getEntityExtensions()
                    .values()
                    .forEach(extension -> {
                        if (extension.accept(getEntity())) {
                            if (extension instanceof ScanOperationState) {
                                final ScanOperationState state = (ScanOperationState) extension;
                                scanStatusLabel.setValue("Scan status: " + (state.scanStatus == 0 ? "IDLE" : "RUNNING"));
                                scanProgressLabel.setValue("Scan progress: " + (state.scanStatus == 0 ? "-" : (int) (state.progress * 100) + "%"));
                            }
                        }
                    });
        }

        /**
         * Unregisters from the security context before the parent detach, so a detached preview no
         * longer receives change callbacks.
         */
        @Override
        public void detach() {
            if (securityContextListenerRegistration != null) {
                securityContextListenerRegistration.remove();
            }
            super.detach();
        }

        public NetworkScanPreview(final SecurityContext securityContext) {
            this.securityContext = securityContext;
        }

    }

    /**
     * Editing form for one preset, combined with its scan controls, its live scan status and a
     * grid of scanned addresses. Static, so everything it uses comes through its constructor.
     */
    public static class NetworkScanDetailed extends PresetsWidget.AbstractDetailedLayout<ScanPreset> implements EventBusListener<Page.BrowserWindowResizeEvent>, EventListener<AbstractDravevanEvent> {

        private static final Logger log = LoggerFactory.getLogger(NetworkScanDetailed.class);

        private static final long serialVersionUID = -7060060097072812751L;

        /**
         * Bound to a copy of the entity in refresh, so getEntity() stays unchanged and serves as
         * the baseline that isConfigurationModified compares against.
         */
        private final BeanValidationBinder<ScanPreset> binder = new BeanValidationBinder<>(ScanPreset.class);

        private MCheckBox shouldScheduleCheckBox;
        private ScheduleComboBox scheduleBox;

        private MHorizontalLayout scanProgressIndicatorLayout;
        private MCssLayout scanStatusLayout;
        private ProgressBar progressBar;
        private MLabel progressLayout;

        private MLabel lastScanTimeLabel;

        /**
         * Last scan status this layout applied: 0 is idle, 1 is running. The state conditions read
         * it to switch between edit and scan controls.
         */
        private int state = 0;
        /**
         * Set while refresh or refreshExtensions change field values in code, so the value-change
         * listeners skip stateProcessor.apply until the update is complete.
         */
        private boolean disabledChangeProcessing = false;

        private final ScannedDevicesEntityProviderFactory entityProviderFactory;
        private final RunScanOp runScanOp;
        private final StopScanOp stopScanOp;
        private final AddDevicesOp addDevicesOp;
        private final int timezoneOffset;
        private final SecurityContext securityContext;
        /**
         * Collects condition/action pairs per component. Each apply call re-evaluates every
         * condition against the current role, access flag, state and form contents.
         */
        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

        private GridWidget<ScanAddressResult> scannedDeviceGridWidget;
        private Registration securityContextListenerRegistration;

        public NetworkScanDetailed(ScannedDevicesEntityProviderFactory entityProviderFactory,
                                   RunScanOp runScanOp,
                                   StopScanOp stopScanOp,
                                   AddDevicesOp addDevicesOp,
                                   int timezoneOffset,
                                   SecurityContext securityContext) {
            this.entityProviderFactory = entityProviderFactory;
            this.runScanOp = runScanOp;
            this.stopScanOp = stopScanOp;
            this.addDevicesOp = addDevicesOp;
            this.timezoneOffset = timezoneOffset;
            this.securityContext = securityContext;
        }

        /**
         * Rebuilds the whole layout: form fields bound to the binder, status and progress area,
         * action buttons, confirm dialog and the scanned-address grid. At the end it registers the
         * rules that decide each control's visibility, enabled and read-only state.
         */
        @Override
        public void build() {
            removeAllComponents();

            // Registers refresh with the security context only on the first build, so rebuilding
            // does not add a second listener.
            if (securityContextListenerRegistration == null) {
                securityContextListenerRegistration = securityContext.register(this::refresh);
            }

            // Explains the read-only mode. A state rule shows it only while default-zone access is
            // missing.
            final MCssLayout readOnlyWarningLayout = new MCssLayout()
                    .withStyleName("message-warning")
                    .add(new Bold("Network scan preset in read-only mode."))
                    .add(new Br())
                    .add(new Bold("You need access to the Default Zone to use it."));

            // Name and description are capped at 32 and 64 characters, the same limits as the
            // creation form and the rename window.
            final MTextField nameField = new MTextField("Name");
            nameField.setMaxLength(32);

            final MTextField descriptionField = new MTextField("Description");
            descriptionField.setMaxLength(64);

            final MCheckBox addDiscoveredDevicesCheckbox = new MCheckBox().withCaption("Automatically add discovered devices to " + ApplicationName.VALUE).withStyleName("white-space-break");

            this.scheduleBox = new ScheduleComboBox("");
            scheduleBox.setEmptySelectionAllowed(false);

            shouldScheduleCheckBox = new MCheckBox("Schedule this scan").withStyleName("white-space-break");
            // Shows the schedule combo box only while the checkbox is ticked; build sets the
            // initial visibility from whether the preset has a schedule.
            shouldScheduleCheckBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> scheduleBox.setVisible((boolean) event.getValue()));

            final MButton saveBtn = new MButton("Save", (Button.ClickListener & Serializable) event -> saveConfiguration());
            // Scans only when the save succeeded. The returned future is not observed here, unlike
            // the plain scan button.
            final MButton saveAndScanBtn = new MButton("Save and scan now", (Button.ClickListener & Serializable) event -> {
                if (saveConfiguration()) {
                    runScanOp.run(getEntity());
                }
            });
            // Failures of the asynchronous run are shown as warnings. The callback goes through
            // UiUtils.accessUi, because it may run outside the request that handled the click.
            final MButton runScanBtn = new MButton("Scan now", (Button.ClickListener & Serializable) event -> {
                final ListenableFuture<Void> future = runScanOp.run(getEntity());
                future.addCallback(result -> {
                }, e -> UiUtils.accessUi(getUI(),
                        () -> UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE)));
            });
            // Asks the service to stop the current preset's scan. The boolean result is not used,
            // and the button updates once a state event arrives.
            final MButton stopScanBtn = new MButton("Stop scanning", (Button.ClickListener & Serializable) event -> stopScanOp.stop(getEntity()));

            // The dialog text is built with the preset's name as it was at build time.
            final ConfirmDialogPopupV3 dialogPopupWidget = new ConfirmDialogPopupV3(
                    ConfirmDialogPopupV3.Configuration.builder()
                            .title("Deleting scan preset")
                            .descriptionLayout(new MCssLayout()
                                    .add(new Span("Are you sure you want to delete").withStyleName("white-space-right"))
                                    .add(new Bold(getEntity().getName()))
                                    .add(new Span("?"))
                            )
                            .confirmBtnCaption("Delete")
                            .build()
            );
            // Confirming hands the current entity to the inherited remove and closes the dialog;
            // declining only closes it.
            dialogPopupWidget.setConfirmationListener(() -> {
                remove(getEntity());
                dialogPopupWidget.close();
            });
            dialogPopupWidget.setDeclineListener(dialogPopupWidget::close);

            final MButton deleteBtn = new MButton("Delete", (Button.ClickListener & Serializable) event -> dialogPopupWidget.show());

            final TextArea subnetsArea = new TextArea("Subnets");
            subnetsArea.setWidthFull();

            final NetworkScanInputOptionsPopup subnetsInputPopup = new NetworkScanInputOptionsPopup();

            // The name and subnets are required. Empty text in the name and description fields
            // maps to and from null. The subnets text is turned into a set by SubnetsConverter, so
            // unparseable input makes the binder invalid.
            binder.forField(nameField)
                    .asRequired("Scan preset name is required")
                    .withNullRepresentation("")
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).getName(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setName((String) value));
            binder.forField(descriptionField)
                    .withNullRepresentation("")
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).getDescription(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setDescription((String) value));
            binder.forField(addDiscoveredDevicesCheckbox)
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).isAddDiscoveredDevices(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setAddDiscoveredDevices((Boolean) value));
            binder.forField(subnetsArea)
                    .asRequired("Subnets are required")
                    .withConverter(new SubnetsConverter())
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).getSubnets(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setSubnets((Set) value));

            // Starts as IDLE; refreshExtensions rebuilds its content whenever the scan status
            // changes.
            this.scanStatusLayout = (MCssLayout) new MCssLayout().withStyleName("white-space-break", "text-center")
                    .add(new Bold("Scan status:"))
                    .add(new Br())
                    .add(new Bold("IDLE"))
                    .withUndefinedWidth();

            final Bold scanProgressLayout = new Bold("Scan progress:").withStyleName("white-space-break", "text-center", "display-block");
            // A fixed 150px row that holds only the percentage label while idle, and both the
            // progress bar and the label while a scan runs.
            this.scanProgressIndicatorLayout = (MHorizontalLayout) new MHorizontalLayout().withWidth("150px");
            this.progressLayout = (MLabel) new MLabel("-").withUndefinedWidth();
            this.scanProgressIndicatorLayout.add(this.progressLayout, Alignment.MIDDLE_CENTER);

            final MCssLayout firstRowLayout = new MCssLayout();
            // Left column of the first row: the read-only warning, the scan status, and the
            // progress caption with its indicator.
            firstRowLayout.add(((MVerticalLayout) new MVerticalLayout().withUndefinedWidth())
                    .add(new MCssLayout().add(readOnlyWarningLayout))
                    .add(new MCssLayout().add(scanStatusLayout), Alignment.TOP_CENTER)
                    .add(((MCssLayout) new MCssLayout().withStyleName("text-center").withFullWidth())
                            .add(scanProgressLayout)
                            .add(scanProgressIndicatorLayout)
                    ));

            firstRowLayout.add(((MVerticalLayout) new MVerticalLayout().withMargin(true).withUndefinedWidth())
                    .add(nameField, descriptionField)
            );

            final MCssLayout secondRowLayout = new MCssLayout();
            secondRowLayout.add(((MVerticalLayout) new MVerticalLayout().withUndefinedWidth())
                    .add(addDiscoveredDevicesCheckbox)
                    .add(new MCssLayout().withStyleName("scan-schedule").add(shouldScheduleCheckBox).add(scheduleBox))
            );
            secondRowLayout.add(((MVerticalLayout) new MVerticalLayout().withWidth("375px"))
                    .add(subnetsArea)
                    .add(((MCssLayout) new MCssLayout().withFullWidth())
                            .add(new TextLimitIndicator(65000, subnetsArea))
                            .add(((MButton) new MButton(SUBNET_FORMAT_BTN).withStyleName("to-right", "font-small")).withStyleName("link")
                                    .withListener((Button.ClickListener & Serializable) e -> subnetsInputPopup.setPopupVisible(true)))
                            .add(subnetsInputPopup)
                    )
            );

            final MCssLayout controlsLayout = new MCssLayout().withStyleName("controls");

            add(((MCssLayout) ((MCssLayout) new MCssLayout().withStyleName("scan-settings")
                    .withFullWidth())
                    .withResponsive(true))
                    .add(firstRowLayout)
                    .add(secondRowLayout)
                    .add(controlsLayout));
            // Initial visibility only; refresh later sets the checkbox from the entity again, and
            // the checkbox listener keeps the combo box in step.
            if (Objects.isNull(getEntity().getSchedule())) {
                scheduleBox.setVisible(false);
            } else {
                shouldScheduleCheckBox.setValue(true);
            }


            controlsLayout.add(saveBtn);
            controlsLayout.add(deleteBtn);
            controlsLayout.add(dialogPopupWidget);
            controlsLayout.add(runScanBtn);
            controlsLayout.add(saveAndScanBtn);
            controlsLayout.add(stopScanBtn);

            // The grid pages scanned addresses of this preset through the service. Boolean columns
            // are turned into display text by BooleanConverter with no locale.
            final EntityProvider<ScanAddressResult> entityProvider = entityProviderFactory.getEntityProvider(getEntity());
            final BooleanConverter booleanConverter = new BooleanConverter();
            this.scannedDeviceGridWidget = new GridWidget<>(entityProvider);
            scannedDeviceGridWidget.getGrid()
                    .addColumn((ValueProvider & Serializable) bean -> ((ScanAddressResult) bean).getAddress())
                    .setId("address")
                    .setCaption("Address");
            scannedDeviceGridWidget.getGrid()
                    .addColumn((ValueProvider & Serializable) bean -> ((ScanAddressResult) bean).getReverseDns())
                    .setId("reverseDns")
                    .setCaption("Reverse-DNS");
            scannedDeviceGridWidget.getGrid()
                    .addColumn((ValueProvider & Serializable) bean -> booleanConverter.convertToPresentation(((ScanAddressResult) bean).getPingAvailable(), null))
                    .setId("pingAvailable")
                    .setCaption("Ping");
            scannedDeviceGridWidget.getGrid()
                    .addColumn((ValueProvider & Serializable) bean -> booleanConverter.convertToPresentation(((ScanAddressResult) bean).getSshAvailable(), null))
                    .setId("sshAvailable")
                    .setCaption("SSH available");
            scannedDeviceGridWidget.getGrid()
                    .addColumn((ValueProvider & Serializable) bean -> booleanConverter.convertToPresentation(((ScanAddressResult) bean).getTelnetAvailable(), null))
                    .setId("telnetAvailable")
                    .setCaption("Telnet available");
            scannedDeviceGridWidget.getGrid()
                    .addColumn((ValueProvider & Serializable) bean -> booleanConverter.convertToPresentation(((ScanAddressResult) bean).isPresent(), null))
                    .setId("present")
                    .setCaption("Present in Dravevan");
            scannedDeviceGridWidget
                    .addSearchField();
            scannedDeviceGridWidget
                    .addTitleXssSave("Scanned devices:", false, true);
            lastScanTimeLabel = new MLabel().withUndefinedWidth();
            updateLastTimeScan();
            scannedDeviceGridWidget
                    .addHeaderComponent(lastScanTimeLabel);
            // The add button is enabled only when the role is neither READ_ONLY nor NONE,
            // default-zone access is present, and at least one selected address is not already
            // present. For example, selecting three addresses that are all present leaves it
            // disabled.
            scannedDeviceGridWidget
                    .addHeaderComponent((new MButton("Add to " + ApplicationName.VALUE)).withStyleName("button-right")
                                    .withListener((Button.ClickListener & Serializable) this::addScannedDevicesToDravevan),
                            new MultiCondition()
                                    .add(() -> getRole() != Role.READ_ONLY && getRole() != Role.NONE && securityContext.isHasAccessToDefaultZone())
                                    .add(() -> {
                                        final Set<ScanAddressResult> notPresentDevices = scannedDeviceGridWidget
                                                .getSelectedEntities()
                                                .stream()
                                                .filter(device -> !device.isPresent())
                                                .collect(Collectors.toSet());
                                        return notPresentDevices.size() != 0;
                                    }));
            // Default sort is address, descending. Multi-selection lets the add button act on
            // several addresses at once.
            scannedDeviceGridWidget
                    .withSort("address", SortDirection.DESCENDING);
            scannedDeviceGridWidget
                    .withMultiSelectionModel();
            scannedDeviceGridWidget
                    .setHeightFull();

            // Expand ratio 1 gives the grid the height left over after the settings block.
            add(scannedDeviceGridWidget, 1f);
            withStyleName("scan-detailed");
            // The first sizing uses the current page; later changes arrive through the resize
            // event handler.
            updateLayoutsByCurrentPageDimens(Page.getCurrent().getBrowserWindowWidth(), Page.getCurrent().getBrowserWindowHeight());

            // All editable fields re-run the state rules on change, so the save and scan buttons
            // follow the form's modified and valid status while the user types.
            nameField.addTextChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationModified());
            descriptionField.addTextChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationModified());
            addDiscoveredDevicesCheckbox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationModified());
            scheduleBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationModified());
            shouldScheduleCheckBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationModified());
            subnetsArea.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationModified());

            // Discovered-device auto-add is editable only for ADMINISTRATOR or OPERATOR with
            // default-zone access.
            stateProcessor.add(addDiscoveredDevicesCheckbox, new ComponentStateProcessor.ConditionExecutor(
                    () -> ((getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && securityContext.isHasAccessToDefaultZone()), addDiscoveredDevicesCheckbox::setEnabled));
            // The schedule checkbox becomes read-only for any other role, without default-zone
            // access, or whenever state is not 0.
            stateProcessor.add(shouldScheduleCheckBox, new ComponentStateProcessor.ConditionExecutor(
                    () -> !(getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) || !securityContext.isHasAccessToDefaultZone() || this.state != 0, shouldScheduleCheckBox::setReadOnly));
            stateProcessor.add(scheduleBox, new ComponentStateProcessor.ConditionExecutor(
                    () -> getRole() == Role.READ_ONLY || getRole() == Role.NONE || !securityContext.isHasAccessToDefaultZone() || this.state == 1, scheduleBox::setReadOnly));
            // Save is visible only while idle. It is enabled only when the form differs from the
            // entity, passes validation, and the user is ADMINISTRATOR or OPERATOR with access.
            stateProcessor.add(saveBtn,
                    new ComponentStateProcessor.ConditionExecutor(() -> this.state == 0, saveBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                            () -> isConfigurationModified() && isConfigurationValid() &&
                                    (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && securityContext.isHasAccessToDefaultZone(), saveBtn::setEnabled));
            stateProcessor.add(deleteBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && securityContext.isHasAccessToDefaultZone() && this.state == 0, deleteBtn::setEnabled));
            // Save-and-scan and plain scan show for opposite values of isConfigurationModified.
            // While idle with a valid form, exactly one of them is visible; with an invalid form,
            // neither is.
            stateProcessor.add(saveAndScanBtn,
                    new ComponentStateProcessor.ConditionExecutor(() -> isConfigurationModified() && isConfigurationValid() && this.state == 0, saveAndScanBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                            () -> (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && securityContext.isHasAccessToDefaultZone(), saveAndScanBtn::setEnabled));
            stateProcessor.add(runScanBtn,
                    new ComponentStateProcessor.ConditionExecutor(() -> !isConfigurationModified() && isConfigurationValid() && this.state == 0, runScanBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                            () -> (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && securityContext.isHasAccessToDefaultZone(), runScanBtn::setEnabled));
            // Stop is visible only while running, and enabled on the same role and access terms as
            // the other scan buttons.
            stateProcessor.add(stopScanBtn, new ComponentStateProcessor.ConditionExecutor(() -> this.state == 1, stopScanBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                            () -> (getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && securityContext.isHasAccessToDefaultZone(), stopScanBtn::setEnabled));
            // The whole form goes read-only for READ_ONLY or NONE roles, without access, or while
            // a scan runs.
            stateProcessor.add(binder, new ComponentStateProcessor.ConditionExecutor(
                    () -> getRole() == Role.READ_ONLY || getRole() == Role.NONE || !securityContext.isHasAccessToDefaultZone() || this.state == 1, binder::setReadOnly));
            stateProcessor.add(readOnlyWarningLayout, new ComponentStateProcessor.ConditionExecutor(
                    () -> !securityContext.isHasAccessToDefaultZone(), readOnlyWarningLayout::setVisible));
        }

        /**
         * Reloads the form from the entity. Read-only flags are cleared first so the new values
         * can be written. Change processing is suppressed while values are pushed in. The state
         * rules then run once at the end and set read-only flags, visibility and enabled state
         * again from the current role, access and scan state.
         */
        @Override
        public void refresh() {
            this.disabledChangeProcessing = true;
            disableReadOnly();
            // Binding a copy keeps getEntity() as the unchanged baseline for change detection and
            // makes edits stay local until saved.
            binder.setBean(getEntity().copy());
            updateLastTimeScan();
            // The schedule controls are filled only from a ScanPresetsSchedules extension. Without
            // one, the combo box keeps its old items and the checkbox is not updated.
            for (PresetsWidget.EntityExtension<ScanPreset> entityExtension : getEntityExtensions().values()) {
                if (entityExtension instanceof ScanPresetsSchedules) {
                    final ScanPresetsSchedules scanConfigsSchedules = (ScanPresetsSchedules) entityExtension;
                    scheduleBox.setSchedules(scanConfigsSchedules.schedules, getEntity().getSchedule(), getEntity().getTrackDefaultSchedule());
                    if (Objects.isNull(getEntity().getSchedule())) {
                        shouldScheduleCheckBox.setValue(false);
                    } else {
                        shouldScheduleCheckBox.setValue(true);
                        scheduleBox.setSelectedItem(ScheduleComboBox.ScheduleWrapper.builder()
                                .tracksDefault(getEntity().getTrackDefaultSchedule())
                                .schedule(getEntity().getSchedule())
                                .build());
                    }
                }
            }
            this.disabledChangeProcessing = false;
            stateProcessor.apply();
            // Re-evaluates the add button's conditions, since role or access may have changed
            // since the last evaluation.
            scannedDeviceGridWidget.evaluateConditions();
        }

        /**
         * Applies scan state extensions to the status area and grid. With no extensions it does
         * nothing at all, not even re-applying the state rules.
         */
        @Override
        public void refreshExtensions() {
            if (!getEntityExtensions().isEmpty()) {
                this.disabledChangeProcessing = true;
                disableReadOnly();
                for (PresetsWidget.EntityExtension<ScanPreset> entityExtension : getEntityExtensions().values()) {
                    if (entityExtension instanceof ScanOperationState) {
                        final ScanOperationState scanOperationState = (ScanOperationState) entityExtension;
                        // New scanned addresses reload the grid, whatever the status.
                        if (scanOperationState.scannedDeviceCreated) {
                            scannedDeviceGridWidget.refreshRows();
                        }
                        switch (scanOperationState.scanStatus) {
                            case 0:
                                // Already idle: move to the next extension without rebuilding the
                                // status area.
                                if (this.state == 0) {
                                    continue;
                                }
                                // Going from running to idle rebuilds the status as IDLE, removes
                                // the progress bar and resets the percentage to "-".
                                this.state = 0;
                                scanStatusLayout.removeAllComponents();
                                scanStatusLayout.add(new Bold("Scan status:")).add(new Br()).add(new Bold("IDLE"));
                                if (progressBar != null) {
                                    scanProgressIndicatorLayout.removeComponent(progressBar);
                                }
                                progressLayout.setValue("-");
                                break;
                            case 1:
                                // Only the idle-to-running change rebuilds the status and
                                // indicator row; the bar is created once and reused. If no new
                                // addresses were reported, the grid is reloaded here as a scan
                                // starts.
                                if (this.state == 0) {
                                    scanStatusLayout.removeAllComponents();
                                    scanStatusLayout.add(new Bold("Scan status:")).add(new Br()).add(new Bold("RUNNING"));
                                    scanProgressIndicatorLayout.removeAllComponents();
                                    if (progressBar == null) {
                                        progressBar = new ProgressBar();
                                    }
                                    scanProgressIndicatorLayout.add(progressBar, Alignment.MIDDLE_CENTER);
                                    scanProgressIndicatorLayout.add(progressLayout, Alignment.MIDDLE_CENTER);
                                    if (!scanOperationState.scannedDeviceCreated) {
                                        scannedDeviceGridWidget.refreshRows();
                                    }
                                }
                                // Progress is a fraction shown as a whole percentage. For example,
                                // 0.375 becomes 37 after the int cast, so "37%".
                                this.state = 1;
                                progressBar.setValue(scanOperationState.progress);
                                progressLayout.setValue((int) (scanOperationState.progress * 100) + "%");
                                break;
                            default:
                                // Any status other than 0 or 1 is only logged; the displayed state
                                // stays as it was.
                                log.warn("Unhandled scan state!");
                                break;
                        }
                    }
                }

                this.disabledChangeProcessing = false;
                stateProcessor.apply();
            }
        }

        //    === EVENT HANDLERS ===

        private void addScannedDevicesToDravevan(Button.ClickEvent event) {
            // Sends only the selected addresses that are not already present. A ServiceException
            // is shown as an info notification and ends the method without touching the grid.
            final ScanAddressResultsAdditionResult additionResult;
            try {
                final Set<ScanAddressResult> notPresentDevices = scannedDeviceGridWidget
                        .getSelectedEntities()
                        .stream()
                        .filter(device -> !device.isPresent())
                        .collect(Collectors.toSet());
                additionResult = addDevicesOp.add(new ArrayList<>(notPresentDevices));
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Info", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }

            // Each count appears only when above zero. For example, 3 created and 1 duplicated
            // gives "Addition result:", " - succeed: 3" and " - duplicated: 1", with no failed
            // line.
            DivElement notificationDescription = new DivElement().withContent(TextElement.of("Addition result:")).withContent(new LineBreakElement());
            if (additionResult.getCreatedCount() > 0) {
                notificationDescription = notificationDescription
                        .withContent(TextElement.of(" - succeed: " + additionResult.getCreatedCount()))
                        .withContent(new LineBreakElement());
            }
            if (additionResult.getRejectedByLicenseServerCount() > 0) {
                notificationDescription = notificationDescription
                        .withContent(TextElement.of(" - failed: " + additionResult.getRejectedByLicenseServerCount()))
                        .withContent(new LineBreakElement());
            }
            if (additionResult.getDuplicatedCount() > 0) {
                notificationDescription = notificationDescription
                        .withContent(TextElement.of(" - duplicated: " + additionResult.getDuplicatedCount()));
            }
            UiUtils.showSanitizedNotification("Info", notificationDescription, Notification.Type.ASSISTIVE_NOTIFICATION);
            // Rows returned by the service are refreshed in place, and the selection is cleared,
            // so the add button's condition sees an empty selection.
            scannedDeviceGridWidget.updateRows(additionResult.getAddedScanAddressResults());
            scannedDeviceGridWidget.resetSelectionModel();
        }
        /**
         * Saves a finalized copy of the form only when the binder is valid, without showing
         * validation errors. The state rules re-run only after a successful save, and the result
         * tells save-and-scan whether to go on.
         */
        private boolean saveConfiguration() {
            if (binder.isValid()) {
                final ScanPreset config = binder.getBean().copy();
                finalizeConfiguration(config);
                if (save(config)) {
                    stateProcessor.apply();
                    return true;
                }
            }
            return false;
        }

        /**
         * Copies the schedule choice into the preset. The combo box's selection gives the schedule
         * (X) and whether it tracks the default schedule (Y); an unticked checkbox clears both. An
         * empty description becomes null, so it compares equal to an entity without one.
         */
        private void finalizeConfiguration(final ScanPreset config) {
            if (Boolean.TRUE.equals(shouldScheduleCheckBox.getValue())) {
                final Tuple<ScheduleEntity, Boolean> selected = scheduleBox.getSelected();
                config.setSchedule(selected.getX());
                config.setTrackDefaultSchedule(selected.getY());
            } else {
                config.setTrackDefaultSchedule(null);
                config.setSchedule(null);
            }
            if (config.getDescription() != null && config.getDescription().isEmpty()) {
                config.setDescription(null);
            }
        }

        /**
         * A missing or zero timestamp shows "never". Otherwise the epoch-seconds value is
         * formatted with the view's timezone offset.
         */
        private void updateLastTimeScan() {
            final long time = getEntity().getLastScanTimestamp() == null ? 0 : getEntity().getLastScanTimestamp();
            lastScanTimeLabel.setValue("Last run: " + ((time == 0) ? "never" : TimeUtils.epochSecondsToDateTimeString(time, timezoneOffset)));
        }

        /**
         * Makes the schedule controls and the binder writable. Called before values are set in
         * code; the later stateProcessor.apply sets read-only again where the rules require it.
         */
        private void disableReadOnly() {
            shouldScheduleCheckBox.setReadOnly(false);
            scheduleBox.setReadOnly(false);
            binder.setReadOnly(false);
        }

        /**
         * Skips re-evaluation while refresh or refreshExtensions change values in code, so the
         * rules run once on the final values and not for each field.
         */
        private void onConfigurationModified() {
            if (!disabledChangeProcessing) {
                stateProcessor.apply();
            }
        }

        private boolean isConfigurationValid() {
            return binder.isValid();
        }

        /**
         * Finalizes a copy of the form the same way saving does, so the schedule checkbox and
         * combo box count as edits. It then compares each saved property with the entity and
         * returns true at the first difference.
         */
        private boolean isConfigurationModified() {
            final ScanPreset workingCopy = binder.getBean().copy();
            finalizeConfiguration(workingCopy);

            if (!Objects.equals(workingCopy.getName(), getEntity().getName())) {
                return true;
            }
            if (!Objects.equals(workingCopy.getDescription(), getEntity().getDescription())) {
                return true;
            }
            if (!Objects.equals(workingCopy.getTrackDefaultSchedule(), getEntity().getTrackDefaultSchedule())) {
                return true;
            }
            // Treats the schedules as different when exactly one side is null, or when both are
            // set and not equal.
            if ((workingCopy.getSchedule() != null && getEntity().getSchedule() == null)
                    || (workingCopy.getSchedule() == null && getEntity().getSchedule() != null) ||
                    (workingCopy.getSchedule() != null && getEntity().getSchedule() != null && !workingCopy.getSchedule().equals(getEntity().getSchedule()))) {
                return true;
            }
            // With equal sizes, containing every subnet of the entity means both collections
            // match. For example, two subnets on each side with the same members count as
            // unmodified, whatever their order.
            if (workingCopy.getSubnets().size() != getEntity().getSubnets().size()) {
                return true;
            }
            if (!workingCopy.getSubnets().containsAll(getEntity().getSubnets())) {
                return true;
            }
            if (workingCopy.isAddDiscoveredDevices() != getEntity().isAddDiscoveredDevices()) {
                return true;
            }

            return false;
        }

        /**
         * Full size only when the window is at least 1200 wide and 850 high. For example, 1280x900
         * fills the area, while 1280x800 lets the height follow the content.
         */
        private void updateLayoutsByCurrentPageDimens(final int width, final int height) {
            if (width >= 1200 && height >= 850) {
                setSizeFull();
            } else {
                setHeightUndefined();
            }
        }

        /**
         * Removes the security listener before detaching.
         */
        @Override
        public void detach() {
            if (securityContextListenerRegistration != null) {
                securityContextListenerRegistration.remove();
            }
            super.detach();
        }

        /**
         * Each browser resize re-applies the size rule to the new window dimensions.
         */
        @Override
        public void onEvent(org.vaadin.spring.events.Event<Page.BrowserWindowResizeEvent> event) {
            updateLayoutsByCurrentPageDimens(event.getPayload().getWidth(), event.getPayload().getHeight());
        }

        @Override
        public void onEvent(AbstractDravevanEvent event) {
            if (event instanceof EntitySetChangeEvent) {
                final EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
                // Only device additions and removals refresh the grid, since they can change the
                // "Present in Dravevan" column.
                if (esce.getEntityClass().equals(DeviceEntity.class) &&
                        (esce.getOperation().equals(EntitySetOperation.ADD) || esce.getOperation().equals(EntitySetOperation.REMOVE))) {
                    scannedDeviceGridWidget.refreshRows();
                }
            }
        }
    }

    /**
     * Form for a new preset. The binder edits the widget's entity directly, and there are no scan
     * controls or results grid.
     */
    public static class NetworkScanCreation extends PresetsWidget.AbstractCreationLayout<ScanPreset> {

        private static final Logger log = LoggerFactory.getLogger(NetworkScanCreation.class);

        private static final long serialVersionUID = 9047305520998802537L;

        /**
         * Unlike the detailed layout, bound to the entity itself in build, so edits write into
         * getEntity() at once.
         */
        private final BeanValidationBinder<ScanPreset> binder = new BeanValidationBinder<>(ScanPreset.class);
        private ScheduleComboBox scheduleBox;
        private MCheckBox shouldScheduleCheckBox;
        private Registration securityContextChangeListenerRegistration;

        @NonNull
        private final SecurityContext securityContext;

        @Override
        public void build() {
            removeAllComponents();

            // Registered once. When the shared context reports that default-zone access has been
            // lost, the creation layout closes itself.
            if (securityContextChangeListenerRegistration == null) {
                securityContextChangeListenerRegistration = securityContext.register(() -> {
                    if ((getRole() != Role.ADMINISTRATOR || getRole() != Role.OPERATOR) && !securityContext.isHasAccessToDefaultZone()) {
                        this.close();
                    }
                });
            }

            final MTextField nameField = new MTextField("Name");
            nameField.setMaxLength(32);

            final MTextField descriptionField = new MTextField("Description");
            descriptionField.setMaxLength(64);

            final MCheckBox addDiscoveredDevicesCheckbox = new MCheckBox().withCaption("Automatically add discovered devices to " + ApplicationName.VALUE).withStyleName("white-space-break");

            this.scheduleBox = new ScheduleComboBox("");
            scheduleBox.setEmptySelectionAllowed(false);

            shouldScheduleCheckBox = new MCheckBox("Schedule this scan").withStyleName("white-space-break");
            shouldScheduleCheckBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> scheduleBox.setVisible((boolean) event.getValue()));

            final TextArea subnetsArea = new TextArea("Subnets");
            subnetsArea.setWidthFull();

            final NetworkScanInputOptionsPopup subnetsInputPopup = new NetworkScanInputOptionsPopup();

            binder.forField(nameField)
                    .asRequired("Scan preset name is required")
                    .withNullRepresentation("")
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).getName(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setName((String) value));
            binder.forField(descriptionField)
                    .withNullRepresentation("")
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).getDescription(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setDescription((String) value));
            binder.forField(addDiscoveredDevicesCheckbox)
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).isAddDiscoveredDevices(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setAddDiscoveredDevices((Boolean) value));
            binder.forField(subnetsArea)
                    .asRequired("Subnets are required")
                    .withConverter(new SubnetsConverter())
                    .bind((ValueProvider & Serializable) bean -> ((ScanPreset) bean).getSubnets(), (Setter & Serializable) (bean, value) -> ((ScanPreset) bean).setSubnets((Set) value));

            // Bound after all fields are configured, so the fields show the entity's current
            // values.
            binder.setBean(getEntity());
            if (Objects.isNull(getEntity().getSchedule())) {
                scheduleBox.setVisible(false);
            } else {
                shouldScheduleCheckBox.setValue(true);
            }

            add(new MVerticalLayout()
                    .withMargin(new MarginInfo(false, true))
                    .add(new H2().withValue("New Network Scan preset")));

            // Same layout as the detailed form without the status area, and with a single Save
            // button.
            add(((MCssLayout) ((MCssLayout) new MCssLayout().withStyleName("scan-settings")
                    .withFullWidth())
                    .withResponsive(true))
                    .add(new MCssLayout()
                            .add(((MVerticalLayout) new MVerticalLayout().withMargin(true).withUndefinedWidth())
                                    .add(nameField, descriptionField)
                            ))
                    .add(new MCssLayout()
                            .add(((MVerticalLayout) new MVerticalLayout().withUndefinedWidth())
                                    .add(addDiscoveredDevicesCheckbox)
                                    .add(new MCssLayout().withStyleName("scan-schedule").add(shouldScheduleCheckBox).add(scheduleBox))
                            )
                            .add(new MVerticalLayout()
                                    .add(subnetsArea)
                                    .add(((MCssLayout) new MCssLayout().withFullWidth())
                                            .add(new TextLimitIndicator(65000, subnetsArea))
                                            .add(((MButton) new MButton(SUBNET_FORMAT_BTN).withStyleName("to-right", "font-small")).withStyleName("link").withListener((Button.ClickListener & Serializable) e -> subnetsInputPopup.setPopupVisible(true)))
                                            .add(subnetsInputPopup)
                                    )))
                    .add(((MCssLayout) new MCssLayout().withStyleName("controls"))
                            .add(new MButton("Save", (Button.ClickListener & Serializable) event -> saveConfiguration()))
                            .withStyleName("text-center")));
            withStyleName("scan-detailed");
            withStyleName("creation");
        }

        /**
         * Intentionally empty: the binder is bound to the entity itself, so there is nothing to
         * reload here.
         */
        @Override
        public void refresh() {
        }

        /**
         * Only fills the schedule choices; scan state extensions do not apply to a preset that
         * does not exist yet.
         */
        @Override
        public void refreshExtensions() {
            for (PresetsWidget.EntityExtension<ScanPreset> entityExtension : getEntityExtensions().values()) {
                if (entityExtension instanceof ScanPresetsSchedules) {
                    final ScanPresetsSchedules scanConfigsSchedules = (ScanPresetsSchedules) entityExtension;
                    scheduleBox.setSchedules(scanConfigsSchedules.schedules, getEntity().getSchedule(), getEntity().getTrackDefaultSchedule());
                }
            }
        }

        /**
         * validate() both checks the form and marks the invalid fields. The widget gets a
         * finalized copy, so the schedule settings are set on what gets saved.
         */
        private void saveConfiguration() {
            if (binder.validate().isOk()) {
                final ScanPreset config = binder.getBean().copy();
                finalizeConfiguration(config);
                save(config);
            }
        }

        /**
         * Same finalization as the detailed layout: the schedule pair comes from the combo box
         * when the checkbox is ticked and is cleared otherwise, and an empty description becomes
         * null.
         */
        private void finalizeConfiguration(final ScanPreset config) {
            if (Boolean.TRUE.equals(shouldScheduleCheckBox.getValue())) {
                final Tuple<ScheduleEntity, Boolean> selected = scheduleBox.getSelected();
                config.setSchedule(selected.getX());
                config.setTrackDefaultSchedule(selected.getY());
            } else {
                config.setTrackDefaultSchedule(null);
                config.setSchedule(null);
            }
            if (config.getDescription() != null && config.getDescription().isEmpty()) {
                config.setDescription(null);
            }
        }

        /**
         * Writes the schedule choice and the description into the bound entity when the tab is
         * left, so they are kept in the draft.
         */
        @Override
        protected void onTabLeft() {
            super.onTabLeft();
            finalizeConfiguration(getEntity());
        }

        @Override
        public void detach() {
            if (securityContextChangeListenerRegistration != null) {
                securityContextChangeListenerRegistration.remove();
            }
            super.detach();
        }

        /**
         * Explicit null check, so a missing context fails at construction and not later in build.
         */
        public NetworkScanCreation(@NonNull final SecurityContext securityContext) {
            if (securityContext == null) {
                throw new NullPointerException("securityContext is marked non-null but is null");
            } else {
                this.securityContext = securityContext;
            }
        }
    }

    /**
     * Landing layout when there are no presets. It explains scheduled and on-demand scans, and its
     * add button follows the user's role and default-zone access.
     */
    public static class ScansHomeLayout extends PresetsWidget.AbstractHomeLayout<ScanPreset> {

        private static final long serialVersionUID = 3875392235034168320L;

        @NonNull
        private final SecurityContext securityContext;
        private Registration securityContextChangeListenerRegistration;

        @Override
        public String getTitle() {
            return "Welcome to the Network scan home page";
        }

        /**
         * Built new on every call, so each caller gets its own component tree.
         */
        @Override
        public MCssLayout getDesc() {
            return new MCssLayout().add(new Span("We see you current have no scan presets."), new Br())
                    .add(new Span("Let us explain how Network scan presets work."), new Br(), new Br())
                    .add(new Span("Network scanning in " + ApplicationName.VALUE + " can be performed in two ways:"), new Br())
                    .add(new Span("- scheduled network scans"), new Br())
                    .add(new Span("- on demand (manual) network scans"), new Br(), new Br())
                    .add(new Span("To get started, you need to create a Network scan preset."), new Br())
                    .add(new Span("Click the \"Add preset\" button to create one."), new Br(), new Br())
                    .add(new Span("After your create a preset, you can save it, and run a scan on this preset at any time."), new Br())
                    .add(new Span("(this would be an on-demand - manual scan)"), new Br(), new Br())
                    .add(new Span("You can also schedule your network scans."), new Br())
                    .add(new Span("Each scan preset can be scheduled, and if so, will automatically run at the scheduled time.")
                    );
        }

        @Override
        public String getPresetsCaption() {
            return "Here are your scan presets:";
        }

        @Override
        protected String getAddPresetButtonCaption() {
            return "Add preset";
        }

        /**
         * Registers with the security context once, then sets the add button state immediately,
         * since no change event arrives for the starting value.
         */
        @Override
        public void build() {
            super.build();

            if (securityContextChangeListenerRegistration == null) {
                securityContextChangeListenerRegistration = securityContext.register(this::resolveAddButtonState);
            }
            resolveAddButtonState();
        }

        @Override
        public void refresh() {
            super.refresh();
            resolveAddButtonState();
        }

        /**
         * The add button is enabled only for ADMINISTRATOR or OPERATOR with default-zone access.
         */
        private void resolveAddButtonState() {
            enableAddButton((getRole() == Role.ADMINISTRATOR || getRole() == Role.OPERATOR) && securityContext.isHasAccessToDefaultZone());
        }

        /**
         * Removes the security listener before detaching.
         */
        @Override
        public void detach() {
            if (securityContextChangeListenerRegistration != null) {
                securityContextChangeListenerRegistration.remove();
            }
            super.detach();
        }

        public ScansHomeLayout(@NonNull final SecurityContext securityContext) {
            if (securityContext == null) {
                throw new NullPointerException("securityContext is marked non-null but is null");
            } else {
                this.securityContext = securityContext;
            }
        }

    }

    /**
     * Per-preset scan status extension created from service states and scan events. The status is
     * 0 or 1, the progress is a fraction, and the flag reports whether new scanned addresses
     * exist.
     */
    private static class ScanOperationState implements PresetsWidget.EntityExtension<ScanPreset> {

        private final long scanId;
        private final int scanStatus;
        private final float progress;
        private final boolean scannedDeviceCreated;

        /**
         * Matches only the preset whose id equals scanId; a null preset never matches.
         */
        @Override
        public boolean accept(ScanPreset entity) {
            return entity != null && entity.getId().equals(this.scanId);
        }

        @Override
        public boolean isCommon() {
            return false;
        }

        public ScanOperationState(final long scanId, final int scanStatus, final float progress, final boolean scannedDeviceCreated) {
            this.scanId = scanId;
            this.scanStatus = scanStatus;
            this.progress = progress;
            this.scannedDeviceCreated = scannedDeviceCreated;
        }

    }

    /**
     * A single extension that accepts every preset and carries the full schedule list for the
     * schedule combo boxes.
     */
    private static class ScanPresetsSchedules implements PresetsWidget.EntityExtension<ScanPreset> {

        private final java.util.Set<ScheduleEntity> schedules;

        @Override
        public boolean accept(ScanPreset entity) {
            return true;
        }

        @Override
        public boolean isCommon() {
            return true;
        }

        public ScanPresetsSchedules(final Set<ScheduleEntity> schedules) {
            this.schedules = schedules;
        }

    }

    /**
     * Gives each detailed layout a provider bound to its own preset while sharing one service.
     */
    private static class ScannedDevicesEntityProviderFactory {

        private final VaadinNetworkScanService service;

        ScannedDevicesEntityProvider getEntityProvider(ScanPreset config) {
            return new ScannedDevicesEntityProvider(service, config);
        }

        public ScannedDevicesEntityProviderFactory(final VaadinNetworkScanService service) {
            this.service = service;
        }

    }

    /**
     * Grid data source that pages and counts one preset's scanned addresses through the service,
     * passing the search text unchanged.
     */
    private static class ScannedDevicesEntityProvider implements EntityProvider<ScanAddressResult> {

        private final VaadinNetworkScanService service;
        private final ScanPreset preset;

        @Override
        public List<ScanAddressResult> getEntities(String searchText, Pageable pageable) {
            return service.pageScanAddressResults(preset, searchText, pageable);
        }

        @Override
        public int size(String searchText) {
            return service.countScanAddressResults(preset, searchText);
        }

        public ScannedDevicesEntityProvider(final VaadinNetworkScanService service, final ScanPreset preset) {
            this.service = service;
            this.preset = preset;
        }

    }

    /**
     * Help popup describing subnet, range and single-address input, and minus-prefixed exclusions,
     * for the subnets text area.
     */
    private static class NetworkScanInputOptionsPopup extends PopupView {

        private static final long serialVersionUID = -6100783348918990665L;

        public NetworkScanInputOptionsPopup() {
            super("", new MVerticalLayout());
            // Stays open when the mouse leaves, so the help can be read while typing.
            setHideOnMouseOut(false);
            getMainLayout().addStyleName("confirm-dialog");
            getMainLayout().add(new H2("Network scan input options"))
                    .add(new MCssLayout().add(new Paragraph("Network scan supports 3 input formats, and the ability for address exclusion from the scan."))
                            .add(new Span("Supported input formats:"), new Br())
                            .add(new Span("- subnet: 10.0.0.0/24"), new Br())
                            .add(new Span("- range: 10.1.0.10-10.1.0.20"), new Br())
                            .add(new Span("- address: 192.168.1.1"), new Br())
                            .add(new Paragraph("Any input preceded by a \"-\" (minus sign) will be treated as an exclusion. (meaning these addresses will not be scanned)"))
                            .add(new Span("Example input:"), new Br())
                            .add(new Span("10.0.0.0/22"), new Br())
                            .add(new Span("192.168.1.10-192.168.1.20"), new Br())
                            .add(new Span("-10.0.0.1"), new Br())
                            .add(new Span("-10.0.1.0/24"), new Br())
                            .add(new Paragraph("The above input would scan all IPs in the 192.168.1.10-192.168.1.20 range " +
                                    "and everything in 10.0.0.0/22 other than 10.0.0.1 and 10.0.1.0/24. " +
                                    "(since the 10.0.0.1 address and the 10.0.1.0/24 subnet are excluded using the \"-\" sign)"))
                    );
        }

        /**
         * Returns the vertical layout passed to the constructor, reached through the popup's
         * content.
         */
        private MVerticalLayout getMainLayout() {
            return (MVerticalLayout) getContent().getPopupComponent();
        }

    }

    /**
     * Adds the given scanned addresses as devices. Failures come as ServiceException; otherwise
     * the result holds the counts and the updated rows.
     */
    @FunctionalInterface
    private interface AddDevicesOp {

        ScanAddressResultsAdditionResult add(List<ScanAddressResult> devices) throws ServiceException;

    }

    /**
     * Asks for the preset's scan to stop; the stop button ignores the boolean result.
     */
    @FunctionalInterface
    private interface StopScanOp {

        boolean stop(ScanPreset scanPreset);

    }

    /**
     * Starts a scan and returns a future, so callers can react to failures that happen
     * asynchronously.
     */
    @FunctionalInterface
    private interface RunScanOp {

        ListenableFuture<Void> run(ScanPreset scanPreset);

    }

}
