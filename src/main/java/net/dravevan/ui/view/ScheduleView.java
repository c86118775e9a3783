/*
 * Builds the schedules settings screen: a multi-select grid of schedules with add, remove,
 * make-default, comment and search controls, plus a tabbed window listing what the schedules
 * drive. enter calls buildUi, which recreates the comment config, the tab widgets and the tasks
 * window before calling buildScheduleGrid, because the grid's header code attaches listeners to
 * that window. buildScheduleGrid stores the grid in schedulesGridWidget, and onEvent and the
 * comment callbacks rely on that field and on scheduledDevicesGridWidget to refresh rows when
 * schedules, presets, devices, tags, owners or comments change. Tab contents are reloaded from
 * VaadinScheduleService on tab selection, and the backups and imports tabs are also reloaded when
 * the window is opened.
 */
package net.dravevan.ui.view;

import com.google.common.collect.Sets;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.FieldEvents;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.window.WindowMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetClonedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetCreatedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetRemovedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetUpdatedEvent;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.ScheduleConfigurationWidget;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;

import org.springframework.data.domain.Pageable;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.event.SyncPresetCreatedEvent;
import software.pritanor.dravevan.nms.spi.event.SyncPresetDeletedEvent;
import software.pritanor.dravevan.nms.spi.event.SyncPresetUpdatedEvent;

/**
 * Spring-managed Vaadin view registered under VIEW; each instance keeps its own grid, tab widgets
 * and open comment windows, all rebuilt whenever buildUi runs.
 */
@Slf4j
@SpringView(name = ScheduleView.VIEW)
public class ScheduleView extends AbstractApplicationView {

    private static final long serialVersionUID = -2438609436336592542L;

    /**
     * Navigation name used both by the SpringView annotation and by getViewName, so the two always
     * match.
     */
    public static final String VIEW = "menu/settings/schedules";

    private final VaadinScheduleService vaadinScheduleService;
    /**
     * Only the device grid inside ScheduledDevicesGridWidget reads this service.
     */
    private final VaadinDeviceService deviceService;
    private final VaadinCommentService vaadinCommentService;

    /**
     * Assigned at the end of buildScheduleGrid; event handlers and comment callbacks dereference
     * it, so they assume buildUi has already run.
     */
    private GridWidget<ScheduleEntity> schedulesGridWidget;

    /**
     * Open comment windows, kept to one per schedule because the Comments handlers close any
     * window for the same target before opening another. A concurrent set is used because closing
     * a window inside forEach fires its close listener, which removes it from this set during
     * iteration; a weakly consistent iterator tolerates that.
     */
    private Set<CommentWindow<ScheduleEntity>> commentWindows = Sets.newConcurrentHashSet();
    /**
     * Shared by every comment window opened from this view; recreated on each buildUi.
     */
    private CommentWindow.Config<ScheduleEntity> config;

    /**
     * One window instance reused across openings; its tabs hold the widgets declared below.
     */
    private ScheduleTasksWindowWidget scheduledTasksWindow;
    private ScheduledDevicesGridWidget scheduledDevicesGridWidget;
    private ScheduledTasksWidget scheduledImportsTasksWidget;
    private ScheduledTasksWidget scheduledNetworkScansTasksWidget;
    private ScheduledTasksWidget scheduledConfigPushesTasksWidget;
    private ScheduledTasksWidget scheduledRetentionCleanupJobsTasksWidget;
    /**
     * Current browser-resize subscription, replaced on each buildUi and dropped in detach so
     * listeners do not pile up on the UI event bus.
     */
    private EventBusListener<Page.BrowserWindowResizeEvent> resizeListener;

    @Override
    public String getViewName() {
        return VIEW;
    }

    // UI

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // The base class handles the event first, then the whole layout is rebuilt for the current
        // role, so every navigation to this view starts from fresh widgets.
        super.enter(event);

