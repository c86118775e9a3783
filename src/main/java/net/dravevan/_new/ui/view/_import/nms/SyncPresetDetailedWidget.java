/*
 * Shows one sync preset in a detail tab where it can be edited, saved, discarded, run or deleted,
 * and keeps the view current by reacting to application events. build() must run first, because it
 * creates the widget container and the ComponentStateProcessor. fetch() then loads the preset DTO,
 * and refresh() turns it into a bean for the inner SyncPresetWidget. The processor enables or
 * disables each button, and sets read-only mode, from four inputs: sync status, edit state,
 * validity and security metadata. onEvent picks one of three reactions per event: change the
 * status locally, re-fetch the preset fully, or refresh only the security info.
 */
package net.dravevan._new.ui.view._import.nms;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.SyncStatusLayout;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasServerAddress;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasServerUrl;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.common.exception.ValidationException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.job.sync.preset.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.event.AbstractZoneEvent;
import net.dravevan.service.zone.event.ZoneCreatedEvent;
import net.dravevan.service.zone.event.ZoneRemoveEvent;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.service.zone.event.ZoneUpdateEvent;
import net.dravevan.ui.widget.presets.AbstractDetailedLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetDto;
import software.pritanor.dravevan.nms.spi.event.AbstractImportEvent;
import software.pritanor.dravevan.nms.spi.event.AbstractImportFinishedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportQueuedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;
import software.pritanor.dravevan.nms.spi.event.SyncPresetUpdatedEvent;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.NmsImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetCommand;

final class SyncPresetDetailedWidget extends AbstractDetailedLayout implements EventListener<AbstractDravevanEvent> {

    private static final Logger log = LoggerFactory.getLogger(SyncPresetDetailedWidget.class);

    private static final long serialVersionUID = 2643595305928207932L;

    /**
     * Taken from the current UI when the widget is constructed, so construction must happen while
     * a UI is current. Each endpoint call passes a copy() of it rather than this instance.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    private final Role role;
    private final DravevanApi dravevanApi;
    /**
     * The transient fields are left out when the component is serialized.
     */
    private final transient DocumentationProperties documentationProperties;
    private final transient EventListenersRegister eventListenersRegister;
    private final SyncStatusLayout syncStatusLayout;
    private transient ComponentStateProcessor componentStateProcessor;
    private MCssLayout syncPresetWidgetContainer;
    private SyncPresetWidget syncPresetWidget;
    private Component controlsLayout;
    private transient SyncPresetDto syncPresetDto;
    /**
     * Kept between refreshes because SecurityInfoMetadata.from receives the previous value along
     * with the new DTO and security info.
     */
    private SecurityInfoMetadata securityInfoMetadata;

    SyncPresetDetailedWidget(@NonNull Long presetId,
                             @NonNull Role role,
                             @NonNull DravevanApi dravevanApi,
                             @NonNull DocumentationProperties documentationProperties,
                             @NonNull EventListenersRegister eventListenersRegister) {
        super(presetId);
        this.role = role;
        this.dravevanApi = dravevanApi;
        this.documentationProperties = documentationProperties;
        this.eventListenersRegister = eventListenersRegister;
        // The template's %s is filled in by update() with the current SyncStatus.
        this.syncStatusLayout = new SyncStatusLayout(this, SyncStatusLayout.Configuration.builder()
                .statusTextTemplate("Sync is currently %s.")
                .alignmentInParent(Alignment.MIDDLE_CENTER)
                .build());
    }

    @Override
    public boolean fetch() {
        // Returns whether the preset still exists, and callers refresh only on true. A missing
        // preset shows a warning and removes this layout, so nothing is left on screen for a
        // deleted preset.
        try {

            this.syncPresetDto = this.dravevanApi.getSyncEndpoint().getSyncPreset(SyncPresetGetCommand.builder()
                    .syncPresetId(getPresetId())
                    .build(), this.dravevanUser.copy());
            return true;
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", "NMS sync preset not found", Notification.Type.WARNING_MESSAGE);
            remove();
            return false;
        }
    }

