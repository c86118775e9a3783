/*
 * Builds the global settings page as a column of stack panels: default connectors, per-tag
 * connector groups, license (only when isPanoptaProfileActive() returns false), backup, history
 * job and API push job retention, and advanced system settings. Each panel gets a callback that
 * builds its widget, loads current values through DravevanApi and puts the widget into the passed
 * MPanel. The per-tag grid, the connector group window, the default connectors widget and the open
 * comment windows are kept in fields, so that onEvent can refresh or close them when other
 * sessions create, update or delete connector groups or change tags. Saves go back to the
 * settings, push and comment services and report their outcome as notifications.
 */
package net.dravevan.ui.view;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vaadin.data.ValueProvider;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Result;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.html.common.style.EHTMLElementStyle;
import net.dravevan.common.ui.html.common.type.EHTMLElementStylePropertyType;
import net.dravevan.common.ui.html.element.BoldElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.SpanElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateEvent;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeletedEvent;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupUpdatedEvent;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.LicenseSettingsWidget;
import net.dravevan.ui.widget.SystemSettingsWidget;
import net.dravevan.ui.widget.connector.ConnectorGroupWindow;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.ui.widget.connector.ConnectorsSettingsWidget;
import net.dravevan.ui.widget.retention.BackupRetentionWidget;
import net.dravevan.ui.widget.retention.HistoryJobRetentionWidget;
import net.dravevan.ui.widget.retention.PushRetentionWidget;

import org.springframework.core.env.Profiles;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

/*
 * This is the view with Global settings for Connectors and  License key, etc.
 */
@Slf4j
@SpringView(name = SettingsView.VIEW)
public class SettingsView extends AbstractApplicationView {

    private static final long serialVersionUID = -7707218883456547715L;

    public static final String VIEW = "menu/settings/other_settings";

    /**
     * Open comment windows for per-tag connector groups. It is a concurrent set because each
     * window's close listener removes the window from this set, and windows are closed from inside
     * forEach over this same set; a concurrent set allows that removal during iteration.
     */
    private final Set<CommentWindow<ConnectorConfigGroupEntity>> commentWindows = Sets.newConcurrentHashSet();
    /**
     * Entry point to the settings, comment and push services; every load and save on this page
     * goes through it.
     */
    @NonNull
    private final DravevanApi dravevanApi;
    /**
     * Set only when the default connector panel's callback runs;
     * refreshDefaultConnectorGroupWidget rebuilds it from the stored default group.
     */
    private ConnectorsSettingsWidget connectorsSettingsWidget;
    /**
     * Assigned at the very end of onPerTagConnectorsSettingsOpened, so the event handlers see the
     * grid only once all its columns and buttons exist; null until that panel is built.
     */
    private GridWidget<ConnectorGroupInfoDto> perTagConnectorGroupGrid;
    /**
     * Shared by the Add and Edit buttons of the per-tag grid and closed by onEvent when a group is
     * deleted or tags change, so a form is not left open on a group that may be gone.
     */
    private ConnectorGroupWindow connectorGroupWindow;
    /**
     * Save, delete, header and load callbacks shared by every comment window opened from the
     * per-tag grid, whether from the Comment button or the comment icon in a row.
     */
    private CommentWindow.Config<ConnectorConfigGroupEntity> config;