        buildUi(getRole());
    }

    @Override
    public void detach() {
        // Null if the view detaches before buildUi ever ran.
        if (resizeListener != null) {
            getUiEventBus().unsubscribe(resizeListener);
        }
        super.detach();
    }

    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // Preset and device-set events are handled here independently of the type chain below, so
        // an event can cause a refresh here and still be matched by a branch below.
        schedulesUsedOnLiveUpdates(event);

        if (event instanceof EntitySetChangeEvent) {

            EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
            // Only set changes on schedules reload the schedule grid in this branch; other entity
            // classes end here without touching the device grid.
            if (Objects.equals(esce.getEntityClass(), ScheduleEntity.class)) {
                schedulesGridWidget.refreshRows();
            }

        } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(getAccount().getId())) {

            // Reached only when the tag event concerns this view's account; device rows are
            // re-queried so the change shows.
            scheduledDevicesGridWidget.refresh();

        } else if (event instanceof DeviceTagsChangedEvent) {

            // Any device tag change reloads the device grid, with no account check.
            scheduledDevicesGridWidget.refresh();

        } else if (event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(getAccount())) {

            // Only owner changes involving the current account reload the device grid.
            scheduledDevicesGridWidget.refresh();

        } else if (event instanceof CommentEvent) {

            CommentEvent ce = (CommentEvent) event;
            // Comments on other target types are ignored; only the commented schedule's row is
            // redrawn, so its comment button can appear or disappear.
            if (ce.getCommentTarget() instanceof ScheduleEntity) {
                schedulesGridWidget.updateRow((ScheduleEntity) ce.getCommentTarget());
            }
        }
    }

    /**
     * Reloads the whole schedule grid for any push or sync preset lifecycle event, for a change to
     * a ScanPreset, and for a set change of DeviceEntity; each check is a separate if.
     */
    private void schedulesUsedOnLiveUpdates(AbstractBaseEvent<DravevanUser> event) {
        if (event instanceof PushPresetCreatedEvent
                || event instanceof PushPresetRemovedEvent
                || event instanceof PushPresetClonedEvent
                || event instanceof PushPresetUpdatedEvent
                || event instanceof SyncPresetCreatedEvent
                || event instanceof SyncPresetDeletedEvent
                || event instanceof SyncPresetUpdatedEvent) {
            schedulesGridWidget.refreshRows();
        }

        if (event instanceof EntityChangeEvent && ((EntityChangeEvent) event).getEntity() instanceof ScanPreset) {
            schedulesGridWidget.refreshRows();
        }

        if (event instanceof EntitySetChangeEvent && ((EntitySetChangeEvent) event).getEntityClass().equals(DeviceEntity.class)) {
            schedulesGridWidget.refreshRows();
        }
    }

    @Override
    protected void buildUi(Role role) {

        // Clears the previous layout so a repeated buildUi, run on every enter, does not stack
        // grids.
        this.removeAllComponents();

        // Four callbacks for CommentWindow: save, delete, header lines and loading. They read
        // schedulesGridWidget at call time, which is assigned later in this method.
        config = new CommentWindow.Config<ScheduleEntity>(
                (comment, schedule) -> {
                    // Owner and schedule are set before saving, and the instance returned by the
                    // service is what the window receives.
                    comment.setOwner(getAccount());
                    comment.setSchedule(schedule);
                    comment = vaadinCommentService.saveComment(comment, schedule, getUser().copy());

                    // Redraws the row so the comment button column reflects the new comment.
                    schedulesGridWidget.updateRow(schedule);
                    return comment;
                },
                (comment, schedule) -> {
                    vaadinCommentService.deleteComment(comment, schedule, getUser().copy());
                    // The row is redrawn only once the last comment is gone, since until then the
                    // comment button still applies.
                    if (!vaadinCommentService.hasComments(schedule, getUser().copy())) {
                        schedulesGridWidget.updateRow(schedule);
                    }
                },
                (schedule) -> {
                    // Produces a single header line; a schedule named Nightly yields Schedule:
                    // Nightly.
                    String info = "Schedule: " + schedule.getName();
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text(info).build();
                    return Collections.singletonList(first);
                },
                vaadinCommentService::getComments);


        // Fetched once here to seed the backups tab; later window openings and tab switches fetch
        // again.
        Set<ScheduleEntity> schedules = vaadinScheduleService.getSchedules();

        scheduledDevicesGridWidget = new ScheduledDevicesGridWidget();
        // Copied into a list for the combo box; setSchedules also preselects the default schedule
        // and refreshes the device grid.
        scheduledDevicesGridWidget.setSchedules(new ArrayList<>(schedules));
        scheduledImportsTasksWidget = new ScheduledTasksWidget("No scheduled imports");
        scheduledNetworkScansTasksWidget = new ScheduledTasksWidget("No scheduled network scans");
        scheduledConfigPushesTasksWidget = new ScheduledTasksWidget("No scheduled config pushes");
        scheduledRetentionCleanupJobsTasksWidget = new ScheduledTasksWidget("No scheduled cleanup jobs");

        // Must exist before buildScheduleGrid runs, because that method registers a detach
        // listener on this window.
        scheduledTasksWindow = new ScheduleTasksWindowWidget();

        // Acts only while the backups tab is selected: the device grid is refreshed, then fills
        // the window when maximized or returns to undefined height otherwise. The window's own
        // listener toggles its style separately.
        scheduledTasksWindow.addWindowModeChangeListener((Window.WindowModeChangeListener) event -> {
            if (scheduledTasksWindow.tabSheet.getSelectedTab().equals(scheduledDevicesGridWidget)) {
                scheduledDevicesGridWidget.refresh();
                if (event.getWindowMode().equals(WindowMode.MAXIMIZED)) {
                    scheduledDevicesGridWidget.gridWidget.setSizeFull();
                } else {
                    scheduledDevicesGridWidget.gridWidget.setHeightUndefined();
                }
            }
        });

        // Tab order follows these calls; backups is added first, so it is the tab selected when
        // the sheet is first shown.
        scheduledTasksWindow.addTab(scheduledDevicesGridWidget, "Backups");

        // For Panopta profile, we will not add the following tabs:
        if (!isPanoptaProfileActive()) {
            // Imports and network scans tabs are added only when the profile check is false;
            // selectedTabChange still compares against these widgets, which then never become
            // selected.
            scheduledTasksWindow.addTab(scheduledImportsTasksWidget, "Imports");
            scheduledTasksWindow.addTab(scheduledNetworkScansTasksWidget, "Network scans");
        }

        scheduledTasksWindow.addTab(scheduledConfigPushesTasksWidget, "Config pushes");
        scheduledTasksWindow.addTab(scheduledRetentionCleanupJobsTasksWidget, "Retention cleanup jobs");

        // Registered after all tabs are added, so the selection change caused by adding the first
        // tab does not trigger a reload here.
        scheduledTasksWindow.addTabChangeListener((TabSheet.SelectedTabChangeListener) this::selectedTabChange);

        // Margin only at the bottom.
        setMargin(new MarginInfo(false, false, true, false));

        // buildScheduleGrid also assigns schedulesGridWidget as a side effect.
        addComponent(buildScheduleGrid());

        setSizeFull();

        /*
         * Re-show the scheduled tasks window when the browser window is resized.
         */
        if (resizeListener != null) {
            // Drops the subscription from an earlier buildUi before creating a new one.
            getUiEventBus().unsubscribe(resizeListener);
        }
        resizeListener = new EventBusListener<Page.BrowserWindowResizeEvent>() {
            @Override
            public void onEvent(org.vaadin.spring.events.Event<Page.BrowserWindowResizeEvent> event) {
                // Resize the windows if they are open.
                if (UI.getCurrent().getWindows().contains(scheduledTasksWindow)) {
                    // showWindow is called again only when the window is already among the UI's
                    // windows, so a resize never opens a closed window.
                    UiUtils.showWindow(scheduledTasksWindow, getUI());
                }
            }
        };
        getUiEventBus().subscribe(resizeListener);
    }

    /*
     * UI elements
     */

    private ScheduleConfigurationWidget buildAddScheduleWidget(final VaadinScheduleService vaadinScheduleService) {

        // Creates the popup behind the Add button; the parameter shadows the field of the same
        // name and receives that field from buildScheduleGrid.
        ScheduleConfigurationWidget scheduleConfigurationWidget = new ScheduleConfigurationWidget(vaadinScheduleService);

        scheduleConfigurationWidget.addConfirmListener((ce) -> {

            try {
                // On ServiceException the message is shown and the popup stays open; only a
                // successful create hides it and reloads the grid.
                vaadinScheduleService.createSchedule(ce.getCreateScheduleDto(), getUser().copy());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Info", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }

            scheduleConfigurationWidget.setPopupVisible(false);
            schedulesGridWidget.refreshRows();
        });

        return scheduleConfigurationWidget;
    }

    /**
     * Assembles the schedule grid: lazy paging through the service, columns, header actions gated
     * by role and selection, search, and the scheduled tasks and comments buttons. Stores the grid
     * in schedulesGridWidget before returning it.
     */
    private GridWidget<ScheduleEntity> buildScheduleGrid() {

        GridWidget<ScheduleEntity> grid = new GridWidget<>(new EntityProvider<ScheduleEntity>() {

            @Override
            public List<ScheduleEntity> getEntities(String searchText, @NonNull Pageable pageable) {
                // Paging and search are delegated to the service; Lombok's @NonNull makes a null
                // pageable throw NullPointerException before this call.
                return vaadinScheduleService.pageAndSearchSchedules(searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                // The service count is a long narrowed to int, so it must stay within int range.
                return (int) vaadinScheduleService.countAndSearchSchedules(searchText);
            }
        });

        grid.addTitleXssSave("Schedules", false, false);
        BooleanConverter booleanConverter = new BooleanConverter();

        grid.getGrid()

                .addColumn((ValueProvider<ScheduleEntity, String>) ScheduleEntity::getName)
                .setId("name")
                .setExpandRatio(2)
                .setCaption("Schedule");
        // The Boolean flag is rendered as text through BooleanConverter, with no locale given.
        grid.getGrid()

                .addColumn((ValueProvider<ScheduleEntity, String>) s -> booleanConverter.convertToPresentation(s.getIsDefault(), null))
                .setId("isDefault")
                .setExpandRatio(1)
                .setCaption("Default");
        grid.getGrid()

                .addColumn(ScheduleEntity::getUsedOnDevices)
                .setId("usedOnDevices")
                .setCaption("Used on backups");

        //hide 'Used on importers' and 'Used on network scans' columns for Panopta profile:
        if (!isPanoptaProfileActive()) {
            // These two usage columns are added only when the profile check is false, matching the
            // tabs left out in buildUi.
            grid.getGrid()

                    .addColumn(ScheduleEntity::getUsedOnImporters)
                    .setId("usedOnImporters")
                    .setCaption("Used on importers");
            grid.getGrid()

                    .addColumn(ScheduleEntity::getUsedOnNetworkScans)
                    .setId("usedOnNetworkScans")
                    .setCaption("Used on network scans");
        }

        grid.getGrid()

                .addColumn(ScheduleEntity::getUsedOnConfigPush)
                .setId("usedOnConfigPush")
                .setCaption("Used on config pushes");
        // Sorting is off because cells are components; rows without comments get no button.
        grid.getGrid()

                .addComponentColumn(schedule -> buildCommentColumnIfScheduleHasComments(schedule))
                .setSortable(false)
                .setExpandRatio(1)
                .setStyleGenerator((StyleGenerator<ScheduleEntity>) rule -> "text-center").setId("comment");

        ScheduleConfigurationWidget scheduleConfigurationWidget = buildAddScheduleWidget(vaadinScheduleService);

        // Add opens scheduleConfigurationWidget and is gated on a role other than READ_ONLY.
        grid.addHeaderComponent(
                new MButton("Add"),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY),
                scheduleConfigurationWidget
        );

        ConfirmDialogPopupV3 deleteDialogPopup = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .title("Delete schedule")
                        .descriptionLayout(new MCssLayout()
                                .add(new Span("All " + ApplicationName.VALUE + " functions using this schedule will be"))
                                .add(new Br())
                                .add(new Span("re-scheduled to the default schedule, continue?")))
                        .build()
        );

        deleteDialogPopup.setConfirmationListener(() -> {
            // Deletion acts on the whole multi-selection.
            Set<ScheduleEntity> schedulesToDelete = grid.getSelectedEntities();

            // If any selected schedule is the default, nothing is deleted and the dialog stays
            // open, since this return precedes the try whose finally closes it.
            boolean containsDefault = schedulesToDelete.stream().anyMatch(ScheduleEntity::getIsDefault);

            if (containsDefault) {
                UiUtils.showSanitizedNotification("Warning", "Default schedule cannot be deleted.", Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }

            try {
                // The finally closes the dialog on success and on ServiceException alike; only
                // success reloads rows and clears the selection.
                vaadinScheduleService.deleteSchedules(schedulesToDelete, getUser().copy());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return;
            } finally {
                deleteDialogPopup.close();
            }

            grid.refreshRows();
            grid.resetSelectionModel();
        });
        deleteDialogPopup.setDeclineListener(deleteDialogPopup::close);

        // Remove combines the role check with DefinedConditions.SELECTION_POSITIVE.
        grid.addHeaderComponent(
                new MButton("Remove"),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_POSITIVE),
                deleteDialogPopup
        );

        ConfirmDialogPopupV3 makeDefaultDialogPopup = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .title("Change default schedule")
                        .descriptionLayout(new MCssLayout()
                                .add(new Span("All " + ApplicationName.VALUE + " functions set to use the default schedule will be"))
                                .add(new Br())
                                .add(new Span("re-scheduled to the new default schedule, continue?")))
                        .build()
        );

        makeDefaultDialogPopup.setConfirmationListener(() -> {

            try {
                // makeScheduleDefault returns a pair of schedules; both rows are updated in place,
                // then the grid is reloaded and the selection reset.
                Tuple<ScheduleEntity, ScheduleEntity> tuple = vaadinScheduleService.makeScheduleDefault(grid.getFirstSelectedEntity(), getUser().copy());

                grid.updateRows(Arrays.asList(tuple.getX(), tuple.getY()));

                grid.refreshRows();
                grid.resetSelectionModel();
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Info", e.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
            }

            // Closes the dialog whether or not the service threw.
            makeDefaultDialogPopup.close();
        });

        makeDefaultDialogPopup.setDeclineListener(makeDefaultDialogPopup::close);

        // Make default also requires that the first selected schedule is not already the default.
        grid.addHeaderComponent(
                new MButton("Make default"),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
                        .add((ComponentCondition) () -> !grid.getFirstSelectedEntity().getIsDefault()),
                makeDefaultDialogPopup
        );

        grid.addSearchField();

        MButton showScheduledTasksButton = new MButton("Show scheduled tasks");

        // Opens the tasks window through showScheduledTasksWindow.
        showScheduledTasksButton.withListener((Button.ClickListener) this::showScheduledTasksWindow);
        // The button's data is set to a fresh object when the window detaches and cleared again on
        // the button's next focus.
        scheduledTasksWindow.addDetachListener((ClientConnector.DetachListener) event -> showScheduledTasksButton.setData(new Object()));
        showScheduledTasksButton.addFocusListener((FieldEvents.FocusListener) event -> {
            if (showScheduledTasksButton.getData() != null) {
                showScheduledTasksButton.setData(null);
            }
        });

        grid.addHeaderComponent(showScheduledTasksButton);
        grid.addHeaderComponent(

                new MButton()
                        .withCaption("Comments")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener) event -> {

                            // Acts on the first selected schedule and opens the window in FULL
                            // mode, whereas the grid cell button uses PARTIAL.
                            ScheduleEntity schedule = grid.getFirstSelectedEntity();

                            // Closes any window already showing this schedule so only one stays
                            // open per schedule.
                            commentWindows.forEach(window -> {
                                if (Objects.equals(window.getCommentsTarget(), schedule)) {
                                    window.close();
                                }
                            });

                            CommentWindow<ScheduleEntity> commentWindow = new CommentWindow<>(getRole(), schedule);
                            commentWindow.setConfig(config);
                            addEventListener(commentWindow);
                            commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            // Removal on close keeps commentWindows limited to windows still open.
                            commentWindow.addCloseListener((Window.CloseListener) closeEvent -> {
                                        commentWindows.remove(commentWindow);
                                    }
                            );

                            commentWindows.add(commentWindow);
                        }),

                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE));

        // Multi-selection lets Remove delete several schedules in one confirmation.
        grid.withMultiSelectionModel();
        grid.setHeightFull();

        schedulesGridWidget = grid;
        return grid;
    }

    /**
     * Returns a comment button only when the schedule has comments, otherwise null so the cell
     * stays empty. The check runs for each rendered row and asks the comment service obtained
     * through getDravevanApi.
     */
    private Component buildCommentColumnIfScheduleHasComments(ScheduleEntity schedule) {

        if (getDravevanApi().getCommentService().hasComments(schedule, getUser().copy())) {
            return new MButton()
                    .withListener((Button.ClickListener) e -> {

                        commentWindows.forEach(window -> {
                            if (Objects.equals(window.getCommentsTarget(), schedule)) {
                                window.close();
                            }
                        });

                        CommentWindow<ScheduleEntity> commentWindow = new CommentWindow<>(getRole(), schedule);
                        commentWindow.setConfig(config);

                        addEventListener(commentWindow);

                        // PARTIAL mode here, FULL from the header Comments button.
                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        commentWindow.addCloseListener((Window.CloseListener) closeEvent -> {
                                    commentWindows.remove(commentWindow);
                                }
                        );

                        commentWindows.add(commentWindow);
                    })
                    .withStyleName("borderless")
                    .withStyleName("icon-only")
                    .withStyleName("cursor-pointer")
                    .withStyleName("grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);
        }

        return null;
    }

    /**
     * When any scheduled tasks exist, reloads the backups and imports tabs, then opens and focuses
     * the window; otherwise only a notification is shown. The other tabs load when selected
     * through selectedTabChange.
     */
    private void showScheduledTasksWindow(Button.ClickEvent event) {

        if (vaadinScheduleService.scheduledTasksExist()) {
            Set<ScheduleEntity> schedules = vaadinScheduleService.getSchedules();
            scheduledDevicesGridWidget.setSchedules(new ArrayList<>(schedules));

            List<ScheduledTask> scheduledTasks = vaadinScheduleService.getScheduledImportTasks();
            scheduledImportsTasksWidget.setScheduledTasks(scheduledTasks);

            UiUtils.showWindow(scheduledTasksWindow, getUI());
            scheduledTasksWindow.focus();
        } else {
            UiUtils.showSanitizedNotification(
                    "Scheduled tasks",
                    String.format("No scheduled tasks are present in %s.", ApplicationName.VALUE),
                    Notification.Type.HUMANIZED_MESSAGE);
        }
    }

    /**
     * Reloads the newly selected tab from the service. Backups, imports and network scans are
     * exclusive branches, while config pushes and cleanup jobs are separate checks that each match
     * only their own widget, so at most one reload runs per selection.
     */
    private void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {

        if (event.getTabSheet().getSelectedTab().equals(scheduledDevicesGridWidget)) {
            Set<ScheduleEntity> schedules = vaadinScheduleService.getSchedules();
            scheduledDevicesGridWidget.setSchedules(new ArrayList<>(schedules));
        } else if (event.getTabSheet().getSelectedTab().equals(scheduledImportsTasksWidget)) {
            List<ScheduledTask> scheduledTasks = vaadinScheduleService.getScheduledImportTasks();
            scheduledImportsTasksWidget.setScheduledTasks(scheduledTasks);
        } else if (event.getTabSheet().getSelectedTab().equals(scheduledNetworkScansTasksWidget)) {
            List<ScheduledTask> scheduledTasks = vaadinScheduleService.getScheduledScanTasks();
            scheduledNetworkScansTasksWidget.setScheduledTasks(scheduledTasks);
        }

        if (event.getTabSheet().getSelectedTab().equals(scheduledConfigPushesTasksWidget)) {
            List<ScheduledTask> scheduledTasks = vaadinScheduleService.getScheduledPushTasks();
            scheduledConfigPushesTasksWidget.setScheduledTasks(scheduledTasks);
        }

        if (event.getTabSheet().getSelectedTab().equals(scheduledRetentionCleanupJobsTasksWidget)) {
            List<ScheduledTask> scheduledTasks = vaadinScheduleService.getScheduledRetentionCleanupJobs();
            scheduledRetentionCleanupJobsTasksWidget.setScheduledTasks(scheduledTasks);
        }
    }

    /**
     * Spring passes the three services when it creates the view; the UI is built later in enter,
     * not here.
     */
    public ScheduleView(final VaadinScheduleService vaadinScheduleService,
                        final VaadinDeviceService deviceService,
                        final VaadinCommentService vaadinCommentService) {
        this.vaadinScheduleService = vaadinScheduleService;
        this.deviceService = deviceService;
        this.vaadinCommentService = vaadinCommentService;
    }

    /*
     * InnerClasses
     */

    private static final class ScheduledTasksWidget extends MVerticalLayout {

        private static final long serialVersionUID = 5013850045025100312L;

        /**
         * Placeholder shown in bold when a task list is empty.
         */
        private final String noScheduledTasksText;

        ScheduledTasksWidget(final String noScheduledTasksText) {
            this.noScheduledTasksText = noScheduledTasksText;
            setMargin(true);
        }

        /**
         * Rebuilds the content from scratch on each call. An empty list shows the placeholder
         * centered; otherwise each task adds two components, its name in bold and its schedule as
         * an indented label, so three tasks yield six.
         */
        void setScheduledTasks(List<ScheduledTask> scheduledTasks) {

            this.removeAllComponents();

            if (scheduledTasks.isEmpty()) {
                MCssLayout noScheduledTasksLabel = new MCssLayout()
                        .add(new Br())
                        .add(new Bold(noScheduledTasksText))
                        .add(new Br())
                        .add(new Br());

                this.add(noScheduledTasksLabel, Alignment.MIDDLE_CENTER);
            } else {
                for (ScheduledTask scheduledTask : scheduledTasks) {
                    this.add(new Bold(scheduledTask.getTask()));
                    this.add(new MLabel(scheduledTask.getSchedule()).withStyleName("padding-left", "l"));
                }
            }
        }
    }

    /**
     * An inner, non-static class because its grid reads deviceService and getUser from the view.
     * Choosing a schedule in the combo box stores it in selectedSchedule and refreshes the grid,
     * whose provider queries devices for that schedule.
     */
    private final class ScheduledDevicesGridWidget extends MVerticalLayout {

        private static final long serialVersionUID = -7782977723423654460L;

        private final ComboBox<ScheduleEntity> comboBox;
        private final GridWidget<DeviceEntity> gridWidget;

        /**
         * Null until the combo box first gets a value; the provider passes it to deviceService as
         * is.
         */
        private ScheduleEntity selectedSchedule;

        ScheduledDevicesGridWidget() {

            // The grid is built before the combo box, whose value listener refreshes gridWidget.
            this.gridWidget = buildDeviceGrid();
            this.comboBox = buildComboBox();

            addComponent(new MFormLayout(this.comboBox).withMargin(false));
            addComponent(this.gridWidget);

            setMargin(true);
        }

        private GridWidget<DeviceEntity> buildDeviceGrid() {
            GridWidget<DeviceEntity> grid = new GridWidget<>(new EntityProvider<DeviceEntity>() {
                @Override
                public List<DeviceEntity> getEntities(String searchText, Pageable pageable) {
                    // Rows come from deviceService for selectedSchedule and the current user,
                    // re-read on every fetch.
                    return deviceService.pageDevices(selectedSchedule, getUser(), pageable);
                }

                @Override
                public int size(String searchText) {
                    // The long count is narrowed to int, as in the schedule grid.
                    return (int) deviceService.countDevices(selectedSchedule, getUser());
                }
            });

            grid.getGrid()
                    .addColumn((ValueProvider<DeviceEntity, String>) DeviceEntity::getAddress)
                    .setId("address")
                    .setCaption("Address");

            grid.getGrid()
                    .addColumn((ValueProvider<DeviceEntity, String>) DeviceEntity::getDescription)
                    .setId("description")
                    .setCaption("Description");

            // Sorted by address ascending, with no row selection.
            grid.withSort("address", SortDirection.ASCENDING);
            grid.withNoSelectionModel();

            // Unmanaged devices get grid-row-unmanaged; managed devices get an empty style.
            grid.withCellStyleGenerator((StyleGenerator<DeviceEntity>) rule -> {

                DeviceEntity cell = rule;

                StringBuilder builder = new StringBuilder();

                boolean managed = cell.isManaged();

                if (!managed) {
                    builder.append("grid-row-unmanaged");
                }

                return builder.toString();
            });

            return grid;
        }

        private ComboBox<ScheduleEntity> buildComboBox() {

            ComboBox<ScheduleEntity> comboBox = new FComboBox<>("Schedules");
            // Once a schedule is chosen the selection cannot be cleared; the width is fixed at 470
            // pixels.
            comboBox.setEmptySelectionAllowed(false);
            comboBox.setWidth(470, Sizeable.Unit.PIXELS);

            // The double cast adapts the typed lambda to the raw listener type.
            comboBox.addValueChangeListener((HasValue.ValueChangeListener) (HasValue.ValueChangeListener<ScheduleEntity>) event -> {
                this.selectedSchedule = event.getValue();
                this.gridWidget.refreshRows();
            });
            return comboBox;
        }

        /**
         * Replaces the items, then selects each schedule whose flag is TRUE; a null flag counts as
         * not default, and if several are flagged the last one wins. Selecting a new value fires
         * the listener, which refreshes, and the explicit refresh covers lists with no default or
         * an unchanged selection.
         */
        void setSchedules(List<ScheduleEntity> schedules) {
            this.comboBox.setItems(schedules);
            this.comboBox.setItemCaptionGenerator((ItemCaptionGenerator<ScheduleEntity>) ScheduleEntity::getName);

            for (ScheduleEntity schedule : schedules) {
                if (Boolean.TRUE.equals(schedule.getIsDefault())) {
                    this.comboBox.setSelectedItem(schedule);
                }
            }

            this.gridWidget.refreshRows();
        }

        /**
         * Called from view events when tags or owners change.
         */
        void refresh() {
            this.gridWidget.refreshRows();
        }
    }

    private static class ScheduleTasksWindowWidget extends FWindow {

        private static final long serialVersionUID = 1171064497273043721L;

        /**
         * Read directly by the view's window mode listener to check which tab is selected.
         */
        private final TabSheet tabSheet = new TabSheet();

        /**
         * Framed tab sheet inside a margined layout; the window is 800 pixels wide, resizable, and
         * its height follows its content.
         */
        private ScheduleTasksWindowWidget() {
            this.tabSheet.addStyleName(ValoTheme.TABSHEET_FRAMED);

            MVerticalLayout layout = new MVerticalLayout().withMargin(true).add(this.tabSheet);

            this.withCaptionAsOneLine("Scheduled tasks");
            this.withResizable(true);
            this.setWidth("800px");
            this.setHeightUndefined();
            this.setContent(layout);

            // Adds the scheduled-tasks-window style only while maximized and removes it on any
            // other mode.
            this.addListener((Component.Listener) event -> {
                if (event instanceof Window.WindowModeChangeEvent) {
                    Window.WindowModeChangeEvent windowModeChangeEvent = (Window.WindowModeChangeEvent) event;
                    WindowMode windowMode = windowModeChangeEvent.getWindowMode();
                    if (WindowMode.MAXIMIZED.equals(windowMode)) {
                        this.withStyleName("scheduled-tasks-window");
                    } else {
                        this.removeStyleName("scheduled-tasks-window");
                    }
                }
            });
        }

        void addTab(Component component, String caption) {
            this.tabSheet.addTab(component, caption);
        }

        /**
         * Forwards to the tab sheet so the view can react to tab switches.
         */
        void addTabChangeListener(TabSheet.SelectedTabChangeListener listener) {
            this.tabSheet.addSelectedTabChangeListener(listener);
        }
    }
}
