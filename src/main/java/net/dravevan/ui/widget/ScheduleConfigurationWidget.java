/*
 * Shows a popup form in which the user picks how often a job runs, either as a periodicity
 * (monthly, weekly, daily or hourly) or as a raw cron expression, and hands the result to a single
 * confirm listener. The radio group drives everything: each change swaps the matching inner form
 * into the form container, and that form is reset to defaults. Both inner forms share the injected
 * schedule service, which turns a periodicity into a cron expression and a cron expression into
 * readable text for the preview label. Save asks the active form to validate, then passes a
 * ConfirmEvent carrying its CreateScheduleDto to the listener; Cancel or Escape hides the popup.
 * Enter and Escape shortcuts exist only while the popup is shown.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.event.FocusShortcut;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.Registration;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.RadioButtonGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.validator.CronExpressionValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class ScheduleConfigurationWidget extends PopupView implements HasConfirmListener<ScheduleConfigurationWidget.ConfirmEvent> {

    private static final Logger log = LoggerFactory.getLogger(ScheduleConfigurationWidget.class);

    private static final long serialVersionUID = 4829436948009465114L;

    /**
     * Holds exactly one inner form at a time; switchForm empties it before adding the active one.
     */
    private final MCssLayout formContainer = new MCssLayout().withFullWidth();

    /**
     * Monday-first order is only the display order in the day-of-week box; the numbers sent to the
     * service come from getCronDayOfWeekValue.
     */
    private final static String[] WEEK_DAYS =
            new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private final SchedulePeriodicityForm schedulePeriodicityForm;

    private final CronExpressionForm cronExpressionForm;
    private final VaadinScheduleService scheduleService;
    /**
     * Only one listener is kept; a later addConfirmListener call replaces the earlier one.
     */
    private ConfirmListener<ConfirmEvent> confirmListener;

    private RadioButtonGroup<String> optionGroup;
    private MButton saveButton;
    private MButton cancelButton;
    private MHorizontalLayout controlButtonsLayout;

    /**
     * Either cronExpressionForm or schedulePeriodicityForm, set by switchForm; Save and validation
     * always go through this reference.
     */
    private AbstractScheduleForm activeScheduleForm;

    /**
     * Handles kept so the shortcuts added when the popup opens can be removed again when it
     * closes.
     */
    private Registration enterShortcutRegistration;
    private Registration escShortcutRegistration;

    public ScheduleConfigurationWidget(VaadinScheduleService scheduleService) {
        this(new MVerticalLayout(), scheduleService);
    }

    /**
     * The content layout is created by the public constructor and passed in so it can be given to
     * the PopupView super constructor and still be filled afterwards; no minimized text is given.
     */
    private ScheduleConfigurationWidget(MVerticalLayout contentContainer, VaadinScheduleService scheduleService) {
        super(null, contentContainer);
        this.scheduleService = scheduleService;

        // Keeps the popup open when the pointer leaves it, so it closes only by Cancel, Escape or
        // outside code.
        setHideOnMouseOut(false);

        // The option group must exist before either form is built or reset, because the
        // periodicity form reads its value in toDefault; listeners are registered before toDefault
        // so that selecting "Monthly" triggers switchForm and fills the form container.
        buildOptionsGroup();
        schedulePeriodicityForm = new SchedulePeriodicityForm();
        cronExpressionForm = new CronExpressionForm();
        buildControls();
        registerListeners();
        toDefault();

        contentContainer
                .withWidth("450px")
                .withSpacing(false)
                .add(new H2("How often should this job run?"))
                .add(optionGroup, Alignment.MIDDLE_LEFT)
                .add(formContainer, Alignment.MIDDLE_LEFT)
                .add(controlButtonsLayout, Alignment.MIDDLE_RIGHT);

        // FocusShortcut is used for its key binding, but handleAction is overridden so Enter
        // clicks Save, running the same validation and confirm path as a mouse click.
        final FocusShortcut enterShortcut = new FocusShortcut(saveButton, KeyCode.ENTER) {

            private static final long serialVersionUID = 1843662427168176228L;

            @Override
            public void handleAction(Object sender, Object target) {
                saveButton.click();
            }
        };

        final FocusShortcut escShortcut = new FocusShortcut(cancelButton, KeyCode.ESCAPE) {

            private static final long serialVersionUID = 3398623186456284620L;

            @Override
            public void handleAction(Object sender, Object target) {
                cancelButton.click();
            }
        };

        // Shortcuts are bound to the popup only while it is visible, so Enter and Escape do
        // nothing when it is hidden; each show adds a fresh pair and each hide removes the pair
        // from the last show.
        this.addPopupVisibilityListener((PopupVisibilityListener & Serializable) event -> {
            if (event.isPopupVisible()) {
                enterShortcutRegistration = addShortcutListener(enterShortcut);
                escShortcutRegistration = addShortcutListener(escShortcut);
            } else {
                enterShortcutRegistration.remove();
                escShortcutRegistration.remove();
            }
        });
    }

    /**
     * Called on every option-group change; the form is attached before toDefault so that focus()
     * in toDefault reaches a component that is in the layout.
     */
    private void switchForm() {
        formContainer.removeAllComponents();

        // Any value other than "Cron" selects the periodicity form, which then maps the label to a
        // Periodicity itself.
        if (Objects.equals(optionGroup.getValue(), "Cron")) {
            activeScheduleForm = cronExpressionForm;
        } else {
            activeScheduleForm = schedulePeriodicityForm;
        }
        formContainer.add(activeScheduleForm);
        // Resetting on each switch makes the preview and enabled inputs match the newly chosen
        // option; for example switching Monthly to Hourly leaves only the minute box enabled.
        activeScheduleForm.toDefault();
    }

    private void toDefault() {
        // Changing the selection fires the value-change listener, which switches to the
        // periodicity form in Monthly mode.
        optionGroup.setSelectedItem("Monthly");
    }

    private void registerListeners() {
        // The intersection casts make the lambdas serializable, as Vaadin components and their
        // listeners may be serialized with the session.
        optionGroup.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> switchForm());
        saveButton.withListener((Button.ClickListener & Serializable) event -> onUserConfirmation());
        // Cancel only hides the popup; the visibility listener then removes the shortcuts.
        cancelButton.withListener((Button.ClickListener & Serializable) event -> setPopupVisible(false));
    }

    private void buildOptionsGroup() {
        this.optionGroup = new RadioButtonGroup<>();
        this.optionGroup.addStyleName("horizontal");
        // These labels are compared as plain strings in switchForm and
        // resolvePeriodicityFromOptionGroup, so renaming one here means changing those switches
        // too.
        Collection<String> options = new ArrayList<>();
        options.add("Monthly");
        options.add("Weekly");
        options.add("Daily");
        options.add("Hourly");
        options.add("Cron");
        optionGroup.setItems(options);
    }

    private void buildControls() {
        saveButton = new MButton("Save");
        cancelButton = new MButton("Cancel");

        this.controlButtonsLayout = new MHorizontalLayout()
                .withMargin(false)
                .withStyleName("padding-top", "l")
                .add(cancelButton, saveButton);
    }

    /**
     * Every time the popup opens, toDefault selects "Monthly" before the user sees it.
     */
    @Override
    public void setPopupVisible(boolean visible) {
        super.setPopupVisible(visible);
        if (visible) {
            toDefault();
        }
    }

    /**
     * Invalid input leaves the popup open with the binder's error marks; on success the popup is
     * also left open, so closing it is up to the listener.
     */
    private void onUserConfirmation() {
        if (activeScheduleForm.isValid()) {
            confirmListener.onConfirm(new ConfirmEvent(this, activeScheduleForm.getSchedule()));
        }
    }

    @Override
    public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Carries the schedule built by the active form; the source is the widget that raised it.
     */
    public static class ConfirmEvent extends EventObject {

        private static final long serialVersionUID = -5086334730335438038L;
        private final CreateScheduleDto createScheduleDto;

        ConfirmEvent(Object source, CreateScheduleDto createScheduleDto) {
            super(source);
            this.createScheduleDto = createScheduleDto;
        }

        public CreateScheduleDto getCreateScheduleDto() {
            return createScheduleDto;
        }
    }

    /**
     * Contract the widget uses for both forms: toDefault on switching, isValid then getSchedule on
     * Save, focus after reset.
     */
    private abstract static class AbstractScheduleForm extends MVerticalLayout {

        private static final long serialVersionUID = 4366716819712856825L;

        abstract CreateScheduleDto getSchedule();

        abstract boolean isValid();

        abstract protected void focus();

        abstract void toDefault();
    }

    /**
     * Builds a SchedulePeriodicityDto from four combo boxes and the option group's current
     * periodicity, and shows a readable preview of the cron expression the service derives from
     * it.
     */
    private class SchedulePeriodicityForm extends AbstractScheduleForm {

        private static final long serialVersionUID = 3259121132619446692L;

        private ComboBox<Integer> selectMinute;
        private ComboBox<Integer> selectHour;
        private ComboBox<String> selectDayOfWeek;
        private ComboBox<Integer> selectDayOfMonth;
        private MLabel scheduleNameLabel;

        /**
         * One listener instance serves the three Integer combo boxes; the day-of-week box holds
         * Strings and so gets its own lambda.
         */
        private final HasValue.ValueChangeListener<Integer> periodicityChangeListener =
                (HasValue.ValueChangeListener<Integer> & Serializable) event -> updateScheduleNameLabel();

        /**
         * Handles of the listeners currently attached, so toDefault can detach exactly those
         * before setting default values.
         */
        private final Collection<Registration> registrations = new ArrayList<>();

        /**
         * Item lists are filled here but listeners are not attached; toDefault attaches them after
         * setting the defaults.
         */
        SchedulePeriodicityForm() {
            super();
            build();
            initializeInputsValues();
        }

        private void build() {
            // Empty selection is disallowed on each box so getSchedulePeriodicity can unbox the
            // Integer values into ints once defaults are set.
            this.selectDayOfMonth = new FComboBox<>("Select day of month");
            this.selectDayOfMonth.setEmptySelectionAllowed(false);
            this.selectDayOfMonth.setWidth("100%");

            this.selectDayOfWeek = new FComboBox<>("Select day of week");
            this.selectDayOfWeek.setEmptySelectionAllowed(false);
            this.selectDayOfWeek.setWidth("100%");

            this.selectHour = new FComboBox<>("Select hour");
            this.selectHour.setEmptySelectionAllowed(false);
            this.selectHour.setWidth("100%");

            this.selectMinute = new FComboBox<>("Select minute");
            this.selectMinute.setEmptySelectionAllowed(false);
            this.selectMinute.setWidth("100%");

            this.scheduleNameLabel = new MLabel().withFullWidth().withStyleName("white-space-break");

            final MCssLayout firstRowLayout = new MCssLayout()
                    .withFullWidth()
                    .withStyleName("padding-top", "l")
                    .add(new MCssLayout().add(selectDayOfMonth).withWidth("48%"))
                    .add(new MCssLayout().withWidth("4%"))
                    .add(new MCssLayout().add(selectHour).withWidth("48%"));

            final MCssLayout secondRowLayout = new MCssLayout()
                    .withFullWidth()
                    .withStyleName("padding-top", "m")
                    .add(new MCssLayout().add(selectDayOfWeek).withWidth("48%"))
                    .add(new MCssLayout().withWidth("4%"))
                    .add(new MCssLayout().add(selectMinute).withWidth("48%"));

            final MCssLayout thirdRowLayout = new MCssLayout()
                    .withFullWidth()
                    .withStyleName("padding-top", "l")
                    .add(scheduleNameLabel);

            this.withFullWidth()
                    .add(firstRowLayout)
                    .add(secondRowLayout)
                    .add(thirdRowLayout)
                    .withMargin(false);
        }

        /**
         * Each call adds four listeners, so it must be paired with unregisterListeners; toDefault
         * does that.
         */
        private void registerListeners() {
            final Registration registrationOfMonth = selectDayOfMonth.addValueChangeListener(periodicityChangeListener);

            final Registration registrationOfWeek = selectDayOfWeek.addValueChangeListener(
                    (HasValue.ValueChangeListener<String> & Serializable) event -> updateScheduleNameLabel());

            final Registration registrationOfHour = selectHour.addValueChangeListener(periodicityChangeListener);
            final Registration registrationOfMinute = selectMinute.addValueChangeListener(periodicityChangeListener);

            registrations.add(registrationOfMonth);
            registrations.add(registrationOfWeek);
            registrations.add(registrationOfHour);
            registrations.add(registrationOfMinute);
        }

        private void unregisterListeners() {
            // Clearing after removal stops a later call from removing handles that are already
            // detached.
            registrations.forEach(Registration::remove);
            registrations.clear();
        }

        /**
         * Two service calls: the periodicity is turned into a cron expression, then that
         * expression into readable text. A ServiceException is logged and the label keeps its
         * previous text.
         */
        private void updateScheduleNameLabel() {
            try {
                final String cronExpression = scheduleService.schedulePeriodicityAsCronExpression(getSchedulePeriodicity());
                scheduleNameLabel.setValue(scheduleService.cronExpressionAsPrettyString(cronExpression));
            } catch (ServiceException e) {
                log.error("Failed to convert cron expression to pretty string. Reason = '{}'", e.toString());
            }
        }

        private void initializeInputsValues() {
            // Ranges are inclusive: days 1 to 31, hours 0 to 23, minutes 0 to 59.
            selectDayOfMonth.setItems(IntStream.rangeClosed(1, 31).boxed().collect(Collectors.toList()));
            selectHour.setItems(IntStream.rangeClosed(0, 23).boxed().collect(Collectors.toList()));
            selectMinute.setItems(IntStream.rangeClosed(0, 59).boxed().collect(Collectors.toList()));
            selectDayOfWeek.setItems(Arrays.asList(ScheduleConfigurationWidget.WEEK_DAYS));
        }

        /**
         * Throws for "Cron" or any label not listed here, so it may be called only while the
         * periodicity form is active.
         */
        private Periodicity resolvePeriodicityFromOptionGroup(String value) {

            Periodicity periodicity = null;

            switch (value) {
                case "Monthly":
                    periodicity = Periodicity.MONTHLY;
                    break;
                case "Weekly":
                    periodicity = Periodicity.WEEKLY;
                    break;
                case "Daily":
                    periodicity = Periodicity.DAILY;
                    break;
                case "Hourly":
                    periodicity = Periodicity.HOURLY;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + value);
            }
            return periodicity;
        }

        /**
         * All four values are sent whatever the periodicity, including disabled ones. Example:
         * Weekly, Wednesday, 14:30 with day of month 1 gives (WEEKLY, 1, 4, 14, 30).
         */
        private SchedulePeriodicityDto getSchedulePeriodicity() {

            final Periodicity periodicity = resolvePeriodicityFromOptionGroup(optionGroup.getValue());

            final int hour = selectHour.getValue();
            final String dayOfWeekString = selectDayOfWeek.getValue();
            final int dayOfWeek = getCronDayOfWeekValue(dayOfWeekString);

            final int dayOfMonth = selectDayOfMonth.getValue();
            final int minute = selectMinute.getValue();

            return new SchedulePeriodicityDto(periodicity, dayOfMonth, dayOfWeek, hour, minute);
        }

        /**
         * Built fresh from the current inputs on each call.
         */
        @Override
        CreateScheduleDto getSchedule() {

            return new CreateScheduleDto(getSchedulePeriodicity());
        }

        /**
         * Always valid: every box always holds one of its own items once toDefault has run.
         */
        @Override
        boolean isValid() {
            return true;
        }

        @Override
        protected void focus() {
            selectDayOfMonth.focus();
        }

        /**
         * Listeners are detached while the four defaults are set so the preview is computed once,
         * not once per changed box, and then reattached for user edits.
         */
        @Override
        void toDefault() {
            unregisterListeners();
            selectDayOfMonth.setSelectedItem(1);
            selectDayOfWeek.setSelectedItem(WEEK_DAYS[0]);
            selectHour.setSelectedItem(0);
            selectMinute.setSelectedItem(0);
            // Must follow the value assignments and precede updateScheduleNameLabel, which also
            // reads the option group's periodicity.
            updateInputsEnabledState();
            updateScheduleNameLabel();
            registerListeners();
            focus();
        }

        /**
         * Enables only the boxes the chosen periodicity uses: Monthly uses day of month, hour and
         * minute; Weekly uses day of week, hour and minute; Daily uses hour and minute; Hourly
         * uses minute only.
         */
        void updateInputsEnabledState() {
            final Periodicity value = resolvePeriodicityFromOptionGroup(optionGroup.getValue());
            switch (value) {
                case DAILY:
                    selectDayOfWeek.setEnabled(false);
                    selectDayOfMonth.setEnabled(false);
                    selectHour.setEnabled(true);
                    selectMinute.setEnabled(true);
                    break;
                case MONTHLY:
                    selectDayOfWeek.setEnabled(false);
                    selectDayOfMonth.setEnabled(true);
                    selectHour.setEnabled(true);
                    selectMinute.setEnabled(true);
                    break;
                case HOURLY:
                    selectDayOfWeek.setEnabled(false);
                    selectDayOfMonth.setEnabled(false);
                    selectHour.setEnabled(false);
                    selectMinute.setEnabled(true);
                    break;
                case WEEKLY:
                    selectDayOfWeek.setEnabled(true);
                    selectDayOfMonth.setEnabled(false);
                    selectHour.setEnabled(true);
                    selectMinute.setEnabled(true);
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + value);
            }
        }

        /**
         * Maps a display name to a number from Sunday = 1 to Saturday = 7, so "Wednesday" gives 4;
         * any other string throws IllegalStateException.
         */
        int getCronDayOfWeekValue(String dayOfWeek) {
            switch (dayOfWeek) {
                case "Sunday":
                    return 1;
                case "Monday":
                    return 2;
                case "Tuesday":
                    return 3;
                case "Wednesday":
                    return 4;
                case "Thursday":
                    return 5;
                case "Friday":
                    return 6;
                case "Saturday":
                    return 7;
                default:
                    throw new IllegalStateException("Unhandled day of week: " + dayOfWeek);
            }
        }
    }

    /**
     * Lets the user type a cron expression, validated by a bean-validation binder on the field,
     * and previews it as readable text while typing.
     */
    private class CronExpressionForm extends AbstractScheduleForm {

        private static final long serialVersionUID = -5558909056605246892L;

        private MTextField cronExpressionField;
        private MLabel scheduleNameLabel;
        private CronFormatHelpPopup infoPopup;

        /**
         * No bean is set on this binder; it is used only to validate the field and show its error
         * marks, while getSchedule reads the field directly.
         */
        private final BeanValidationBinder<CreateScheduleDto> binder = new BeanValidationBinder<>(CreateScheduleDto.class);

        CronExpressionForm() {
            super();
            build();
            registerListeners();
        }

        private void build() {

            MLabel descriptionLabel = new MLabel()
                    .withFullWidth()
                    .withStyleName("white-space-break")
                    .withContent("You can configure an " +
                            "explicit cron expression for this schedule. " +
                            "The expression should be in standard cron format. " +
                            "This schedule will run according to the provided cron expression.");

            cronExpressionField = new MTextField("Cron expression").withFullWidth();
            cronExpressionField.setVisible(true);
            // Eager mode sends a value change for each keystroke, so the preview and validation
            // follow the typing.
            cronExpressionField.setValueChangeMode(ValueChangeMode.EAGER);
            // Empty text is both the null representation and a required-field failure; a non-empty
            // value must then pass CronExpressionValidator.
            binder.forField(cronExpressionField)
                    .asRequired("Cron expression is required")
                    .withNullRepresentation("")
                    .withValidator(new CronExpressionValidator("Cron expression is invalid"))
                    .bind("cronExpression");

            scheduleNameLabel = new MLabel().withFullWidth().withStyleName("white-space-break");

            this.infoPopup = new CronFormatHelpPopup();

            this.withFullWidth()
                    .add(new MCssLayout().withFullWidth()
                            .withStyleName("padding-top", "l").add(descriptionLabel))

                    .add(new MCssLayout().withFullWidth()
                            .withStyleName("padding-top", "l").add(cronExpressionField))

                    .add(new MHorizontalLayout().withFullWidth()
                            .withStyleName("padding-top", "s")
                            .add(infoPopup)
                            .add(new MButton("Cron expression format")
                                    .withStyleName("link", "font-small", "to-right")
                                    .withListener((Button.ClickListener & Serializable) e -> infoPopup.show())))

                    .add(new MCssLayout().withFullWidth()
                            .withStyleName("padding-top", "l").add(scheduleNameLabel))

                    .withMargin(false)
                    .withSpacing(false);
        }

        private void registerListeners() {
            // Uses the new value from the event so the preview matches exactly what was typed.
            this.cronExpressionField.addTextChangeListener((HasValue.ValueChangeListener<String> & Serializable) event ->
                    updateScheduleNameLabel(event.getValue()));
        }

        /**
         * The preview is set only when the binder validates and the service converts the
         * expression; on invalid input or a ServiceException the label is emptied, so it never
         * shows text for an expression that failed.
         */
        private void updateScheduleNameLabel(String cronExpression) {
            try {
                // isValid runs the binder, so each keystroke also updates the field's error
                // indicator.
                if (isValid()) {
                    scheduleNameLabel.setValue(scheduleService.cronExpressionAsPrettyString(cronExpression));
                    return;
                }
            } catch (ServiceException e) {
                log.error("Failed to convert cron expression to pretty string. Reason = '{}'", e.toString());
            }
            scheduleNameLabel.setValue("");
        }

        @Override
        CreateScheduleDto getSchedule() {
            // Trims surrounding whitespace from the typed text; Save calls this only after isValid
            // has passed, so the field is not empty here.
            return new CreateScheduleDto(cronExpressionField.getValue().trim());
        }

        @Override
        boolean isValid() {
            return binder.validate().isOk();
        }

        @Override
        protected void focus() {
            cronExpressionField.focus();
        }

        /**
         * Clearing the field would leave a "required" error mark shown, so resetValidator runs
         * after it to start the form unmarked.
         */
        @Override
        void toDefault() {
            cronExpressionField.clear();
            scheduleNameLabel.setValue("");
            resetValidator();
            focus();
        }

        /**
         * Validating with validators disabled lets the binder clear error marks on the field;
         * validators are then enabled again for the next edit or Save.
         */
        private void resetValidator() {
            binder.setValidatorsDisabled(true);
            binder.validate();
            binder.setValidatorsDisabled(false);
        }
    }
}