    /**
     * This fails fast with NullPointerException when dravevanApi is null.
     */
    public SettingsView(@NonNull final DravevanApi dravevanApi) {
        if (dravevanApi == null) {
            throw new NullPointerException("dravevanApi is marked non-null but is null");
        }
        this.dravevanApi = dravevanApi;
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent viewChangeEvent) {
        // The base view runs first, so the role, user and account read by buildUi are those of the
        // current navigation.
        super.enter(viewChangeEvent);

        // The page is rebuilt on every entry; panels and widgets from an earlier visit are
        // dropped, and the fields are set again when their panels are built.
        removeAllComponents();
        buildUi(this.getRole());
    }

    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> user) {
        // Each check below is a separate if and not an else-if, so an event that matches more than
        // one type triggers every matching reaction.
        super.onEvent(user);

        // A new group only needs the grid to load rows again; nothing is refreshed while the grid
        // is missing or hidden.
        if (user instanceof ConnectorGroupCreateEvent && Objects.nonNull(perTagConnectorGroupGrid)) {
            if (perTagConnectorGroupGrid.isVisible()) {
                perTagConnectorGroupGrid.refreshRows();
            }
        }

        if (user instanceof ConnectorGroupDeletedEvent) {
            if (Objects.nonNull(perTagConnectorGroupGrid) && perTagConnectorGroupGrid.isVisible()) {
                // The selection is cleared before reloading, so no deleted group stays selected
                // and the Edit, Remove and Comment buttons cannot act on it.
                perTagConnectorGroupGrid.resetSelectionModel();
                perTagConnectorGroupGrid.refreshRows();
            }
            if (Objects.nonNull(connectorGroupWindow)) {
                // Closes the add/edit form, which may hold the group that was just deleted.
                connectorGroupWindow.close();
            }

            // Every comment window is closed, not only those for the deleted group; each close
            // also removes the window from commentWindows through its close listener.
            commentWindows.forEach(Window::close);
        }

        //the view needs to get refreshed only if the modified tags belong to the current account
        if (user instanceof AccountTagsChangedEvent) {
            final AccountTagsChangedEvent accountTagsChangedEvent = (AccountTagsChangedEvent) user;
            if (accountTagsChangedEvent.isIn(this.getAccount().getId())) {
                refreshConnectorConfigGroupSettingsWidget();
            }
        }

        //a removed tag may be referenced by per-tag connector settings, so refresh
        if (user instanceof TagRemovedEvent) {
            refreshConnectorConfigGroupSettingsWidget();
        }

        // if the updated ConnectorGroup is the default one, refresh the DefaultConnectorGroup widget. Otherwise refresh the PerTagConnectorGroup widget.
        if (user instanceof ConnectorGroupUpdatedEvent) {
            final ConnectorConfigGroupEntity connectorConfigGroupEntity = ((ConnectorGroupUpdatedEvent) user).getCcg();
            if (connectorConfigGroupEntity.isDefault()) {
                refreshDefaultConnectorGroupWidget();
            } else {
                refreshPerTagConnectorGroupWidget();
            }
        }
    }

    @Override
    protected void buildUi(Role role) {
        // Clears the layout again, so each call starts from an empty page and panels are never
        // added twice.
        this.removeAllComponents();

        final UI ui = getUI();

        // The first panel passes true to createStackPanel and every other panel passes false.
        this.add(
                UiUtils.createStackPanel(
                        ui,
                        "Default connector settings",
                        true,
                        this::onDefaultConnectorsSettingsOpened
                )
        );
        this.add(
                UiUtils.createStackPanel(
                        ui,
                        "Per-Tag connector settings",
                        false,
                        this::onPerTagConnectorsSettingsOpened
                )
        );
        // The license panel is left out when isPanoptaProfileActive() returns true; all other
        // panels are always added.
        if (!isPanoptaProfileActive()) {
            this.add(
                    UiUtils.createStackPanel(
                            ui,
                            "License settings",
                            false,
                            this::onLicenseSettingsOpened
                    )
            );
        }
        this.add(
                UiUtils.createStackPanel(
                        ui,
                        "Backup retention",
                        false,
                        this::onBackupExpirationSettingsOpened
                )
        );
        this.add(
                UiUtils.createStackPanel(
                        ui,
                        "History job retention",
                        false,
                        this::onHistoryJobExpirationSettingsOpened
                )
        );
        this.add(
                UiUtils.createStackPanel(
                        ui,
                        "API push job retention",
                        false,
                        this::onCustomPushRetentionSettingsOpened
                )
        );
        this.add(
                UiUtils.createStackPanel(
                        ui,
                        "Advanced system settings",
                        false,
                        this::onSystemSettingsStackOpened
                )
        );

        // Only the top margin is turned on; the other three sides have none.
        withMargin(new MarginInfo(true, false, false, false));
    }


    /**
     * Reads the default group again from the settings service and rebuilds the existing widget
     * with a new list of its connector configs. It uses the widget made in
     * onDefaultConnectorsSettingsOpened.
     */
    private void refreshDefaultConnectorGroupWidget() {
        ConnectorConfigGroupEntity defaultConnectorConfigGroup = this.dravevanApi.getSettingsService().getDefaultConnectorConfigGroup(this.getUser());
        this.connectorsSettingsWidget.build(Lists.newArrayList(defaultConnectorConfigGroup.getConnectorConfigs()));
    }

    /**
     * Clears the selection and reloads the per-tag grid, but only when it has been built and is
     * visible.
     */
    private void refreshPerTagConnectorGroupWidget() {
        if (Objects.nonNull(perTagConnectorGroupGrid) && perTagConnectorGroupGrid.isVisible()) {
            perTagConnectorGroupGrid.resetSelectionModel();
            perTagConnectorGroupGrid.refreshRows();
        }
    }

    /**
     * Builds the backup retention panel. The save consumer and the run-now callback are set before
     * build, then the stored retention is loaded into the widget, and the widget is registered for
     * view events.
     */
    private void onBackupExpirationSettingsOpened(MPanel stack) {
        BackupRetentionWidget widget = new BackupRetentionWidget(this.getRole());
        widget.setSaveConsumer(retention -> this.onBackupRetentionConfigConfirmation(widget, retention));

        // Runs backup removal at once and shows how many backups were removed, for example "3
        // backup(s) removed". A ServiceException is not thrown further; its message is shown as an
        // info notification.
        widget.setRunOpNowNotifier(() -> {
            try {
                Long removed = this.dravevanApi.getSettingsService().runBackupRemoval(this.getUser());
                UiUtils.showSanitizedNotification("Info", String.valueOf(removed) + " backup(s) removed",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Info", e.getMessage(),
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        });

        widget.build();
        widget.setRetention(this.dravevanApi.getSettingsService().getBackupsRetention());

        this.addEventListener(widget);

        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }

    private void onBackupRetentionConfigConfirmation(BackupRetentionWidget widget, BackupsRetention retention) {
        try {
            // The stored version is compared with the version the widget was loaded with before
            // saving. A change saved in the meantime is reported as a concurrent modification
            // instead of being overwritten.
            BackupsRetention latestRetention = this.dravevanApi.getSettingsService().getBackupsRetention();
            // When nothing is stored yet (null), the version check is skipped and the save goes
            // ahead.
            if (latestRetention != null) {
                if (!Objects.equals(latestRetention.getVersion(), retention.getVersion())) {
                    throw new OptimisticLockingFailureException("Backup retention has been concurrently modified");
                }
            }

            BackupsRetention savedRetention = this.dravevanApi.getSettingsService().updateBackupRetention(
                    retention,
                    this.getUser().copy()
            );
            UiUtils.showSanitizedNotification("Info", "Backup retention updated",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
            // The widget gets the saved retention, so its version matches the stored one and the
            // next save passes the version check.
            widget.setRetention(savedRetention);
        } catch (OptimisticLockingFailureException e) {
            UiUtils.showSanitizedNotification("Warning",
                    "Backup retention has been concurrently modified, please try again", Notification.Type.WARNING_MESSAGE);
            // Loading the stored retention replaces the user's unsaved edits and the stale
            // version, so the next attempt is compared against the current record.
            BackupsRetention freshRetention = this.dravevanApi.getSettingsService().getBackupsRetention();
            widget.setRetention(freshRetention);
        }
    }

    /**
     * Builds the history job panel in the same order as the backup panel: save consumer, run-now
     * callback, build, load the stored retention, register for events.
     */
    private void onHistoryJobExpirationSettingsOpened(MPanel stack) {
        HistoryJobRetentionWidget widget = new HistoryJobRetentionWidget(this.getRole());
        widget.setSaveConsumer(retention -> this.onHistoryJobRetentionConfigConfirmation(widget, retention));

        widget.setRunOpNowNotifier(() -> {
            try {
                // A ServiceException from the removal is shown with its message, like backup
                // removal, and is not thrown further.
                Long removed = this.dravevanApi.getSettingsService().runHistoryJobRemoval(this.getUser());
                UiUtils.showSanitizedNotification("Info", String.valueOf(removed) + " history job(s) removed",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Info", e.getMessage(),
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        });

        widget.build();
        widget.setRetention(this.dravevanApi.getSettingsService().getHistoryJobsRetention());

        this.addEventListener(widget);

        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }

    private void onHistoryJobRetentionConfigConfirmation(HistoryJobRetentionWidget widget, HistoryJobsRetention retention) {
        try {
            // The stored version is compared with the version the widget was loaded with before
            // saving, as for backup retention. A change saved in the meantime is reported as a
            // concurrent modification instead of being overwritten.
            HistoryJobsRetention latestRetention = this.dravevanApi.getSettingsService().getHistoryJobsRetention();
            // Nothing stored yet (null) means there is nothing to conflict with, so the save
            // proceeds.
            if (latestRetention != null) {
                if (!Objects.equals(latestRetention.getVersion(), retention.getVersion())) {
                    throw new OptimisticLockingFailureException("History job retention has been concurrently modified");
                }
            }

            HistoryJobsRetention savedRetention = this.dravevanApi.getSettingsService().updateHistoryJobRetention(
                    retention,
                    this.getUser().copy()
            );
            // The widget gets the saved object before the notice, so it carries the stored version
            // for the next save.
            widget.setRetention(savedRetention);
            UiUtils.showSanitizedNotification("Info", "History job retention updated",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
        } catch (OptimisticLockingFailureException e) {
            UiUtils.showSanitizedNotification("Warning",
                    "History job retention has been concurrently modified, please try again", Notification.Type.WARNING_MESSAGE);
            // The stored retention is loaded again so the widget drops the rejected edits and
            // shows what is now stored.
            HistoryJobsRetention freshRetention = this.dravevanApi.getSettingsService().getHistoryJobsRetention();
            widget.setRetention(freshRetention);
        }
    }

    /**
     * Builds the API push job panel. The push endpoint returns Result values instead of throwing,
     * so success and failure are checked explicitly.
     */
    private void onCustomPushRetentionSettingsOpened(MPanel stack) {
        PushRetentionWidget widget = new PushRetentionWidget(this.getRole());
        widget.setSaveConsumer(retention -> this.onCustomPushRetentionConfigConfirmation(widget, retention));

        widget.setRunOpNowNotifier(() -> {
            // On success the notice shows the number of removed push jobs; on failure it shows the
            // text of the Result's error.
            final Result<Long> result = this.dravevanApi.getPushEndpoint().startRetention(this.getUser());

            if (result.isSuccess()) {
                UiUtils.showSanitizedNotification("Info", result.get() + " push job(s) removed",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } else {
                UiUtils.showSanitizedNotification("Info", result.error().toString(),
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        });

        widget.build();
        final Result<PushRetention> result = this.dravevanApi.getPushEndpoint().getRetention(this.getUser());

        // The widget is registered for events and placed in the panel only when the retention
        // loads. If loading fails, only a warning with the error code is shown and the panel gets
        // no content from this callback.
        if (result.isSuccess()) {
            widget.setRetention(result.get());
            this.addEventListener(widget);
            stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
        } else {
            UiUtils.showSanitizedNotification("Warning", "Failed to get push job retention: " + result.error().getErrorCode(), Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Unlike backup and history job retention, no version is compared here before saving;
     * concurrent changes are handled only if updateRetention throws
     * OptimisticLockingFailureException.
     */
    private void onCustomPushRetentionConfigConfirmation(PushRetentionWidget widget, PushRetention retention) {
        try {
            // The command is built from just three fields of the edited retention: enabled, policy
            // and retention value.
            PushRetentionUpdateCommand command = PushRetentionUpdateCommand.builder()
                    .enabled(retention.isEnabled())
                    .policy(retention.getPolicy())
                    .retentionValue(retention.getRetentionValue())
                    .build();
            final Result<PushRetention> savedRetentionResult = this.dravevanApi.getPushEndpoint().updateRetention(
                    command,
                    this.getUser()
            );
            // A failed Result only shows a warning; the widget keeps the user's edits so they can
            // try again.
            if (savedRetentionResult.isSuccess()) {
                widget.setRetention(savedRetentionResult.get());
                UiUtils.showSanitizedNotification("Info", "Push job retention updated",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } else {
                UiUtils.showSanitizedNotification("Warning", "Push job retention update failed, please try again",
                        Notification.Type.WARNING_MESSAGE);
            }
        } catch (OptimisticLockingFailureException e) {
            UiUtils.showSanitizedNotification("Warning",
                    "Push job retention has been concurrently modified, please try again", Notification.Type.WARNING_MESSAGE);
            //reload retention
            Result<PushRetention> result = this.dravevanApi.getPushEndpoint().getRetention(this.getUser());
            // If the reload also fails, the widget keeps the values it had and a second warning is
            // shown.
            if (result.isSuccess()) {
                widget.setRetention(result.get());
            } else {
                UiUtils.showSanitizedNotification("Warning", "Failed to get modified version of push job retention", Notification.Type.WARNING_MESSAGE);
            }
        }
    }

    private void onPerTagConnectorsSettingsOpened(MPanel stack) {

        // The grid pages through the current user's connector config groups. getEntities returns
        // one page for the search text and Pageable, and size returns the total for that same
        // text, which the grid uses for paging.
        GridWidget<ConnectorGroupInfoDto> grid = new GridWidget<ConnectorGroupInfoDto>(new EntityProvider<ConnectorGroupInfoDto>() {
            @Override
            public List<ConnectorGroupInfoDto> getEntities(String query, Pageable limit) {
                return SettingsView.this.dravevanApi.getSettingsService().pageConnectorConfigGroup(SettingsView.this.getUser(), query, limit);
            }

            @Override
            public int size(String query) {
                return SettingsView.this.dravevanApi.getSettingsService().getConnectorConfigGroupSize(SettingsView.this.getUser(), query);
            }
        });

        //config for Comment window
        config = new CommentWindow.Config<>(
                (comment, connectorConfigGroup) -> {
                    // The comment is owned by the current account and linked to the group before
                    // saving. Saving refreshes the grid and clears the selection, so the comment
                    // icon column shows that the group now has comments.
                    comment.setOwner(getAccount());
                    comment.setConnectorConfigGroup(connectorConfigGroup);
                    comment = dravevanApi.getCommentService()
                            .saveComment(comment, connectorConfigGroup, getUser());
                    grid.refreshRows();
                    grid.resetSelectionModel();
                    return comment;
                },
                (comment, connectorToTag) -> {
                    // After a delete the grid is refreshed only when the group has no comments
                    // left, which is the one case where its row's comment icon has to go.
                    dravevanApi.getCommentService().deleteComment(comment, connectorToTag, getUser());
                    if (!dravevanApi.getCommentService().hasComments(connectorToTag, getUser())) {
                        grid.refreshRows();
                        grid.resetSelectionModel();
                    }
                },
                connectorToTag -> {
                    // The window header has a single line with the group's name.
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                            .text("Connector per tag: " + connectorToTag.getName()).build();
                    return Collections.singletonList(first);
                },
                dravevanApi.getCommentService()::getComments
        );

        grid.getGrid().addColumn(ConnectorGroupInfoDto::getName)
                .setSortProperty("name")
                .setCaption("Name")
                .setMaximumWidth(200)
                .setId("name");

        grid.getGrid().addColumn(ConnectorGroupInfoDto::getDescription)
                .setSortProperty("description")
                .setCaption("Description")
                .setMaximumWidth(200)
                .setId("description");

        // Ports are shown sorted and joined by commas; for example SSH ports {2222, 22} show as
        // "22,2222". The intersection cast with Serializable makes the lambda serializable, so the
        // grid can be stored with the session.
        grid.getGrid().addColumn((ValueProvider<ConnectorGroupInfoDto, String> & Serializable) c -> getPortsGridRepresentation(c.getSshPorts()))
                .setSortProperty("sshPorts")
                .setCaption("SSH")
                .setId("sshPorts")
                .setSortable(false)
                .setStyleGenerator((StyleGenerator<ConnectorGroupInfoDto> & Serializable) connectorGroupInfoDto -> {

                    // A disabled SSH connector in the group gives this cell the strike-through
                    // style.
                    ConnectorConfigGroupEntity configGroup = connectorGroupInfoDto.getConnectorconfigGroup();
                    return resolveDisabledConnectorStyle(ConnectorType.SSH, configGroup);
                });
        grid.getGrid().addColumn((ValueProvider<ConnectorGroupInfoDto, String> & Serializable) c -> getPortsGridRepresentation(c.getTelnetPorts()))
                .setSortProperty("telnetPorts")
                .setCaption("Telnet")
                .setId("telnetPorts")
                .setSortable(false)
                .setStyleGenerator((StyleGenerator<ConnectorGroupInfoDto> & Serializable) connectorGroupInfoDto -> {
                    // Same check as the SSH column, here for TELNET connectors.
                    ConnectorConfigGroupEntity configGroup = connectorGroupInfoDto.getConnectorconfigGroup();
                    return resolveDisabledConnectorStyle(ConnectorType.TELNET, configGroup);
                });
        // HTTP and HTTPS cells show the DTO's value as it is, with no sorting, joining or
        // strike-through style.
        grid.getGrid().addColumn(ConnectorGroupInfoDto::getHttpPorts)
                .setSortProperty("httpPorts")
                .setCaption("HTTP")
                .setId("httpPorts")
                .setSortable(false);
        grid.getGrid().addColumn(ConnectorGroupInfoDto::getHttpsPorts)
                .setSortProperty("httpsPorts")
                .setCaption("HTTPS")
                .setId("httpsPorts")
                .setSortable(false);
        grid.getGrid().addColumn(ConnectorGroupInfoDto::getTagName)
                .setSortProperty("tagName")
                .setCaption("Tag")
                .setId("tagName");

        //Comment col
        grid.getGrid().addComponentColumn((ValueProvider<ConnectorGroupInfoDto, Component> & Serializable) this::buildCommentColumnIfConnectorGroupHasComments)
                .setSortable(false)
                .setId("comment");

        // One form instance serves both Add and Edit. After a successful save it reloads the grid
        // rows.
        connectorGroupWindow = new ConnectorGroupWindow(dravevanApi);
        connectorGroupWindow.setSuccessClickListener(o -> grid.refreshRows());

        grid.addHeaderComponent(
                new MButton()
                        .withCaption("Add")
                        .withListener((Button.ClickListener & Serializable) e -> {

                            // Add opens the form with a template group from ConnectorUtils. The
                            // button is shown only when the role is not READ_ONLY.
                            connectorGroupWindow.buildAndShow(
                                    ConnectorUtils.getDefaultConnectorConfigGroup(), getRole()
                            );
                            connectorGroupWindow.withCaptionAsOneLine("Add per-Tag connector settings");
                        }), (ComponentCondition) () -> Role.READ_ONLY != getRole()
        );

        grid.addHeaderComponent(
                new MButton()
                        .withCaption("Edit")
                        .withListener((Button.ClickListener & Serializable) e -> {
                            // Edit needs exactly one selected row and a role other than READ_ONLY.
                            // The selection is cleared once the form is open.
                            connectorGroupWindow.buildAndShow(
                                    grid.getFirstSelectedEntity().getConnectorconfigGroup(), getRole()
                            );
                            connectorGroupWindow.withCaptionAsOneLine("Edit per-Tag connector settings");
                            grid.resetSelectionModel();
                        }),
                new MultiCondition().add((ComponentCondition) () -> Role.READ_ONLY != getRole()).add(DefinedConditions.SELECTION_ONE)
        );


        grid.addHeaderComponent(
                new MButton()
                        .withCaption("Remove")
                        .withListener((Button.ClickListener & Serializable) e -> {
                            // Every selected group is sent to the service in one delete request.
                            try {
                                this.dravevanApi.getSettingsService().deleteConnectorGroupConfig(
                                        getUser(),
                                        ConnectorUtils.translateToDeleteDto(grid.getSelectedEntities())
                                );
                            } catch (ConnectorGroupDeleteException ex) {
                                UiUtils.showSanitizedNotification(
                                        "Removal failed",
                                        ex.getMessage(),
                                        Notification.Type.HUMANIZED_MESSAGE
                                );
                                return;
                            }

                            grid.refreshRows();
                            grid.resetSelectionModel();
                            UiUtils.showSanitizedNotification(
                                    "Info",
                                    "Connector group(s) has been removed",
                                    Notification.Type.HUMANIZED_MESSAGE
                            );
                        }),
                new MultiCondition().add((ComponentCondition) () -> Role.READ_ONLY != getRole()).add(DefinedConditions.SELECTION_POSITIVE)
        );

        // Multi-selection is turned on after the buttons are added. Edit and Comment still work on
        // one row, through their SELECTION_ONE condition.
        grid.withMultiSelectionModel();
        //SearchField
        grid.addSearchField();
        //Comment btn
        grid.addHeaderComponent(
                new MButton()
                        .withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            // Opens the full comment window for the single selected group.
                            final ConnectorGroupInfoDto dto = grid.getFirstSelectedEntity();

                            //closing already opened windows, allowing only one CommentWindow per connector group
                            commentWindows.forEach(window -> {
                                // Windows already open on the same group are closed first, so at
                                // most one comment window per group stays open.
                                if (Objects.equals(window.getCommentsTarget(), dto.getConnectorconfigGroup())) {
                                    window.close();
                                }
                            });

                            CommentWindow<ConnectorConfigGroupEntity> commentWindow =
                                    new CommentWindow<>(
                                            getRole(),
                                            dto.getConnectorconfigGroup()
                                    );
                            // The shared config gives this window the save, delete, header and
                            // load callbacks defined above.
                            commentWindow.setConfig(config);
                            //register for events
                            addEventListener(commentWindow);
                            commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            // The close listener is registered before the window is added to the
                            // set, so every tracked window removes itself when closed, including
                            // when onEvent closes it.
                            commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                            commentWindows.add(commentWindow);

                        }),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );


        // The grid goes into a full-width padded layout inside the panel's content.
        stack.setContent(new MPanel().withContent(
                new MCssLayout().withFullWidth()
                        .withStyleName("padding", "s")
                        .add(grid))
                .withStyleName("stackpanel-content"));

        // The field is set only now, after setup is finished, so onEvent never refreshes a
        // half-built grid.
        perTagConnectorGroupGrid = grid;
    }

    /**
     * Runs for each rendered row and asks the comment service whether the group has comments. If
     * it has, the cell gets an icon button that opens a PARTIAL comment window; if not, it returns
     * null and the cell has no component.
     */
    private Component buildCommentColumnIfConnectorGroupHasComments(ConnectorGroupInfoDto connectorGroupDto) {
        if (dravevanApi.getCommentService().hasComments(connectorGroupDto.getConnectorconfigGroup(), getUser())) {
            return new MButton()
                    .withListener(((Button.ClickListener & Serializable) e -> {
                        //closing already opened windows
                        commentWindows.forEach(window -> {
                            // As with the Comment button, other windows on the same group are
                            // closed before a new one opens.
                            if (Objects.equals(window.getCommentsTarget(), connectorGroupDto.getConnectorconfigGroup())) {
                                window.close();
                            }
                        });
                        CommentWindow<ConnectorConfigGroupEntity> commentWindow =
                                new CommentWindow<>(getRole(), connectorGroupDto.getConnectorconfigGroup());
                        commentWindow.setConfig(config);
                        addEventListener(commentWindow);
                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                        commentWindows.add(commentWindow);
                    }))
                    .withStyleName("borderless")
                    .withStyleName("icon-only")
                    .withStyleName("cursor-pointer")
                    .withStyleName("grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);
        } else {
            return null;
        }
    }

    /**
     * Sorts the ports in ascending order and joins them with commas and no spaces; an empty
     * collection gives "".
     */
    private String getPortsGridRepresentation(Collection<Integer> ports) {
        return ports.stream()
                .sorted(Comparator.comparingInt(i -> i))
                .map(i -> Integer.toString(i))
                .collect(Collectors.joining(","));

    }

    /**
     * Handles tag changes: clears the selection and reloads the grid if it is built and visible,
     * then closes the add/edit form, since the tag it refers to may have changed or been removed.
     */
    private void refreshConnectorConfigGroupSettingsWidget() {
        if (Objects.nonNull(perTagConnectorGroupGrid) && perTagConnectorGroupGrid.isVisible()) {
            perTagConnectorGroupGrid.resetSelectionModel();
            perTagConnectorGroupGrid.refreshRows();
        }
        if (Objects.nonNull(this.connectorGroupWindow)) {
            this.connectorGroupWindow.close();
        }
    }

    /**
     * Appends "strike-through" once for each connector config of the given type whose enabled flag
     * is Boolean.FALSE. A null flag does not count as disabled. With no match the result is "", so
     * the cell gets no extra style; with one disabled SSH config the SSH cell gets
     * "strike-through".
     */
    private String resolveDisabledConnectorStyle(ConnectorType connectorType, ConnectorConfigGroupEntity connectorConfigGroup) {
        final StringBuilder builder = new StringBuilder();
        connectorConfigGroup.getConnectorConfigs().forEach(connectorConfig -> {
            if (Boolean.FALSE.equals(connectorConfig.getEnabled()) && connectorConfig.getType() == connectorType) {
                builder.append("strike-through");
            }
        });
        return builder.toString();
    }

    /**
     * The default group is loaded once, when this panel is built. That same entity is captured by
     * the confirm listener and updated after each successful save.
     */
    private void onDefaultConnectorsSettingsOpened(MPanel stack) {
        ConnectorConfigGroupEntity defaultConnectorConfigGroup = this.dravevanApi.getSettingsService().getDefaultConnectorConfigGroup(this.getUser());

        this.connectorsSettingsWidget = new ConnectorsSettingsWidget(
                this.getRole(),
                Lists.newArrayList(defaultConnectorConfigGroup.getConnectorConfigs())
        );
        this.connectorsSettingsWidget.setConfirmOnlyUpdated(false);
        // Each confirmation sends the captured default group together with the edited connectors
        // reported by the event.
        this.connectorsSettingsWidget.addConfirmListener(confirmEvent -> this.onConnectorsSettingsConfirmation(defaultConnectorConfigGroup, confirmEvent));
        this.connectorsSettingsWidget.build();

        stack.setContent(
                new MPanel()
                        .withContent(this.connectorsSettingsWidget)
                        .withStyleName("stackpanel-content")
        );
    }

    private void onConnectorsSettingsConfirmation(ConnectorConfigGroupEntity defaultConnectorConfigGroup, ConnectorsSettingsWidget.ConfirmEvent event) {
        Collection<ConnectorConfigEntity> updatedConnectorConfigs = event.getUpdatedConnectorConfigs();
        // The edited connectors are merged into the in-memory default group only after the update
        // succeeds. If the update fails, this entity keeps its previous values.
        // Id and name come from the default group, but only the connectors reported as updated are
        // sent.
        final ConnectorGroupUpdateDto connectorGroupUpdateDto =
                ConnectorGroupUpdateDto.builder()
                        .id(defaultConnectorConfigGroup.getId())
                        .name(defaultConnectorConfigGroup.getName())
                        .connectorUpdateDtoCollection(
                                ConnectorUtils.translateToUpdateDto(
                                        updatedConnectorConfigs
                                )
                        ).build();

        // Any exception from the update is logged and shown as a warning, and the method returns
        // before the in-memory merge below.
        try {
            this.dravevanApi.getSettingsService().updateConnectorGroupConfig(getUser(), connectorGroupUpdateDto);
        } catch (Exception e) {
            log.warn("Failed to update default connector settings", e);
            UiUtils.showSanitizedNotification("Connector settings", "Connector settings could not be applied.",
                    Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Reached only after the update succeeded. The in-memory group then matches what was
        // saved, so later confirmations start from the current values.
        ConnectorUtils.replaceConnectors(defaultConnectorConfigGroup.getConnectorConfigs(), updatedConnectorConfigs);
        UiUtils.showSanitizedNotification("Connector settings", "New connector settings have been applied.",
                Notification.Type.HUMANIZED_MESSAGE);
    }

    /**
     * The license key is read once, when the panel is built, and is shown as the "current" value
     * in every confirmation dialog opened from this panel.
     */
    private void onLicenseSettingsOpened(MPanel stack) {
        String currentLicenseKey = this.dravevanApi.getSettingsService().getLicenseKey();

        LicenseSettingsWidget widget = new LicenseSettingsWidget(this.getRole(), currentLicenseKey, getEnvironment());

        final MCssLayout components = new MCssLayout();

        // Saving does not change the key at once. It opens a confirmation dialog and attaches the
        // widget's event to it as data; saveLicenseKeyConfirmation later reads the new key from
        // that data.
        widget.addConfirmListener(confirmEvent -> {
            LicenseSettingsWidget.ConfirmEvent event = (LicenseSettingsWidget.ConfirmEvent) confirmEvent;

            String newLicenseKey = event.getLicenseKey();

            ConfirmDialogPopupV3 dialogPopupWidget = buildLicenseKeyConfirmDialog(currentLicenseKey, newLicenseKey, components);
            dialogPopupWidget.setData(event);
            // The dialog is added to the panel's layout before show is called.
            components.add(dialogPopupWidget);

            dialogPopupWidget.show();
        });

        widget.setConfirmButtonCaption("Save");
        widget.build();

        this.addEventListener(widget);
        stack.setContent(new MPanel(components.withFullWidth().add(widget)).withStyleName("stackpanel-content"));
    }

    private ConfirmDialogPopupV3 buildLicenseKeyConfirmDialog(String currentLicenseKey, String newLicenseKey, MCssLayout mCssLayout) {

        ConfirmDialogPopupV3.Configuration configuration;
        // With the offline-licensing profile, the value being changed is shown as a license file
        // path. Otherwise the dialog warns that zones and devices, including their backups, are
        // replaced.
        boolean isOfflineLicensing = this.getEnvironment().acceptsProfiles(Profiles.of("offline-licensing"));

        // Both paths are shown in bold with break-spaces and break-all styling, so long paths wrap
        // inside the dialog instead of overflowing it.
        if (isOfflineLicensing) {
            configuration = ConfirmDialogPopupV3.Configuration.builder()
                    .title("Change license file path?")
                    .descriptionLayout(
                            new MCssLayout()
                                    .add(
                                            new MLabel()
                                                    .withContentMode(ContentMode.HTML)
                                                    .withContent(
                                                            new DivElement()
                                                                    .withContent(new BoldElement().withContent(TextElement.of("Are you sure you want to change the license file path?")))
                                                                    .withContent(new LineBreakElement())
                                                                    .withContent(new LineBreakElement())
                                                                    .withContent(
                                                                            new SpanElement()
                                                                                    .withContent(TextElement.of("Current license path: "))
                                                                                    .withContent(
                                                                                            new BoldElement()
                                                                                                    .withContent(TextElement.of(currentLicenseKey))
                                                                                                    .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WHITE_SPACE, "break-spaces"))
                                                                                                    .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WORD_BREAK, "break-all"))
                                                                                    )
                                                                    )
                                                                    .withContent(new LineBreakElement())
                                                                    .withContent(
                                                                            new SpanElement()
                                                                                    .withContent(TextElement.of("New license path: "))
                                                                                    .withContent(
                                                                                            new BoldElement()
                                                                                                    .withContent(TextElement.of(newLicenseKey))
                                                                                                    .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WHITE_SPACE, "break-spaces"))
                                                                                                    .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WORD_BREAK, "break-all"))
                                                                                    )
                                                                    )
                                                                    .composeHTMLElement()
                                                    )
                                    )
                    ).build();
        } else {

            // Under online licensing the dialog shows only the warning text with the application
            // name, not the old or new key.
            configuration = ConfirmDialogPopupV3.Configuration.builder()
                    .title("Warning: changing your license key has severe consequences!")
                    .descriptionLayout(
                            new MCssLayout()
                                    .add(
                                            new Span(
                                                    String.format("Zones and device addresses are bound to license keys. Changing your license key will remove all of the current zones and devices (including their backups!) " +
                                                            "from your %s system and add the zones and devices from the new license key into the system.", ApplicationName.VALUE))
                                    )
                    ).build();
        }

        ConfirmDialogPopupV3 dialogWidget = new ConfirmDialogPopupV3(
                new MVerticalLayout(),
                configuration,
                "confirm-dialog-max-size"
        );

        // Confirm hands the dialog to saveLicenseKeyConfirmation. Decline closes it and also
        // removes it from the layout it was added to.
        dialogWidget.setConfirmationListener(() -> saveLicenseKeyConfirmation(dialogWidget));
        dialogWidget.setDeclineListener(() -> {
            dialogWidget.close();
            mCssLayout.removeComponent(dialogWidget);
        });

        return dialogWidget;
    }

    private void saveLicenseKeyConfirmation(ConfirmDialogPopupV3 dialogWidget) {

        // The event attached by the confirm listener in onLicenseSettingsOpened gives the key to
        // save.
        LicenseSettingsWidget.ConfirmEvent event = (LicenseSettingsWidget.ConfirmEvent) dialogWidget.getData();
        String licenseKey = event.getLicenseKey();

        try {
            // The change is made for the view's group, with a copy of the session user. The dialog
            // closes only when the service call succeeds.
            this.dravevanApi.getSettingsService().changeLicenseKey(licenseKey, this.getGroup(), this.getUser().copy());
            dialogWidget.close();
            UiUtils.showSanitizedNotification("Info", "License key has been successfully changed.",
                    Notification.Type.ASSISTIVE_NOTIFICATION);

        } catch (ServiceException e) {

            // On failure the dialog stays open and the error code selects the notice. Invalid key,
            // usage exceeded, the file save failure and an unreachable licensing service have
            // fixed texts; the certificate, validity, revocation and server-time codes show the
            // exception's own message.
            switch (e.getErrorCode()) {
                case INVALID_LICENSE_KEY: {
                    UiUtils.showSanitizedNotification("Warning", "Invalid license key.",
                            Notification.Type.WARNING_MESSAGE);
                    break;
                }
                case LICENSE_USAGE_EXCEEDED: {
                    UiUtils.showSanitizedNotification("Warning", "License key usage exceeded.",
                            Notification.Type.WARNING_MESSAGE);
                    break;
                }
                case LICENSE_REVOKED:
                case LICENSE_CERTIFICATE_LOADING_ERROR:
                case LICENSE_VALIDITY_FAILED:
                case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
                case LICENSE_CERTIFICATE_GENERIC:
                case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
                case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME: {
                    UiUtils.showSanitizedNotification("Warning", e.getMessage(),
                            Notification.Type.WARNING_MESSAGE);
                    break;
                }
                case PROP_FILE_LICENSE_KEY_SAVE_FAILURE: {
                    UiUtils.showSanitizedNotification("Warning", new DivElement()
                                    .withContent(TextElement.of("Failed to save the license key into " + ApplicationName.VALUE + " properties file."))
                                    .withContent(new LineBreakElement())
                                    .withContent(TextElement.of("Check properties privileges and try again, please.")),
                            Notification.Type.WARNING_MESSAGE);
                    break;
                }
                case LICENSING_UNREACHABLE: {
                    UiUtils.showSanitizedNotification("Info", "Licensing service is offline now. Try later, please.",
                            Notification.Type.WARNING_MESSAGE);
                    break;
                }
                // Any other error code shows "Invalid license key." as an error notification.
                default: {
                    UiUtils.showSanitizedNotification("Error", "Invalid license key.",
                            Notification.Type.ERROR_MESSAGE);
                    break;
                }
            }

        }
    }

    /**
     * The widget is told whether isPanoptaProfileActive() returns true. Saving sets the view's
     * group on the settings, stores them with a copy of the user, and puts the saved object back
     * into the widget.
     */
    private void onSystemSettingsStackOpened(MPanel stack) {
        SystemSettingsWidget widget = new SystemSettingsWidget(this.getRole(), this.isPanoptaProfileActive());
        final SystemSettingsWidget.OpsDeclaration opsDeclaration = new SystemSettingsWidget.OpsDeclaration(
                saved -> {
                    // The group is set before saving, so the stored settings belong to the current
                    // group whatever the widget had.
                    saved.setGroup(this.getGroup());
                    this.dravevanApi.getSettingsService().saveSystemSettings(saved, this.getUser().copy());
                    UiUtils.showSanitizedNotification("Info", "System settings have been saved.",
                            Notification.Type.ASSISTIVE_NOTIFICATION);
                    widget.setConfig(saved);
                }
        );
        widget.setOpsDeclaration(opsDeclaration);
        widget.build();
        // The current settings are loaded only after build, and are loaded without passing the
        // user.
        final SystemSettings systemSettings = dravevanApi.getSettingsService().getSystemSettings();
        widget.setConfig(systemSettings);
        addEventListener(widget);
        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

}
