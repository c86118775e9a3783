/*
 * Builds a Vaadin form for creating an NMS sync preset, starting with only an importer type combo
 * box. The first type chosen adds the preset panel, a create button and a ComponentStateProcessor
 * once. Each later choice replaces the SyncPresetWidget and fetches domain security info again for
 * the current user's account. The processor enables the button and sets read-only state from the
 * role and whether that security info allows managing sync rules. Zone events reload zones and tag
 * events reload security info on the current widget. Saving converts the widget's model into a
 * create command for the sync endpoint.
 */
package net.dravevan._new.ui.view._import.nms;

import com.vaadin.event.selection.SingleSelectionListener;
import com.vaadin.ui.Notification;

import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.exception.ValidationException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.event.ZoneCreatedEvent;
import net.dravevan.service.zone.event.ZoneRemoveEvent;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.service.zone.event.ZoneUpdateEvent;
import net.dravevan.ui.widget.presets.AbstractCreationLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MPanel;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;

final class SyncPresetCreationWidget extends AbstractCreationLayout implements EventListener<AbstractDravevanEvent> {

    private static final Logger log = LoggerFactory.getLogger(SyncPresetCreationWidget.class);
    private static final long serialVersionUID = -6644206797386294966L;
    private final Role role;
    private final transient DravevanApi dravevanApi;
    private final transient DocumentationProperties documentationProperties;
    /**
     * Read once, when the widget is constructed, so later fetches and event checks use the user of
     * the UI that was current at that time.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    /**
     * Stays null until the first importer selection; refreshSecurity reaches apply() only when
     * syncPresetWidget is set, which happens after the processor exists.
     */
    private transient ComponentStateProcessor componentStateProcessor;
    private final NmsTypeComboBox nmsTypeComboBox = new NmsTypeComboBox();
    private final MPanel syncPresetWidgetContainer = new MPanel().withFullSize().withStyleName("borderless");
    private SyncPresetWidget syncPresetWidget;
    /**
     * True until the first selection, so postImporterSelectionBuild runs exactly once however
     * often the type changes.
     */
    private boolean initialState = true;
    private SecurityInfoMetadata securityInfoMetadata;

    SyncPresetCreationWidget(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull DocumentationProperties documentationProperties) {
        this.role = role;
        this.dravevanApi = dravevanApi;
        this.documentationProperties = documentationProperties;
        // Only selections with an item are handled; clearing the combo box leaves the current
        // widget in place.
        nmsTypeComboBox.addSelectionListener(
                (SingleSelectionListener<ImporterType>) event -> event.getSelectedItem().ifPresent(this::onImporterTypeChange));
    }

    private void onImporterTypeChange(ImporterType importerType) {
        if (initialState) {
            postImporterSelectionBuild();
            initialState = false;
        }

        // Cleared so that SecurityInfoMetadata.from receives null as the previous metadata for a
        // newly chosen importer type.
        securityInfoMetadata = null;
        syncPresetWidget = new SyncPresetWidget(role, dravevanApi, importerType, documentationProperties,
                SyncPresetWidget.Configuration.builder()
                        .helpStepsVisible(true)
                        .build());
        // Edits inside the widget re-evaluate the button and read-only conditions.
        syncPresetWidget.setModificationListener(() -> this.componentStateProcessor.apply());
        // Must be assigned before apply() runs below, because both registered conditions read
        // securityInfoMetadata.
        securityInfoMetadata = SecurityInfoMetadata.from(fetchDomainSecurityInfo(), securityInfoMetadata);
        syncPresetWidget.setSecurityInfoMetadata(securityInfoMetadata);
        this.componentStateProcessor.apply();

        syncPresetWidget.setMargin(false);
        syncPresetWidget.withStyleName("creation");
        syncPresetWidgetContainer.setContent(syncPresetWidget);
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        // Zone changes only reload the widget's zone list; before any type is chosen there is no
        // widget and nothing happens.
        if (event instanceof ZoneCreatedEvent || event instanceof ZoneUpdateEvent || event instanceof ZoneRemoveEvent) {
            if (syncPresetWidget != null) {
                syncPresetWidget.refreshZones();
            }
        } else if (event instanceof AccountTagsChangedEvent) {
            // Account tag changes count only for the user's own account, while TagRemovedEvent and
            // ZoneTagsChangedEvent below are accepted for any account.
            if (((AccountTagsChangedEvent) event).isIn(dravevanUser.getAccount().getId())) {
                log.debug("[onEvent] Event accepted '{}'", event);
                refreshSecurity();
            }
        } else if (event instanceof TagRemovedEvent || event instanceof ZoneTagsChangedEvent) {
            log.debug("[onEvent] Event accepted '{}'", event);
            refreshSecurity();
        }
    }

