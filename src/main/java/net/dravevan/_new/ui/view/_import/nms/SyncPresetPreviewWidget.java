/*
 * Shows a read-only preview card for one NMS sync preset and keeps it current as events arrive.
 * `fetch` loads the preset and its preview, and `refresh` writes them, plus freshly fetched domain
 * security info, into the labels that `build` creates. So `build` must run before `refresh`, and
 * `refresh` needs a successful `fetch` first. `onEvent` picks the events that concern this preset
 * and then either patches the status in place or calls `fetch` followed by `refresh`. Confirmed
 * removal deletes the preset through the sync endpoint and then removes the card.
 */
package net.dravevan._new.ui.view._import.nms;

import com.vaadin.ui.Notification;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.common.exception.ValidationException;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.job.sync.preset.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.event.AbstractZoneEvent;
import net.dravevan.service.zone.event.ZoneRemoveEvent;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.widget.presets.AbstractPreviewLayout;
import net.dravevan.ui.widget.presets.InitialPreview;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetPreviewDto;
import software.pritanor.dravevan.nms.spi.event.AbstractImportEvent;
import software.pritanor.dravevan.nms.spi.event.AbstractImportFinishedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportQueuedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;
import software.pritanor.dravevan.nms.spi.event.SyncPresetDeletedEvent;
import software.pritanor.dravevan.nms.spi.event.SyncPresetUpdatedEvent;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetCommand;

/**
 * Listens to every `AbstractDravevanEvent`, so `onEvent` itself must filter out events that do not
 * concern this preset.
 */
final class SyncPresetPreviewWidget extends AbstractPreviewLayout implements EventListener<AbstractDravevanEvent> {

    private static final Logger log = LoggerFactory.getLogger(SyncPresetPreviewWidget.class);
    private static final long serialVersionUID = -4272770792895298051L;
    private H3 importerTypeLabel;
    private Span nmsServerLabel;
    private MCssLayout nmsServerLabelLayout;
    private MLabel syncRulesLabel;
    private MLabel scheduleLabel;
    private MLabel syncStatusLabel;
    private MLabel lastSyncTimeLabel;

    private final DravevanApi dravevanApi;
    /**
     * Captured once from the current UI when the widget is built; each endpoint call passes a copy
     * of this user.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

    /**
     * Holds a preview supplied by the caller, which is used for the first fetch only; `fetch` then
     * clears this field.
     */
    private transient InitialPreview<SyncPresetPreviewDto> initialPreview;
    private transient SyncPresetPreviewDto syncPresetPreview;
    private transient SyncPresetDto syncPresetDto;

    /**
     * Each `refresh` passes the previous value into `SecurityInfoMetadata.from` and replaces it
     * with the result, so it stays null until the first refresh.
     */
    private SecurityInfoMetadata securityInfoMetadata;

    SyncPresetPreviewWidget(
            @NonNull InitialPreview<SyncPresetPreviewDto> initialPreview,
            @NonNull Role role,
            @NonNull DravevanApi dravevanApi
    ) {
        // The preset id comes from the initial preview, and every later lookup and event match
        // uses it.
        super(role, initialPreview.getPresetId());
        this.dravevanApi = dravevanApi;
        this.initialPreview = initialPreview;
    }

    /**
     * Returns false after calling `remove()` when either the preset or its preview is no longer
     * found; callers call `refresh` only when this returns true.
     */
    @Override
    public boolean fetch() {
        try {
            // The full preset is reloaded on every call, even when a preview was supplied, because
            // `refresh` and the zone event checks read its sync rules.
            syncPresetDto = dravevanApi.getSyncEndpoint().getSyncPreset(
                    SyncPresetGetCommand.builder()
                            .syncPresetId(getPresetId())
                            .build(),
                    dravevanUser.copy()
            );

        } catch (NotFoundException e) {
            remove();
            return false;
        }

        // The supplied preview saves one endpoint call on the first load. Clearing
        // `initialPreview` makes every later fetch, such as one triggered after an import
        // finishes, ask the endpoint for current status.
        if (initialPreview != null && initialPreview.hasPreview()) {
            this.syncPresetPreview = initialPreview.getPreview();
            initialPreview = null;
        } else {
            try {
                syncPresetPreview = dravevanApi.getSyncEndpoint().getSyncPresetPreview(
                        SyncPresetPreviewGetCommand.builder()
                            .syncPresetId(getPresetId())
                            .build(),
                        dravevanUser.copy()
                );
            } catch (NotFoundException e) {
                this.remove();
                return false;
            }
        }

        return true;
    }

    /**
     * Looks up security info for the user's account rather than for this preset, and the result is
     * fed into `SecurityInfoMetadata` on each refresh.
     */
    private DomainSecurityInfoDto fetchDomainSecurityInfo() {
        return dravevanApi.getSyncEndpoint().getDomainSecurityInfo(
                DomainSecurityInfoGetCommand.builder()
                        .accountId(dravevanUser.getAccount().getId())
                        .build(),
                dravevanUser.copy()
        );
    }