    /**
     * Security info is fetched per account, not per preset, so zone and tag events that do not
     * touch this preset can still change it.
     */
    private DomainSecurityInfoDto fetchDomainSecurityInfo() {
        return this.dravevanApi.getSyncEndpoint().getDomainSecurityInfo(DomainSecurityInfoGetCommand.builder()
                .accountId(dravevanUser.getAccount().getId())
                .build(), this.dravevanUser.copy());
    }

    @Override
    public void refresh() {
        // Needs fetch() to have succeeded and build() to have run, since it uses syncPresetDto,
        // componentStateProcessor and syncPresetWidgetContainer.
        log.debug("[refresh] '{}'", this.syncPresetDto);


        SyncPresetBean syncPresetBean = Conversions.convertToBean(this.syncPresetDto, this.dravevanApi);
        // The inner widget is created and added to the container only once. Later refreshes swap
        // its model in place, so the container never holds two widgets.
        if (this.syncPresetWidget == null) {
            this.syncPresetWidget = new SyncPresetWidget(this.role, this.dravevanApi, syncPresetBean, this.documentationProperties, SyncPresetWidget.Configuration.builder()
                    .helpStepsVisible(false)
                    .build());
            this.syncPresetWidget.withMargin(false);
            this.syncPresetWidget.withStyleName("detailed");
            // Each edit in the form re-evaluates every button condition, so Save and Discard
            // respond at once to changes.
            this.syncPresetWidget.setModificationListener(this.componentStateProcessor::apply);

            this.syncPresetWidgetContainer.add(this.syncPresetWidget);
        } else {
            this.syncPresetWidget.setModel(syncPresetBean);
        }

        // The security metadata is reloaded on every full refresh, before apply(), because each
        // button condition reads canManageSyncRules().
        this.securityInfoMetadata = SecurityInfoMetadata.from(this.syncPresetDto, this.fetchDomainSecurityInfo(), this.securityInfoMetadata);
        this.syncPresetWidget.setSecurityInfoMetadata(this.securityInfoMetadata);


        this.componentStateProcessor.apply();
        this.syncStatusLayout.update(this.syncPresetDto.getSyncStatus());
        this.updateTabName(syncPresetBean);
    }