    private void refreshSecurity() {
        if (syncPresetWidget != null) {
            // Passes the existing metadata as the previous value, unlike onImporterTypeChange,
            // which passes null.
            securityInfoMetadata = SecurityInfoMetadata.from(fetchDomainSecurityInfo(), securityInfoMetadata);
            log.debug("[refreshSecurity] '{}'", securityInfoMetadata);
            syncPresetWidget.setSecurityInfoMetadata(securityInfoMetadata);
            this.componentStateProcessor.apply();
        }
    }

    private DomainSecurityInfoDto fetchDomainSecurityInfo() {
        return this.dravevanApi.getSyncEndpoint()
                .getDomainSecurityInfo(DomainSecurityInfoGetCommand.builder().accountId(dravevanUser.getAccount().getId()).build(), dravevanUser.copy());
    }

    @Override
    protected void setReadOnly(boolean readyOnly) {
        // Delegates to the current widget; it is called through the processor, which exists only
        // after a widget has been created.
        this.syncPresetWidget.setReadOnly(readyOnly);
    }

    @Override
    public void build() {
        withMargin(false);

        // Clears existing components so that build lays out the title and step 1 from an empty
        // layout.
        removeAllComponents();
        withStyleName("sync-preset-creation-widget");
        add(new H2().withValue("New NMS Sync preset").withStyleName("text-left"));

        add(new Bold("1) Select your NMS type"));
        add(new MFormLayout().withMargin(false).with(nmsTypeComboBox));
    }

    private void postImporterSelectionBuild() {
        // Appended after the step 1 components that build added, so the preset panel and step 4
        // follow the type selector.
        add(syncPresetWidgetContainer);

        this.componentStateProcessor = new ComponentStateProcessor();

        add(new Bold("4) Save the preset"));
        MButton createPresetBtn = new MButton("Create Preset").withListener(event -> createSyncPreset());
        add(createPresetBtn);

        // The button is enabled only while the metadata allows managing sync rules.
        componentStateProcessor.add(createPresetBtn, new ComponentStateProcessor.ConditionExecutor(
                () -> securityInfoMetadata.canManageSyncRules(),
                createPresetBtn::setEnabled
        ));

        // Pairs setReadOnly with a condition that holds for the READ_ONLY role, or when sync rules
        // cannot be managed.
        componentStateProcessor.add(this, new ComponentStateProcessor.ConditionExecutor(
                () -> role == Role.READ_ONLY || !securityInfoMetadata.canManageSyncRules(),
                this::setReadOnly
        ));
    }

    private void createSyncPreset() {
        // Rechecks permission at click time as well as through the button state; an invalid form
        // makes the click do nothing.
        if (syncPresetWidget.isValid() && securityInfoMetadata.canManageSyncRules()) {
            try {
                SyncPresetBean syncPresetBean = syncPresetWidget.getModel();
                SyncPresetCreateCommand command = Conversions.convertToCreateCommand(syncPresetBean);

                // Uses a fresh copy of the current UI's user rather than the user captured in the
                // field.
                long syncPresetId = dravevanApi.getSyncEndpoint()
                        .createSyncPreset(command, DravevanUI.getCurrent().getDravevanUser().copy());

                // Passes the new preset id to the base class; the notification below is shown
                // after that.
                finalizeCreation(syncPresetId);

                UiUtils.showSanitizedNotification("Info", "NMS sync preset created", Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ValidationException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            }
        }
    }
}