    /**
     * Reads `syncPresetDto` and `syncPresetPreview` without null checks, so it depends on an
     * earlier `fetch` that returned true.
     */
    @Override
    public void refresh() {
        securityInfoMetadata = SecurityInfoMetadata.from(
                syncPresetDto,
                fetchDomainSecurityInfo(),
                securityInfoMetadata
        );

        // The context menu choices depend on whether the user can reach the zones of all this
        // preset's sync rules.
        updateContextMenu(securityInfoMetadata.hasAccessToAllSyncRulesZones());

        importerTypeLabel.withValue(syncPresetPreview.getImporterType().toString());

        if (Objects.nonNull(syncPresetPreview.getServer())) {
            // The layout is cleared and the span is added back on both branches, so exactly one
            // server span is shown whichever branch ran before.
            nmsServerLabelLayout.removeAllComponents();
            nmsServerLabelLayout.removeStyleName("sync-preset-no-url-padding");

            nmsServerLabelLayout.add(nmsServerLabel);

            nmsServerLabel.withValue(syncPresetPreview.getServer());

            // A tooltip is set only for long names: a 30-character server gets the full text as
            // its description, while a 20-character one gets an empty description. Clearing it
            // drops a tooltip left over from an earlier, longer value.
            if (syncPresetPreview.getServer().length() > 25) {
                nmsServerLabel.setDescription(syncPresetPreview.getServer());
            } else {
                nmsServerLabel.setDescription("");
            }

        } else {
            nmsServerLabelLayout.removeAllComponents();
            nmsServerLabel.withValue("");
            nmsServerLabel.setDescription("");

            nmsServerLabelLayout.add(nmsServerLabel);
            // The no-URL style is added here and removed on the other branch, so the style always
            // matches whether a server is present.
            nmsServerLabelLayout.withStyleName("sync-preset-no-url-padding");
        }

        syncRulesLabel.setValue("Sync rules: " + syncPresetPreview.getSyncRulesCount());
        // A null schedule name shows as "none", and a null last sync time shows as "never".
        scheduleLabel.setValue("Schedule: " + (syncPresetPreview.getScheduleName() == null ? "none" : syncPresetPreview.getScheduleName()));
        syncStatusLabel.setValue("Sync status: " + syncPresetPreview.getSyncStatus());
        // The last sync time is in epoch seconds and is formatted using the UI's timezone offset.
        lastSyncTimeLabel.setValue("Last sync: " + (syncPresetPreview.getLastSyncTime() == null ? "never" : TimeUtils.epochSecondsToDateTimeString(syncPresetPreview.getLastSyncTime(), AbstractUI.getTimezoneOffset())));

        // For this importer type the tab name shows a fixed address; every other type shows the
        // preview's server value.
        if (syncPresetPreview.getImporterType() == ImporterType.PANOPTA) {
            updateTabName(syncPresetPreview.getImporterType() + " (" + "https://aggregator2.panopta.com/v2/ncm_device_inventory" + ")");
        } else {
            updateTabName(syncPresetPreview.getImporterType() + " (" + syncPresetPreview.getServer() + ")");
        }
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        // Import events count only when their preset id matches this one. Queued and started
        // events set the status locally without a fetch, while finished events refetch because
        // counts and last sync time may have changed.
        if (event instanceof AbstractImportEvent) {
            if (java.util.Objects.equals(this.getPresetId(), ((AbstractImportEvent) event).getPresetId())) {
                if (event instanceof ImportQueuedEvent)  {
                    syncPresetPreview.setSyncStatus(SyncStatus.QUEUED.toString());
                    refresh();
                } else if (event instanceof ImportStartedEvent) {
                    syncPresetPreview.setSyncStatus(SyncStatus.RUNNING.toString());
                    refresh();
                } else if (event instanceof AbstractImportFinishedEvent) {
                    if (this.fetch()) {
                        refresh();
                    }
                }
            }
            // -----------------------------------------------------------------------------------------------------------------
            // DELETE
            // -----------------------------------------------------------------------------------------------------------------
        } else if (event instanceof SyncPresetDeletedEvent) {
            // A deletion of this preset removes the card directly, without fetching first.
            SyncPresetDeletedEvent deletedEvent = ((SyncPresetDeletedEvent) event);
            if (deletedEvent.getSyncPresetId().equals(this.getPresetId())) {
                this.remove();
            }
            // -----------------------------------------------------------------------------------------------------------------
            // SyncPresetUpdatedEvent
            // -----------------------------------------------------------------------------------------------------------------
        } else if (event instanceof SyncPresetUpdatedEvent) {
            // An update to this preset refetches and redraws only when the preset still exists.
            SyncPresetUpdatedEvent updatedEvent = (SyncPresetUpdatedEvent) event;
            if (updatedEvent.getSyncPresetId().equals(this.getPresetId())) {
                if (this.fetch()) {
                    refresh();
                }
            }
            // -----------------------------------------------------------------------------------------------------------------
            // ZoneRemoveEvent
            // -----------------------------------------------------------------------------------------------------------------
        } else if (event instanceof ZoneRemoveEvent) {
            // The fetch runs before the check, so a preset that has vanished is removed even when
            // none of its rules targeted the removed zone; the redraw happens only when some rule
            // targets that zone.
            AbstractZoneEvent abstractZoneEvent = (AbstractZoneEvent) event;

            if (this.fetch()) {
                if (syncPresetDto.getSyncRules().stream()
                        .anyMatch(syncRuleDto -> syncRuleDto.getToZoneId().equals(abstractZoneEvent.getEntity().getId()))
                ) {
                    refresh();
                }
            }
            // -----------------------------------------------------------------------------------------------------------------
            // ZoneTagsChangedEvent
            // -----------------------------------------------------------------------------------------------------------------
        } else if (event instanceof ZoneTagsChangedEvent) {
            // The check uses `Objects.equals`, so a rule whose target zone id is null gives no
            // match here instead of an exception.
            ZoneTagsChangedEvent zoneTagsChangedEvent = (ZoneTagsChangedEvent) event;

            if (this.fetch()) {
                if (syncPresetDto.getSyncRules().stream()
                        .anyMatch(syncRuleDto -> Objects.equals(syncRuleDto.getToZoneId(), zoneTagsChangedEvent.getZoneId()))
                ) {
                    refresh();
                }
            }
            // -----------------------------------------------------------------------------------------------------------------
            // AccountTagsChangedEvent
            // -----------------------------------------------------------------------------------------------------------------
        } else if (event instanceof AccountTagsChangedEvent) {
            // Account tag changes matter only when they include the current user's account.
            AccountTagsChangedEvent accountTagsChangedEvent = (AccountTagsChangedEvent) event;
            if (accountTagsChangedEvent.isIn(dravevanUser.getAccount().getId())) {
                if (this.fetch()) {
                    refresh();
                }
            }
            // -----------------------------------------------------------------------------------------------------------------
            // TagRemovedEvent
            // -----------------------------------------------------------------------------------------------------------------
        } else if (event instanceof TagRemovedEvent) {
            // Any removed tag triggers a refetch and redraw, with no check of which tag was
            // removed.
            if (this.fetch()) {
                refresh();
            }
        }
    }