    /**
     * A lighter refresh that reloads only the security info and re-applies button states. It
     * leaves the preset DTO and form model untouched, and it requires refresh() to have created
     * syncPresetWidget already.
     */
    private void refreshSecurity() {
        this.securityInfoMetadata = SecurityInfoMetadata.from(this.syncPresetDto, this.fetchDomainSecurityInfo(), this.securityInfoMetadata);
        log.debug("[refreshSecurity] '{}'", this.securityInfoMetadata);
        this.syncPresetWidget.setSecurityInfoMetadata(this.securityInfoMetadata);
        this.componentStateProcessor.apply();
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        // Import events update the status locally and do not re-fetch. For example,
        // ImportStartedEvent sets RUNNING, and the refresh that follows makes the widget read-only
        // and disables every button. Import events for other preset ids, or of other subtypes, are
        // ignored.
        if (event instanceof AbstractImportEvent) {

            if (Objects.equals(this.getPresetId(), ((AbstractImportEvent) event).getPresetId())) {
                if (event instanceof ImportQueuedEvent) {
                    this.logAcceptedEvent(event);
                    this.syncPresetDto.setSyncStatus(SyncStatus.QUEUED);
                    this.refresh();
                } else if (event instanceof ImportStartedEvent) {
                    this.logAcceptedEvent(event);
                    this.syncPresetDto.setSyncStatus(SyncStatus.RUNNING);
                    this.refresh();
                } else if (event instanceof AbstractImportFinishedEvent) {
                    this.logAcceptedEvent(event);
                    this.syncPresetDto.setSyncStatus(SyncStatus.IDLE);
                    this.refresh();
                }
            }
        } else if (event instanceof SyncPresetUpdatedEvent) {

            // A preset update changes data, not just status, so the DTO is re-fetched. If the
            // preset has gone, fetch() removes the layout and refresh is skipped.
            if (Objects.equals(this.getPresetId(), ((SyncPresetUpdatedEvent) event).getSyncPresetId())) {
                this.logAcceptedEvent(event);

                if (this.fetch()) {
                    this.refresh();
                }
            }
        } else if (event instanceof ZoneRemoveEvent) {

            // When a sync rule targets the removed zone, the preset itself may have changed, so a
            // full re-fetch follows. Any other zone removal only affects security info.
            if (this.syncPresetDto.getSyncRules().stream().anyMatch(syncRuleDto -> syncRuleDto.getToZoneId().equals(((AbstractZoneEvent) event).getEntity().getId()))) {
                this.logAcceptedEvent(event);

                if (this.fetch()) {
                    this.refresh();
                }
            } else {
                this.logAcceptedEvent(event);
                this.refreshSecurity();
            }
        } else if (event instanceof ZoneCreatedEvent) {
            this.logAcceptedEvent(event);
            this.syncPresetWidget.refreshZones();
        } else if (event instanceof ZoneUpdateEvent) {
            this.logAcceptedEvent(event);
            this.syncPresetWidget.refreshZones();
            this.refreshSecurity();
        } else if (event instanceof ZoneTagsChangedEvent) {

            // Same split as zone removal: a full reload when one of this preset's rules targets
            // the zone, otherwise only security info.
            if (this.syncPresetDto.getSyncRules().stream().anyMatch(syncRuleDto -> Objects.equals(syncRuleDto.getToZoneId(), ((ZoneTagsChangedEvent) event).getZoneId()))) {
                this.logAcceptedEvent(event);

                if (this.fetch()) {
                    this.refresh();
                }
            } else {
                this.logAcceptedEvent(event);
                this.refreshSecurity();
            }
        } else if (event instanceof AccountTagsChangedEvent) {

            // Only account tag changes that apply to the current user's account are handled, and
            // they touch only security info.
            if (((AccountTagsChangedEvent) event).isIn(this.dravevanUser.getAccount().getId())) {
                this.logAcceptedEvent(event);
                this.refreshSecurity();
            }
        } else if (event instanceof TagRemovedEvent) {
            this.logAcceptedEvent(event);

            if (this.fetch()) {
                this.refresh();
            }
        }
    }

    private void logAcceptedEvent(AbstractDravevanEvent event) {
        // Logs both hash codes so that events and widget instances can be matched across log
        // lines.
        log.debug("[onEvent] '{}' Event accepted '{} - {}'. Preset = '{}'. '{}'",
                this.getTabName(),
                event.hashCode(),
                event,
                this.hashCode(),
                this.dravevanUser);
    }

    @Override
    protected void setReadOnly(boolean readOnly) {
        this.syncPresetWidget.setReadOnly(readOnly);
        this.controlsLayout.setEnabled(!readOnly);
    }

