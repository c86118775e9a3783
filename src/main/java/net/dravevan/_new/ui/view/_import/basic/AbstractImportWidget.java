/*
 * Base for import widgets: it enables or disables the form based on the user's role, whether a
 * sync or import is running for this widget's importer type, and which zones the user can access.
 * The constructor builds the widget, fetches the status once, resolves access, selects a zone and
 * updates the status layout. Import events for this importer type switch the status layout and
 * access directly from the event type. Zone, tag and account tag events refresh the zone combo box
 * and resolve access again with a fresh status query. Subclasses supply the form pieces through
 * the abstract getters and apply enable, disable and clear.
 */
package net.dravevan._new.ui.view._import.basic;

import com.vaadin.data.Binder;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.SyncStatusLayout;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.job.sync.preset.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.service.zone.event.AbstractZoneEvent;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.zone.ZoneComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.event.AbstractImportEvent;
import software.pritanor.dravevan.nms.spi.event.AbstractImportFinishedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportQueuedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncStatusGetCommand;

/**
 * This class represents a base for common form fields for all import widgets and handles zone combo filtering based on user accessible zones.
 * <br><br>
 * Accessible zones are resolved on initialization and again whenever zone, tag or import related events are received.
 */
abstract class AbstractImportWidget extends AbstractWidget implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 9191113802667106349L;

    private static final Logger log = LoggerFactory.getLogger(AbstractImportWidget.class);

    /**
     * Warning inserted at index 0 when the user can access no zone, and removed again once any
     * zone becomes accessible.
     */
    private final MCssLayout noAccessToZonesLayout =
            (MCssLayout) new MCssLayout()
                    .add(new Span("You can't use this feature because your account doesn't have access to any zone."))
                    .withUndefinedWidth()
                    .withStyleName("message-warning");

    private final DravevanApi dravevanApi;
    /**
     * Taken from the current UI when the widget is built. A copy is passed to each backend call.
     */
    private final DravevanUser dravevanUser;

    protected AbstractImportWidget(@NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(role);
        this.dravevanApi = dravevanApi;
        this.dravevanUser = DravevanUI.getCurrent().getDravevanUser();

        this.build();

        // The status is fetched once and used for both access and the status layout, so the two
        // agree at start.
        SyncStatus syncStatus = getSyncOrImportStatus();

        resolveWidgetAccess(syncStatus != SyncStatus.IDLE);

        doZoneSelection();

        getSyncStatusLayout().update(syncStatus);
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof AbstractImportEvent) {
            ImporterType importerType = ((AbstractImportEvent) event).getImporterType();

            // Events for other importer types are ignored, so several import widgets can listen
            // side by side.
            if (importerType != this.getImporterType()) {
                return;
            }

            // Queued and started events disable the form without a backend query. A finished event
            // passes false, and role and zone checks can still keep the form disabled.
            if (event instanceof ImportQueuedEvent) {
                getSyncStatusLayout().update(SyncStatus.QUEUED);
                resolveWidgetAccess(true);
            } else if (event instanceof ImportStartedEvent) {
                getSyncStatusLayout().update(SyncStatus.RUNNING);
                resolveWidgetAccess(true);
            } else if (event instanceof AbstractImportFinishedEvent) {
                getSyncStatusLayout().update(SyncStatus.IDLE);
                resolveWidgetAccess(false);
            }
        } else if (event instanceof TagRemovedEvent || event instanceof AbstractZoneEvent || event instanceof ZoneTagsChangedEvent) {
            log.debug("[onEvent] Handling = '{}'", event);

            // The combo box is refreshed before access is resolved, so the zone checks read the
            // updated item list.
            getToZoneComboBox().refresh();

            resolveWidgetAccess();
        } // Handle user tag change
        else if (event instanceof AccountTagsChangedEvent) {
            AccountTagsChangedEvent e = (AccountTagsChangedEvent) event;

            // Only tag changes that include the logged-in user's account affect this widget.
            if (e.isIn(this.dravevanUser.getAccount().getId())) {
                log.debug("[onEvent] Handling = '{}'", event);

                getToZoneComboBox().refresh();

                resolveWidgetAccess();
            }
        }
    }

    protected abstract void enableWidget(boolean enabled);

    protected abstract void clear();

    protected abstract ImporterType getImporterType();

    protected abstract SyncStatusLayout getSyncStatusLayout();

    protected abstract ZoneComboBox getToZoneComboBox();

    protected abstract Binder.Binding<?, ZoneEntity> getZoneBinding();

    /**
     * Queries the backend for the current status, unlike the overload below, which trusts its
     * argument.
     */
    protected void resolveWidgetAccess() {
        resolveWidgetAccess(getSyncOrImportStatus() != SyncStatus.IDLE);
    }

    /**
     * The form is enabled only when the role is not READ_ONLY, nothing is running and at least one
     * zone is accessible. For example, an editing role with no job and two zones gives enabled.
     * The same role with zero zones gives disabled and shows the warning.
     */
    protected void resolveWidgetAccess(boolean syncOrImportRunning) {
        log.debug("[resolveWidgetAccess] Resolving access, sync or import running = '{}'", syncOrImportRunning);

        boolean enable = this.getRole() != Role.READ_ONLY;

        log.debug("[resolveWidgetAccess] User role = '{}'", this.getRole());

        List<ZoneEntity> accessibleZones = this.dravevanApi.getZoneService()
                .getZones(ZoneFilter.defaultFilter(), this.dravevanUser.copy());

        log.debug("[resolveWidgetAccess] Accessible zones = '{}'",
                accessibleZones
                        .stream()
                        .map(ZoneEntity::getName)
                        .collect(Collectors.joining(", ")));

        // Zone handling runs before enableWidget, so clearing and changes to the required flag
        // happen before the form is enabled or disabled.
        handleAccessToAnyZone(accessibleZones);

        boolean hasAccessToAnyZone = !accessibleZones.isEmpty();

        enable = enable && !syncOrImportRunning && hasAccessToAnyZone;

        log.debug("[resolveWidgetAccess] user has access = '{}'", enable);

        enableWidget(enable);
    }

    /**
     * With zones: any warning is removed and a zone reselected, and a selected zone no longer in
     * the list is cleared. With no zones: the warning is shown, the form cleared, the zone made
     * optional and the selection emptied. This happens only on the first pass, because the warning
     * is then already present.
     */
    protected void handleAccessToAnyZone(@NonNull List<ZoneEntity> accessibleZones) {

        if (!accessibleZones.isEmpty()) {

            if (getComponentIndex(noAccessToZonesLayout) != -1) {
                this.removeComponent(noAccessToZonesLayout);
                doZoneSelection();
            }

            if (getToZoneComboBox().getValue() != null) {

                if (accessibleZones.stream().noneMatch(zone -> Objects.equals(zone, getToZoneComboBox().getValue()))) {
                    getToZoneComboBox().setValue(null);
                }

                // Still reached after the value was cleared just above, because the outer check
                // ran before the clearing.
                getZoneBinding().setAsRequiredEnabled(true);
            }

        } else if (getComponentIndex(noAccessToZonesLayout) == -1) {
            this.addComponent(noAccessToZonesLayout, 0);

            clear();

            getZoneBinding().setAsRequiredEnabled(false);

            getToZoneComboBox().setSelectedItem(null);
        }
    }

    /**
     * Prefers the combo box's default zone and falls back to the first item when there is no
     * default.
     */
    private void doZoneSelection() {
        getToZoneComboBox().selectDefault();

        if (getToZoneComboBox().getValue() == null) {
            getToZoneComboBox().selectFirst();
        }
    }

    /**
     * The status is requested for this widget's importer type only.
     */
    private SyncStatus getSyncOrImportStatus() {
        return this.getDravevanApi().getSyncEndpoint()
                .getSyncOrImportStatus(SyncStatusGetCommand.builder()
                        .importerType(this.getImporterType())
                        .build(), this.dravevanUser.copy());
    }

    protected DravevanApi getDravevanApi() {
        return this.dravevanApi;
    }

    protected DravevanUser getDravevanUser() {
        return this.dravevanUser;
    }
}