    /**
     * Creates every label that `refresh` fills. The server span is assigned while it is added, so
     * `refresh` can later clear the layout and add the same span back.
     */
    @Override
    public void build() {
        this
                .withFullWidth()
                .withStyleName("sync-preset-preview");


        nmsServerLabelLayout = new MCssLayout()
                .withFullWidth()
                .add(nmsServerLabel = new Span());

        add(new MVerticalLayout()
                .withMargin(false)
                .add(new MCssLayout()
                        .withFullWidth()
                        .add(importerTypeLabel = new H3()
                                .withStyleName("full-width")
                        )
                        .add(nmsServerLabelLayout)
                )
                .add(new MCssLayout()
                        .withFullWidth()
                        .add(syncRulesLabel = new MLabel()
                                .withFullWidth()
                                .withStyleName("bold")
                        )
                        .add(scheduleLabel = new MLabel()
                                .withFullWidth()
                        )
                )
                .add(new MCssLayout()
                        .withFullWidth()
                        .add(syncStatusLabel = new MLabel()
                                .withFullWidth()
                        )
                        .add(lastSyncTimeLabel = new MLabel()
                                .withFullWidth()
                        )
                )
        );
    }

    /**
     * Supplies the callback that the confirmation dialog calls when the user confirms removal.
     */
    @Override
    protected ConfirmDialogPopupV3.ConfirmationListener setPresetRemovalHandler()
    {
        return this::onSyncPresetRemovalConfirmed;
    }

    /**
     * Removes the card and shows a notice only after the delete succeeds. On a validation failure
     * or a running sync, only a warning is shown and the card stays.
     */
    private void onSyncPresetRemovalConfirmed()
    {
        try {

            dravevanApi.getSyncEndpoint()
                     .deleteSyncPreset(
                      SyncPresetDeleteCommand.builder().syncPresetId(getPresetId()).build(),
                             DravevanUI.getCurrent().getDravevanUser().copy()
                     );

            this.remove();

            UiUtils.showSanitizedNotification("Info", "NMS sync preset removed", Notification.Type.ASSISTIVE_NOTIFICATION);
        } catch (ValidationException e) {
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
        } catch (OperationRunningException e) {
            UiUtils.showSanitizedNotification("Warning", "Sync operation is running", Notification.Type.WARNING_MESSAGE);
        }
    }
}