    @Override
    public void build() {
        // Clears earlier content, so calling build() again does not duplicate the container or the
        // controls.
        this.removeAllComponents();

        this.withStyleName("sync-preset-detailed-widget");

        ConfirmDialogPopupV3 deleteConfirmationPopup = new ConfirmDialogPopupV3(ConfirmDialogPopupV3.Configuration.builder()
                .title("Deleting preset")
                .confirmBtnCaption("Delete")
                .cancelBtnCaption("Cancel")
                .descriptionLayout(new MCssLayout().add(new Paragraph("Are you sure you want to delete this preset?")))
                .build());

        // Only the confirm button deletes. Decline just closes the popup.
        deleteConfirmationPopup.setConfirmationListener(this::deleteSyncPreset);
        deleteConfirmationPopup.setDeclineListener(deleteConfirmationPopup::close);

        this.componentStateProcessor = new ComponentStateProcessor();

        // The container starts empty, and refresh() adds the preset widget later.
        this.add(this.syncPresetWidgetContainer = new MCssLayout().withFullWidth());

        // The lambdas are cast to ClickListener & Serializable so the listeners can be serialized
        // with the component.
        MButton discard = new MButton("Discard").withListener(((Button.ClickListener & Serializable) event -> this.syncPresetWidget.discard()));
        MButton save = new MButton("Save").withListener(((Button.ClickListener & Serializable) event -> this.saveSyncPreset()));
        MButton runSyncNow = new MButton("Run sync now").withListener(((Button.ClickListener & Serializable) event -> this.runSync()));
        MButton delete = new MButton("Delete preset").withListener((Button.ClickListener & Serializable) event -> deleteConfirmationPopup.show());

        // Conditions are registered here but not evaluated. The first apply() happens in
        // refresh(), once syncPresetDto and securityInfoMetadata are set.
        this.componentStateProcessor.add(discard, (new ComponentStateProcessor.ConditionExecutor(() -> {
            return this.syncPresetWidget.isModified() && this.syncPresetDto.getSyncStatus() == SyncStatus.IDLE && this.securityInfoMetadata.canManageSyncRules();
        }, discard::setEnabled)));

        this.componentStateProcessor.add(save, new ComponentStateProcessor.ConditionExecutor(() -> {
            return this.syncPresetWidget.isModified() && this.syncPresetWidget.isValid() && this.syncPresetDto.getSyncStatus() == SyncStatus.IDLE && this.securityInfoMetadata.canManageSyncRules();
        }, save::setEnabled));

        // Running needs saved, valid data with at least one sync rule. Unsaved edits therefore
        // disable Run until Save or Discard clears them.
        this.componentStateProcessor.add(runSyncNow, new ComponentStateProcessor.ConditionExecutor(() -> {
            return !this.syncPresetWidget.isModified() && this.syncPresetWidget.isValid() && !this.syncPresetWidget.getModel().getSyncRuleBeans().isEmpty() && this.syncPresetDto.getSyncStatus() == SyncStatus.IDLE && this.securityInfoMetadata.canManageSyncRules();
        }, runSyncNow::setEnabled));

        // Delete depends only on IDLE status. Role and security rights are not checked here.
        this.componentStateProcessor.add(delete, new ComponentStateProcessor.ConditionExecutor(() -> {
            return this.syncPresetDto.getSyncStatus() == SyncStatus.IDLE;
        }, delete::setEnabled));

        // The widget becomes read-only if any one of three things holds: a sync is not idle, the
        // role is READ_ONLY, or the rights lack sync-rule management. Example: an IDLE preset seen
        // by a READ_ONLY user is read-only even though Delete stays enabled by its own condition.
        this.componentStateProcessor.add(this, new ComponentStateProcessor.ConditionExecutor(() -> {
            return this.syncPresetDto.getSyncStatus() != SyncStatus.IDLE || this.role == Role.READ_ONLY || !this.securityInfoMetadata.canManageSyncRules();
        }, this::setReadOnly));

        this.add(this.controlsLayout = new MHorizontalLayout()
                .withStyleName("controls")
                .with(discard)
                .with(save)
                .with(runSyncNow)
                .with(new MCssLayout().add(delete).add(deleteConfirmationPopup)), Alignment.MIDDLE_CENTER);
    }

    @Override
    public void onTabEntered() {
        log.debug("[onTabEntered] preset ID = '{}', tab name = '{}'", this.getPresetId(), this.getTabName());

        super.onTabEntered();

        // Events are handled only while this tab is shown. onTabLeft unregisters, so changes made
        // while the tab is hidden are not applied by onEvent.
        this.eventListenersRegister.addEventListener(this);
    }

