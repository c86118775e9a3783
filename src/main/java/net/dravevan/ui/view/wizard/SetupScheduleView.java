/*
 * Wizard step where the user builds the set of backup schedules, kept both in the session-scoped
 * WizardDataStorage and in an in-memory grid that mirrors it. buildBody creates the grid and the
 * Enter shortcut and registers this view as confirm and popup-visibility listener of a
 * ScheduleConfigurationWidget. displayDataFromStorage then loads the stored schedules into the
 * grid, or creates a daily default schedule when none are stored. The grid's Add, Remove and Make
 * default actions each change storage and grid together, so the two stay in step. While the add
 * popup is open the Enter shortcut is detached, and on close it is registered again. Continuing
 * requires at least one stored schedule.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.data.ValueProvider;
import com.vaadin.event.FocusShortcut;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Registration;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.List;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridDimen;
import net.dravevan.common.ui.widget.grid.InMemoryGridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.ScheduleConfigurationWidget;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

@VaadinSessionScope
@SpringView(name = SetupScheduleView.VIEW)
public class SetupScheduleView extends AbstractWizardView
        implements ConfirmListener<ScheduleConfigurationWidget.ConfirmEvent>, PopupView.PopupVisibilityListener {

    private static final Logger log = LoggerFactory.getLogger(SetupScheduleView.class);

    private static final long serialVersionUID = 5281552216359244684L;
    public static final String VIEW = "wizard/backup_schedule";

    /**
     * Created once in the constructor and reused for every Add; it reports finished schedules
     * through onConfirm.
     */
    private final ScheduleConfigurationWidget scheduleConfigurationWidget;
    private final VaadinScheduleService scheduleService;

    /**
     * Assigned in buildBody; displayDataFromStorage and onConfirm dereference it, so buildBody
     * must run before them.
     */
    private InMemoryGridWidget<ScheduleEntity> gridWidget;

    /**
     * Kept so the same listener can be registered again each time the add popup closes.
     */
    private ShortcutListener enterShortcutListener;
    /**
     * Replaced on every popup close; only the current registration can be removed when the popup
     * opens again.
     */
    private Registration enterShortcutRegistration;

    protected SetupScheduleView(WizardDataStorage dataStorage, VaadinScheduleService scheduleService) {
        super(dataStorage);

        this.scheduleService = scheduleService;
        this.scheduleConfigurationWidget = new ScheduleConfigurationWidget(scheduleService);
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    protected void displayDataFromStorage() {
        // The grid is cleared before the stored schedules are added, so showing the step again
        // does not duplicate rows.
        if (dataStorage.getSchedules() != null) {
            gridWidget.removeAllEntities();
            gridWidget.addEntities(dataStorage.getSchedules());
        } else {
            addDefaultSchedule();
        }
    }

    @Override
    protected MCssLayout getHeaderDescriptionLayout() {
        return new MCssLayout().add(new H1("Backup schedule configuration"))
                .add(new Paragraph(ApplicationName.VALUE + " backs up your devices according to schedules. " +
                        "Each device can have a different schedule assigned, or use the default, system-wide " +
                        "schedule. You can add schedules here, and mark one of them as the default schedule."))
                .add(new Paragraph("We have already configured a schedule for 3am every night and marked it as the " +
                        "default schedule. If you're happy with this, simply continue the setup!"))
                .add(new Paragraph("This configuration can be access at any time from the 'Configuration > Schedules' menu " +
                        "after completing this setup."));
    }

    @Override
    protected Component buildBody() {

        MButton continueButton = new MButton("Continue setup").withListener((Button.ClickListener &
                Serializable) event -> onUserConfirmation());

        // set shortcut listener and save it for reuse later
        this.enterShortcutListener = new FocusShortcut(continueButton, ShortcutAction.KeyCode.ENTER) {
            private static final long serialVersionUID = -8132480330906872692L;

            @Override
            public void handleAction(Object sender, Object target) {
                onUserConfirmation();
            }

        };
        // The returned registration is kept so popupVisibilityChange can detach this shortcut
        // while the add popup is open.
        this.enterShortcutRegistration = addShortcutListener(enterShortcutListener);
        scheduleConfigurationWidget.addConfirmListener(this);
        scheduleConfigurationWidget.addPopupVisibilityListener(this);
        // Built after the confirm and popup listeners are registered; the Add header component
        // uses the same configuration widget.
        gridWidget = buildScheduleGrid();

        return new MVerticalLayout().withStyleName("wizard-body")
                .add(new H1("Configure backup schedules").withStyleName("text-center"),
                        Alignment.MIDDLE_CENTER)
                .add(gridWidget, Alignment.MIDDLE_CENTER)
                .add(new Br())
                .add(continueButton, Alignment.MIDDLE_CENTER);
    }

    /**
     * The default schedule is derived from a DAILY periodicity (the header text describes it as
     * 3am every night) and flagged as default. It is stored first and then shown in the grid. If
     * conversion throws ServiceException, the failure is only logged and no schedule exists, so
     * Continue keeps warning until the user adds one.
     */
    private void addDefaultSchedule() {
        try {
            SchedulePeriodicityDto defaultPeriodicity = new SchedulePeriodicityDto(Periodicity.DAILY, -1, -1, 3, 0);
            CreateScheduleDto createScheduleDto = new CreateScheduleDto(defaultPeriodicity);
            ScheduleEntity defaultSchedule = scheduleService.convertCreateScheduleDto(createScheduleDto);
            defaultSchedule.setIsDefault(Boolean.TRUE);
            addScheduleToDataStorage(defaultSchedule);
            gridWidget.addEntity(defaultSchedule);
        } catch (ServiceException e) {
            log.warn("Failed to create default schedule. Reason = '{}'", e.toString());
        }
    }

    private InMemoryGridWidget<ScheduleEntity> buildScheduleGrid() {
        final InMemoryGridWidget<ScheduleEntity> grid = new InMemoryGridWidget<>();
        grid.getGrid().addColumn((ValueProvider<ScheduleEntity,
                String> & Serializable) ScheduleEntity::getName).setCaption("Schedule").setSortProperty("Schedule");
        // Boolean.TRUE.equals makes a null default flag render as "no".
        grid.getGrid().addColumn((ValueProvider<ScheduleEntity,
                String> & Serializable) scheduleEntity -> Boolean.TRUE.equals(scheduleEntity.getIsDefault()) ? "yes" : "no").setCaption("Default").setSortProperty("Default");

        grid.addHeaderComponent(new MButton("Add"), scheduleConfigurationWidget);

        // Remove is enabled only when something is selected and none of the selected schedules is
        // the default; the loop still skips a default with a notice. Each other candidate is
        // removed from storage and from the grid, then the selection is reset.
        grid.addHeaderComponent(new MButton("Remove").withListener((Button.ClickListener &
                        Serializable)
                        event -> {
                    for (ScheduleEntity removeCandidate : grid.getSelectedEntities()) {
                        if (removeCandidate.getIsDefault()) {
                            UiUtils.showSanitizedNotification("Info",
                                    "Default schedule cannot be deleted.",
                                    Notification.Type.ASSISTIVE_NOTIFICATION);
                            continue;
                        }
                        removeSchedulesFromDataStorage(removeCandidate);
                        grid.removeEntity(removeCandidate);
                    }
                    grid.resetSelectionModel();
                }),
                new MultiCondition().add(DefinedConditions.SELECTION_POSITIVE)
                        .add((ComponentCondition) () -> grid.getSelectedEntities().stream()
                                .noneMatch(ScheduleEntity::getIsDefault)));
        // Make default is enabled only when exactly one schedule is selected and it is not already
        // the default.
        grid.addHeaderComponent(new MButton("Make default").withListener((Button.ClickListener &
                        Serializable)
                        event -> {
                    // The loop finds the current default, clears its flag in storage and on the
                    // entity, sets the flag on the selected schedule, and stops at the first
                    // match. For example, with A as default and B selected, A becomes "no" and B
                    // "yes" after the row refresh.
                    for (ScheduleEntity schedule : grid.getAllEntities()) {
                        if (!schedule.getIsDefault()) {
                            continue;
                        }

                        updateScheduleInDataStorage(schedule, false);
                        updateScheduleInDataStorage(grid.getFirstSelectedEntity(), true);

                        schedule.setIsDefault(false);
                        grid.getFirstSelectedEntity().setIsDefault(true);
                        grid.refreshRows();
                        grid.resetSelectionModel();
                        break;
                    }
                }),
                new MultiCondition().add(DefinedConditions.SELECTION_ONE)
                        .add((ComponentCondition) () -> !grid.getSelectedEntities().iterator().next()
                                .getIsDefault()));
        // Multi-selection lets Remove act on several schedules at once.
        grid.withMultiSelectionModel();
        // Case-insensitive substring match on the schedule name after trimming the search text.
        // For example, " night " matches "Nightly backup"; blank text shows every row.
        grid.addSearchField((schedule, searchText) -> {
            if (StringUtils.isNotBlank(searchText)) {
                return StringUtils.containsIgnoreCase(schedule.getName(), searchText.trim());
            } else {
                return true;
            }
        });
        // Two width ranges split at 1200/1201: the lower range is given 100 in percent, the upper
        // 800 in pixels.
        grid.withDimens(getUiEventBus(), new GridDimen(0, 1200, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1201, Integer.MAX_VALUE, 800, Sizeable.Unit.PIXELS));
        grid.setBodyHeight(300f, Sizeable.Unit.PIXELS);

        return grid;
    }

    @Override
    protected void onUserConfirmation() {
        // Both a missing and an empty schedule list block navigation with a warning.
        if (dataStorage.getSchedules() == null || dataStorage.getSchedules().isEmpty()) {
            UiUtils.showSanitizedNotification("Warning",
                    "At least one schedule is required.",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
        } else {
            super.navigateNext();
        }
    }

    /**
     * These helpers only delegate to the matching WizardDataStorage methods; grid updates are done
     * by their callers.
     */
    private void addScheduleToDataStorage(ScheduleEntity schedule) {
        dataStorage.addScheduleToDataStorage(schedule);
    }

    private void updateScheduleInDataStorage(ScheduleEntity schedule, boolean isDefault) {
        dataStorage.updateScheduleInDataStorage(schedule, isDefault);
    }

    private void removeSchedulesFromDataStorage(ScheduleEntity scheduleToRemove) {
        dataStorage.removeScheduleFromDataStorage(scheduleToRemove);
    }

    @Override
    public void onConfirm(ScheduleConfigurationWidget.ConfirmEvent event) {
        try {
            // The new schedule is compared with the grid's current entries by contains; a
            // duplicate shows a notice and keeps the popup open. The first schedule added to an
            // empty grid becomes the default, and it is added to the grid before being stored,
            // after which the popup is closed.
            ScheduleEntity schedule = scheduleService.convertCreateScheduleDto(event.getCreateScheduleDto());
            List<ScheduleEntity> allSchedules = gridWidget.getAllEntities();
            if (!allSchedules.contains(schedule)) {
                if (allSchedules.isEmpty()) {
                    schedule.setIsDefault(true);
                }
                gridWidget.addEntity(schedule);
                gridWidget.refreshRows();
                addScheduleToDataStorage(schedule);
                ((ScheduleConfigurationWidget) event.getSource()).setPopupVisible(false);
            } else {
                UiUtils.showSanitizedNotification("Info",
                        "Schedule already exits",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        } catch (ServiceException e) {
            // A conversion failure shows the service's message as a warning and leaves the popup
            // open so the input can be corrected.
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
        }
    }

    @Override
    public void popupVisibilityChange(PopupView.PopupVisibilityEvent event) {
        // Opening the popup removes the Enter shortcut so Enter inside the popup does not trigger
        // Continue. Closing it registers the shortcut again and keeps the new registration, so
        // open and close events must alternate.
        if (event.isPopupVisible()) {
            enterShortcutRegistration.remove();
        } else {
            enterShortcutRegistration = addShortcutListener(enterShortcutListener);
        }
    }
}
