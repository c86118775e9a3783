/*
 * Shows one push preset as a preview card with its name, description, device count, last run time,
 * schedule and push status, plus Rename and Clone context-menu entries and a removal handler.
 * build creates the empty labels and layouts, fetch loads the preview projection, and refresh
 * copies that projection into the labels. refresh therefore needs build and a successful fetch to
 * have run first. As an event listener, the widget removes itself when its preset is removed, and
 * it re-fetches and refreshes on update, push-finished, target-change, account-tag and tag-removal
 * events. Rename, clone and removal each call the push endpoint with a copy of the current user
 * and report failures as notifications.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import java.util.Arrays;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetRemovedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetUpdatedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushTargetsChangedEvent;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewCommand;
import net.dravevan._new.application.push.use_case.preset_rename.RenamePushPresetCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view.push.provider.PushPresetEntityProviderFactory;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.presets.AbstractPreviewLayout;
import net.dravevan.ui.widget.presets.InitialPreview;
import net.dravevan.ui.widget.presets.PresetRenameWindow;
import net.dravevan.ui.widget.presets.PreviewContextMenuItem;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class PushPresetPreviewWidget extends AbstractPreviewLayout implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 1859852304114554614L;

    /**
     * Marked transient, so Java serialization skips it and it is null in a deserialized copy.
     */
    private final transient DravevanApi dravevanApi;

    private final transient PushPresetEntityProviderFactory pushEntityProviderFactory;

    /**
     * Holds values derived in fillCache. Within this class, only the all-targets access flag is
     * read back from it, to update the context menu.
     */
    private final PushWidgetCache cache = new PushWidgetCache();

    /**
     * Taken from the current UI when the widget is constructed, so construction must happen where
     * DravevanUI.getCurrent() returns the UI. It is used only to match the account in tag-change
     * events.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

    /**
     * Holds the preview passed in by the factory until the first fetch uses it. fetch then sets it
     * to null, so every later fetch goes to the endpoint.
     */
    private transient InitialPreview<PushPresetPreviewProjectionDto> initialPreview;
    /**
     * The latest projection, which stays null until fetch succeeds. refresh, rename and the
     * target-change event handling all dereference it.
     */
    private transient PushPresetPreviewProjectionDto pushPresetPreview;

    /**
     * The five component fields are created in build and stay null before build runs.
     */
    private H3 titleLabel;
    private MLabel descriptionLabel;
    private MCssLayout footerLayout;
    private MCssLayout scheduleLayout;
    private MCssLayout pushStatusLayout;

    protected PushPresetPreviewWidget(@NonNull InitialPreview<PushPresetPreviewProjectionDto> initialPreview,
                                      @NonNull Role role,
                                      @NonNull DravevanApi dravevanApi,
                                      @NonNull PushPresetEntityProviderFactory pushEntityProviderFactory) {

        // The base layout gets the role and the preset id, both taken from the initial preview.
        super(role, initialPreview.getPresetId());
        this.dravevanApi = dravevanApi;
        this.pushEntityProviderFactory = pushEntityProviderFactory;
        this.initialPreview = initialPreview;

        // Each menu item runs a method reference bound to this widget, so the actions always
        // target this preset's id.
        setPreviewContextMenuItems(Arrays.asList(
                PreviewContextMenuItem.builder()
                        .captions("Rename")
                        .operations(this.presetRename())
                        .build(),
                PreviewContextMenuItem.builder()
                        .captions("Clone")
                        .operations(this.presetClone())
                        .build()
        ));
    }

    /**
     * Fetch preview projection to be displayed in DTO
     *
     * @return true if fetch() was successful, otherwise false
     */
    @Override
    public boolean fetch() {

        // Only the first call can use the preview supplied by the factory, so showing the card
        // does not need an extra endpoint request. Clearing initialPreview makes event-driven
        // re-fetches load fresh data.
        if (initialPreview != null && initialPreview.hasPreview()) {
            pushPresetPreview = initialPreview.getPreview();
            initialPreview = null;
        } else {
            try {
                // The command carries the current account as its principal, and the call also
                // receives a copy of the current user.
                pushPresetPreview = dravevanApi.getPushEndpoint().getPushPresetPreview(GetPushPresetPreviewCommand.builder()
                                                                                             .pushPresetId(getPresetId())
                                                                                             .principal(CommandExecutor.newInstance(DravevanUI.getCurrent().getDravevanUser().getAccount()))
                                                                                             .build(), DravevanUI.getCurrent().getDravevanUser().copy());

            } catch (NotFoundException e) {
                // NotFoundException means the preset no longer exists, so the card removes itself.
                // Returning false tells callers to skip refresh, which would otherwise display the
                // stale projection.
                remove();
                return false;
            }
        }
        return true;
    }

    @Override
    public void refresh() {

        // The cache must be filled before updateContextMenu, because the menu update reads the
        // access flag that fillCache computes.
        fillCache();

        updateContextMenu(cache.getHasAccessToAllDeviceTargets());

        String presetName = pushPresetPreview.getPushPresetName();
        titleLabel.withValue(presetName);
        // Names longer than 18 characters get a tooltip with the full text, because the ellipsis
        // style may cut the label off. For example, a 20-character name gets the tooltip, while a
        // 10-character name clears any tooltip left from an earlier refresh.
        if (presetName.length() > 18) {
            titleLabel.setDescription(presetName);
        } else {
            titleLabel.setDescription(null);
        }

        if (pushPresetPreview.getPushPresetDescription() != null) {
            String description = pushPresetPreview.getPushPresetDescription();
            descriptionLabel.setValue(description);
            // Descriptions use the same rule with a 25-character limit.
            if (description.length() > 25) {
                descriptionLabel.setDescription(description);
            } else {
                descriptionLabel.setDescription(null);
            }
        } else {
            // A null description empties the label and its tooltip, so text from an earlier
            // refresh does not stay on screen.
            descriptionLabel.setValue("");
            descriptionLabel.setDescription(null);
        }

        // Each of the three layouts is cleared before new spans are added, so repeated refreshes
        // replace the text instead of appending to it.
        footerLayout.removeAllComponents();
        footerLayout
                .add(new Span("Devices: " + pushPresetPreview.getDeviceCount()))
                .add(new Br())
                .add(new Span("Last ran: " + (pushPresetPreview.getLastPushTime() == null
                        ? "never"
                        : TimeUtils.epochSecondsToDateTimeString(
                        pushPresetPreview.getLastPushTime(),
                        AbstractUI.getTimezoneOffset()))));

        scheduleLayout.removeAllComponents();
        scheduleLayout
                .add(new Span("Schedule: " + ((pushPresetPreview.getScheduleName() == null)
                        ? "none"
                        : pushPresetPreview.getScheduleName())));

        pushStatusLayout.removeAllComponents();
        // Replaces the "IDLE" placeholder that build put into the status layout.
        pushStatusLayout
                .add(new Span("Push status: " + pushPresetPreview.getPushState()));
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof PushPresetRemovedEvent) {
            PushPresetRemovedEvent removedEvent = (PushPresetRemovedEvent) event;
            // Removal events for other presets are ignored.
            if (Objects.equals(removedEvent.getPushPresetId(), getPresetId())) {
                remove();
            }
        } else if (event instanceof PushPresetUpdatedEvent) {
            PushPresetUpdatedEvent updatedEvent = (PushPresetUpdatedEvent) event;
            if (updatedEvent.getPushPresetId().equals(getPresetId())) {
                if (fetch()) {
                    refresh();
                }
            }
        } else if (event instanceof PushOperationFinishedEvent) {
            PushOperationFinishedEvent finishedEvent = (PushOperationFinishedEvent) event;
            // Matched on the preset id of the finished operation, so pushes of other presets do
            // not trigger a reload.
            if (finishedEvent.getOperation().getPushPresetId().equals(getPresetId())) {
                if (fetch()) {
                    refresh();
                }
            }
        } else if (event instanceof PushTargetsChangedEvent) {
            PushTargetsChangedEvent targetsChangedEvent = (PushTargetsChangedEvent) event;
            // Compares against the projection's id rather than getPresetId, so this branch expects
            // a projection to have been fetched already.
            if (Objects.equals(pushPresetPreview.getId(), targetsChangedEvent.getPushPresetId())) {
                if (fetch()) {
                    refresh();
                }
            }
        } else if (event instanceof AccountTagsChangedEvent) {
            AccountTagsChangedEvent accountTagsChangedEvent = (AccountTagsChangedEvent) event;
            // Reloads only when the changed tags include the account of the user captured at
            // construction.
            if (accountTagsChangedEvent.isIn(dravevanUser.getAccount().getId())) {
                if (fetch()) {
                    refresh();
                }
            }
        } else if (event instanceof TagRemovedEvent) {
            // Tag removal is not filtered by preset or account, so every preview that receives it
            // re-fetches.
            if (fetch()) {
                refresh();
            }
        }
    }

    @Override
    public void build() {

        withFullWidth();
        withStyleName("config-push-preview");

        titleLabel = new H3()
                .withStyleName("white-space-break",
                               "display-block",
                               "ellipsis");

        descriptionLabel = new MLabel()
                .withFullWidth()
                .withStyleName("white-space-break",
                               "display-block",
                               "ellipsis");

        footerLayout = new MCssLayout()
                .withFullWidth()
                .withStyleName("white-space-break",
                               "display-block");

        scheduleLayout = new MCssLayout()
                .withFullWidth()
                .withStyleName("white-space-break");

        // Starts with an "IDLE" placeholder until the first refresh writes the real state.
        pushStatusLayout = new MCssLayout(new Span("Push status: IDLE"))
                .withFullWidth()
                .withStyleName("white-space-break",
                               "display-block");

        // The header block holding the title and description takes 88% of the card's width.
        add(new MCssLayout()
                .withWidth(88, Sizeable.Unit.PERCENTAGE)
                .add(titleLabel)
                .add(descriptionLabel));

        add(new MCssLayout()
                .withFullWidth()
                .withStyleName("footer")
                .add(scheduleLayout)
                .add(pushStatusLayout)
                .add(footerLayout));
    }

    @Override
    protected ConfirmDialogPopupV3.ConfirmationListener setPresetRemovalHandler() {
        // The base layout calls this listener when the removal confirmation dialog is accepted.
        return this::onPresetRemovalConfirmed;
    }

    protected Runnable presetRename() {
        return this::onPresetRenameConfirmed;
    }

    protected Runnable presetClone() {
        return this::onPresetCloneConfirmed;
    }

    /**
     * On success the card removes itself and shows an info notice. Both handled exceptions leave
     * the card in place: NotFoundException shows its own message, and OperationRunningException
     * reports that a push is running.
     */
    private void onPresetRemovalConfirmed() {
        try {
            dravevanApi.getPushEndpoint()
                    .removePushPreset(RemovePushPresetCommand.builder()
                                              .pushPresetId(getPresetId())
                                              .build(), DravevanUI.getCurrent().getDravevanUser().copy());

            remove();
            UiUtils.showSanitizedNotification("Info", "Config push preset removed", Notification.Type.ASSISTIVE_NOTIFICATION);

        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
        } catch (OperationRunningException e) {
            UiUtils.showSanitizedNotification("Warning", "Push operation is running", Notification.Type.WARNING_MESSAGE);
        }
    }

    private void onPresetCloneConfirmed() {
        try {
            // Java assertions are checked only when enabled at runtime, so without them this line
            // has no effect.
            assert dravevanApi != null;
            // A successful clone changes nothing in this widget, and only NotFoundException is
            // reported to the user.
            dravevanApi.getPushEndpoint()
                    .clonePushPreset(ClonePushPresetCommand.builder()
                                             .pushPresetId(getPresetId())
                                             .build(), DravevanUI.getCurrent().getDravevanUser().copy());
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", "Clone preset not successful", Notification.Type.WARNING_MESSAGE);
        }
    }

    private void onPresetRenameConfirmed() {
        // The rename window starts from the current name and description and passes the result to
        // renamePreset.
        PresetRenameWindow window =
                new PresetRenameWindow(
                        pushPresetPreview.getPushPresetName(),
                        pushPresetPreview.getPushPresetDescription(),
                        32, 64,
                        this::renamePreset);

        UiUtils.showWindow(window, getUI());
    }

    /**
     * The description may be null, and it is passed on to the command unchanged.
     */
    private void renamePreset(@NonNull String name, String description) {
        try {
            dravevanApi.getPushEndpoint()
                    .renamePushPreset(RenamePushPresetCommand.builder()
                                              .pushPresetId(getPresetId())
                                              .newName(name)
                                              .newDescription(description)
                                              .principal(CommandExecutor.newInstance(DravevanUI.getCurrent().getDravevanUser().getAccount().copy()))
                                              .build(), DravevanUI.getCurrent().getDravevanUser().copy());

            // On success only the tab name is updated here. The labels keep their old text until a
            // later fetch and refresh.
            updateTabName(name);

            UiUtils.showSanitizedNotification("Config Push preset update",
                                      "Config Push preset has been renamed successfully.",
                                      Notification.Type.ASSISTIVE_NOTIFICATION);

        } catch (OperationRunningException | NotFoundException e) {
            // The failure message takes the old name from the projection and the rejected new name
            // from the argument.
            UiUtils.showSanitizedNotification("Config Push preset update",
                                      "Failed to rename preset '" + pushPresetPreview.getPushPresetName()
                                              + "' to '" + name + "'. Try again, please.",
                                      Notification.Type.WARNING_MESSAGE);
        }
    }

    private void fillCache() {
        cache.setPushTargetsCount(pushPresetPreview.getDeviceCount());
        // Passing true makes the check compare the projection's device count with the count from
        // the provider created with false.
        cache.setHasAccessToAllDeviceTargets(hasAccessToAllDeviceTargets(true));
        cache.setLastPushTime(pushPresetPreview.getLastPushTime());
        cache.setPushOperationState(pushPresetPreview.getPushState());
    }

    private int getDeviceTargetsCount() {
        return pushEntityProviderFactory.getPushPresetTargetsProvider(true).getCount(getPresetId());
    }

    /**
     * With true, the projection's device count is compared to the provider(false) count; with
     * false, the provider(true) count is compared instead. For example, a projection reporting 5
     * devices against a provider(false) count of 3 gives false.
     */
    private boolean hasAccessToAllDeviceTargets(boolean initOperation) {
        return initOperation ?
                pushPresetPreview.getDeviceCount().intValue() == pushEntityProviderFactory.getPushPresetTargetsProvider(false).getCount(getPresetId()) :
                getDeviceTargetsCount() == pushEntityProviderFactory.getPushPresetTargetsProvider(false).getCount(getPresetId());
    }
}