    @Override
    public void onTabLeft() {
        log.debug("[onTabLeft] preset ID = '{}', tab name = '{}'", this.getPresetId(), this.getTabName());

        this.eventListenersRegister.removeEventListener(this);
    }

    private void saveSyncPreset() {
        // Invalid data is not sent, and no notification is shown in that case.
        if (this.syncPresetWidget.isValid()) {
            try {
                SyncPresetBean syncPresetBean = this.syncPresetWidget.getModel();

                // The preset id is set on the bean before it is converted into the update command.
                syncPresetBean.setId(this.getPresetId());

                this.dravevanApi.getSyncEndpoint().updateSyncPreset(Conversions.convertToUpdateCommand(syncPresetBean), this.dravevanUser.copy());

                // The saved bean is set again as the model, and then apply() recomputes the button
                // states. syncPresetDto itself is not reloaded here.
                this.syncPresetWidget.setModel(syncPresetBean);

                this.componentStateProcessor.apply();

                this.updateTabName(syncPresetBean);

                UiUtils.showSanitizedNotification("Info", "Sync preset saved", Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (OperationRunningException e) {
                UiUtils.showSanitizedNotification("Warning", "Cannot save changes. Sync is currently running", Notification.Type.WARNING_MESSAGE);
            } catch (NotFoundException e) {
                UiUtils.showSanitizedNotification("Warning", "Cannot save changes. Sync preset has been deleted", Notification.Type.WARNING_MESSAGE);
                // A preset deleted elsewhere cannot be saved, so the layout is removed.
                remove();
            } catch (ValidationException e) {
                UiUtils.showSanitizedNotification("Warning", "Internal validation error - " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            }
        }
    }

    private void deleteSyncPreset() {
        try {
            this.dravevanApi.getSyncEndpoint()
                    .deleteSyncPreset(SyncPresetDeleteCommand.builder()
                            .syncPresetId(this.syncPresetDto.getId())
                            .build(), this.dravevanUser.copy());

            remove();

            UiUtils.showSanitizedNotification("Info", "Sync preset removed", Notification.Type.ASSISTIVE_NOTIFICATION);
        } catch (ValidationException e) {
            UiUtils.showSanitizedNotification("Warning", "Internal validation error - " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
        } catch (OperationRunningException e) {
            UiUtils.showSanitizedNotification("Warning", "Cannot delete. Sync is currently running", Notification.Type.WARNING_MESSAGE);
        }
    }

    private void runSync() {
        try {
            // The command holds the importer type, preset id and account. The status shown here is
            // not changed directly; it changes when import events arrive.
            this.dravevanApi.getSyncEndpoint().runSync(NmsImportCommand.builder()
                    .importerType(this.syncPresetDto.getImporterType())
                    .syncPresetId(this.syncPresetDto.getId())
                    .accountIdentity(Identity.of(dravevanUser.getAccount().getId())).build(), this.dravevanUser.copy());
        } catch (SyncOperationException e) {
            // Shows a warning-type notification with the title "Info" when the sync endpoint
            // throws SyncOperationException.
            UiUtils.showSanitizedNotification("Info", "Sync is already running", Notification.Type.WARNING_MESSAGE);
        }
    }

    private void updateTabName(SyncPresetBean bean) {
        // For that one importer type the tab shows a fixed endpoint address. For any other type
        // the form bean must implement HasServerAddress or HasServerUrl; otherwise the cast in the
        // fallback branch throws ClassCastException.
        if (bean.getImporterType() == ImporterType.PANOPTA) {
            this.updateTabName(bean.getImporterType() + " (" + "https://aggregator2.panopta.com/v2/ncm_device_inventory" + ")");
        } else {
            String serverAddress = bean.getNmsFormBean() instanceof HasServerAddress ?
                                           ((HasServerAddress) bean.getNmsFormBean()).getServerAddress() :
                                           ((HasServerUrl) bean.getNmsFormBean()).getServerURL();
            this.updateTabName(bean.getImporterType() + " (" + serverAddress + ")");

        }
    }
}
