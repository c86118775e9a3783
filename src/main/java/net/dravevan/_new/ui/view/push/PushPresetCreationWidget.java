/*
 * Builds and runs the Vaadin form for creating a Config Push preset: name, description, two
 * CLI-mode checkboxes, an optional schedule, a commands area and a Save button. build() creates
 * the fields and binds each one to a fresh PushPresetBean through a BeanValidationBinder. It then
 * lays out each section beside a HelpLayout collected in helpLayouts; each HelpLayout shows its
 * text inline or behind a question-mark button, depending on browser width. A resize listener is
 * registered by build and attach and removed by detach, which keeps those help layouts current. On
 * Save, createPushPreset validates the binder, maps the bean into a CreatePushPresetCommand, sends
 * it to the push endpoint and passes the returned id to finalizeCreation.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueProvider;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Page;
import com.vaadin.server.Setter;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.use_case.preset_create.CreatePushPresetCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.common.ui.widget.TextLimitIndicator;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.presets.AbstractCreationLayout;
import net.dravevan.ui.widget.schedule.ScheduleComboBoxV2;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class PushPresetCreationWidget extends AbstractCreationLayout {
    private static final long serialVersionUID = 4268538204217064489L;

    private static final String NAME_HELP_TITLE = "Name and Description";
    private static final String NAME_HELP_DESCRIPTION = "Add a name and an (optional) description for your Config Push preset.";
    private static final String SCHEDULE_HELP_TITLE = "Config Push schedule";
    private static final String SCHEDULE_DESCRIPTION = "You can schedule this Config Push preset to run periodically if you wish.";

    /**
     * Browser window width in pixels that decides how help is shown: a window 900 wide gets
     * question-mark buttons, while one 925 or wider gets the help text inline.
     */
    private static final int HELP_LAYOUT_WIDTH_BREAKPOINT = 925;

    /**
     * Marked transient so these references are skipped when the component is serialized with the
     * session.
     */
    private final transient DravevanApi dravevanApi;
    private final transient DocumentationProperties documentationProperties;

    /**
     * Checks both the bean-validation annotations of PushPresetBean and the per-field validators
     * added in build.
     */
    private final BeanValidationBinder<PushPresetBean> binder = new BeanValidationBinder<>(PushPresetBean.class);

    /**
     * Filled by HelpLayout.addSelfTo during build and iterated on every resize; attach treats a
     * non-empty set as proof that build has already run.
     */
    private final Collection<HelpLayout> helpLayouts = new HashSet<>();

    private TextArea commandsArea;

    private ScheduleComboBoxV2 scheduleComboBox;

    /**
     * Handle of the currently registered browser resize listener, or null when none is registered
     * or the widget has been detached.
     */
    private Registration resizeRegistration;

    @Override
    public void build() {
        // Clearing components and help layouts first lets build be called again without
        // duplicating sections or resizing stale help layouts.
        this.removeAllComponents();
        helpLayouts.clear();
        this.withStyleName("config-push-creation");

        MTextField nameField = (MTextField) new MTextField("Name").withFullWidth();
        nameField.setMaxLength(32);

        MTextField descriptionField = (MTextField) new MTextField("Description").withFullWidth();
        descriptionField.setMaxLength(64);

        MCheckBox requiredEnableBox = new MCheckBox("Require \"enable\" (privileged-exec) mode");
        MCheckBox requireConfigureBox = new MCheckBox("Require \"configure\" (configuration) mode");

        scheduleComboBox = new ScheduleComboBoxV2(this.dravevanApi, true);
        scheduleComboBox.addStyleName("margin-left");

        // Ticking shows the schedule combo box and preselects its default; unticking only hides
        // it.
        MCheckBox shouldScheduleCheckBox = (MCheckBox) new MCheckBox("Schedule this push")
                .withValueChangeListener((HasValue.ValueChangeListener<Boolean>) event -> enableScheduleComboBox(event.getValue()));

        this.add(scheduleComboBox);
        // Hidden until the schedule checkbox is ticked, so a new preset starts unscheduled.
        scheduleComboBox.setVisible(false);

        this.commandsArea = new TextArea("Command(s):");
        commandsArea.setHeight("200px");
        commandsArea.setWidthFull();

        // The name is mandatory: null is shown as an empty string, blank input is rejected, and
        // the field caps length at 32. The intersection casts with Serializable make the lambdas
        // serializable along with the binder.
        binder.forField(nameField)
                .asRequired("Config Push preset name is required")
                .withNullRepresentation("")
                .withValidator(new NotBlankStringValidator("Config Push preset name is required"))
                .bind((ValueProvider<PushPresetBean, String> & Serializable) PushPresetBean::getPushPresetName,
                        (Setter<PushPresetBean, String> & Serializable) PushPresetBean::setPushPresetName);
        binder.forField(descriptionField)
                .withNullRepresentation("")
                .bind(PushPresetBean::getPushPresetDescription, PushPresetBean::setPushPresetDescription);
        binder.forField(requiredEnableBox)
                .bind(PushPresetBean::isRequireEnableMode, PushPresetBean::setRequireEnableMode);
        binder.forField(requireConfigureBox)
                .bind(PushPresetBean::isRequireConfigureMode, PushPresetBean::setRequireConfigureMode);
        // Configure mode implies enable mode: ticking configure forces enable on and locks it.
        // Unticking configure only unlocks enable and leaves it ticked.
        requireConfigureBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (Boolean.TRUE.equals(requireConfigureBox.getValue())) {
                requiredEnableBox.setValue(Boolean.TRUE);
                requiredEnableBox.setReadOnly(true);
            } else {
                requiredEnableBox.setReadOnly(false);
            }
        });

        // When scheduling is turned on, trackDefaultSchedule becomes true only if no schedule is
        // chosen yet. When it is turned off, trackDefaultSchedule is set to null, so the command
        // later receives null for it.
        binder.forField(shouldScheduleCheckBox)
                .bind(PushPresetBean::isShouldSchedulePush, (Setter<PushPresetBean, Boolean> & Serializable) (bean, shouldSchedulePush) -> {
                    bean.setShouldSchedulePush(shouldSchedulePush);
                    if (Boolean.TRUE.equals(shouldSchedulePush)) {
                        bean.setTrackDefaultSchedule(bean.getSchedule() == null);
                    } else {
                        bean.setTrackDefaultSchedule(null);
                    }
                });

        // While the bean tracks the default schedule, the combo box shows its own default instead
        // of the bean's schedule. Writing a null schedule back switches tracking on again, so
        // clearing the selection means "use the default".
        binder.forField(this.scheduleComboBox)
                .bind((ValueProvider<PushPresetBean, ScheduleEntity> & Serializable) bean -> {
                    if (bean.getTrackDefaultSchedule() != null && bean.getTrackDefaultSchedule()) {
                        return this.scheduleComboBox.getDefault();
                    } else {
                        return bean.getSchedule();
                    }
                }, (Setter<PushPresetBean, ScheduleEntity> & Serializable) (bean, schedule) -> {
                    bean.setSchedule(schedule);
                    bean.setTrackDefaultSchedule(bean.getSchedule() == null);
                });

        // Commands must be present and non-blank; the TextLimitIndicator added below displays a
        // 65000-character limit against this area.
        binder.forField(commandsArea)
                .asRequired("Command(s) is/are required")
                .withValidator(new NotBlankStringValidator("Command(s) is/are required"))
                .bind((ValueProvider<PushPresetBean, String> & Serializable) PushPresetBean::getCommands,
                        (Setter<PushPresetBean, String> & Serializable) PushPresetBean::setCommands);

        // With setBean, each field writes straight into this bean as soon as its value passes
        // conversion and validation, so createPushPreset reads the current input from getBean().
        binder.setBean(new PushPresetBean());

        // Created once per build and reused by the expand button, which opens it on the same
        // commandsArea.
        var commandsWindow = new PushOutputWindow("Command(s)");

        // Each help link opens in a new browser tab because of the "_blank" target name.
        Link cliModeHelpLink = new Link("this Wiki article", new ExternalResource(this.documentationProperties.getCliModeHelpLink()));
        cliModeHelpLink.setTargetName("_blank");
        cliModeHelpLink.addStyleNames("white-space-left", "white-space-right", "display-inline");

        Link deviceModeTableLink = new Link("this Wiki table", new ExternalResource(this.documentationProperties.getDeviceModeTableLink()));
        deviceModeTableLink.setTargetName("_blank");
        deviceModeTableLink.addStyleNames("white-space-left", "white-space-right", "display-inline");

        Link pushCommandsParsingLink = new Link("this Wiki article", new ExternalResource(this.documentationProperties.getPushCommandsParsingLink()));
        pushCommandsParsingLink.setTargetName("_blank");
        pushCommandsParsingLink.addStyleNames("white-space-left", "white-space-right", "display-inline");

        Link deviceVariablesWikiLink = new Link("this Wiki article", new ExternalResource("https://docs.example/display/UNPUB/Device+Variables"));
        deviceVariablesWikiLink.setTargetName("_blank");
        deviceVariablesWikiLink.addStyleNames("white-space-left", "white-space-right", "display-inline");

        // Sections appear in this order: title, name and description, CLI modes, schedule,
        // commands, controls. Each section pairs a field column with a HelpLayout that registers
        // itself in helpLayouts.
        this.add(new MCssLayout()
                .withFullWidth()
                .withResponsive(true)
                // TITLE
                .add(new MCssLayout()
                        .withFullWidth()
                        .add(new MVerticalLayout()
                                .add(new H2().withValue("New Config Push preset"))))
                // NAME & DESCRIPTION
                .add(new MCssLayout()
                        .withFullWidth()
                        .add(new MVerticalLayout()
                                .withFullWidth()
                                .withMargin(true)
                                .add(nameField)
                                .add(descriptionField))
                        .add(new HelpLayout(NAME_HELP_TITLE,
                                new MCssLayout(new Span(NAME_HELP_DESCRIPTION)),
                                HELP_LAYOUT_WIDTH_BREAKPOINT).withOffsetFromTop().addSelfTo(helpLayouts)))
                // CLI MODES
                .add(new MCssLayout()
                        .withFullWidth()
                        .add(new MVerticalLayout()
                                .withFullWidth()
                                .withSpacing(true)
                                .withStyleName("no-padding-bottom")
                                .add(requiredEnableBox)
                                .add(requireConfigureBox))
                        .add(new HelpLayout("CLI modes",
                                new MCssLayout()
                                        .add(new Span("You can configure"))
                                        .add(new Span(ApplicationName.VALUE)
                                                .withStyleName("white-space-left")
                                                .withStyleName("white-space-right")
                                                .withStyleName("display-inline"))
                                        .add(new Span("to switch your device to a specific CLI mode before your commands are pushed.")
                                                .withStyleName("display-inline"))
                                        .add(new Br())
                                        .add(new Span("Please see"))
                                        .add(cliModeHelpLink)
                                        .add(new Span("for more details, or").withStyleName("display-inline"))
                                        .add(deviceModeTableLink)
                                        .add(new Span("for info on how modes behave on different device types.").withStyleName("display-inline")),
                                HELP_LAYOUT_WIDTH_BREAKPOINT).addSelfTo(helpLayouts)))
                // PUSH SCHEDULE
                .add(new MCssLayout()
                        .withFullWidth()
                        .withStyleName("push-schedule")
                        .add(new MVerticalLayout()
                                .withFullWidth()
                                .withSpacing(false)
                                .withStyleName("no-padding-top")
                                .add(new MCssLayout()
                                        .withFullWidth()
                                        .add(shouldScheduleCheckBox)
                                        .add(scheduleComboBox)))
                        .add(new HelpLayout(SCHEDULE_HELP_TITLE,
                                new MCssLayout(new Span(SCHEDULE_DESCRIPTION)),
                                HELP_LAYOUT_WIDTH_BREAKPOINT).addSelfTo(helpLayouts).withStyleName("no-padding-top")))
                // PUSH COMMANDS
                .add(new MCssLayout()
                        .withFullWidth()
                        .add(new MVerticalLayout()
                                .withFullWidth()
                                .withMargin(true)
                                .add(commandsArea)
                                .add(new MCssLayout()
                                        .withFullWidth()
                                        .add(new TextLimitIndicator(65000, commandsArea))
                                        .add(new MButton("Expand command(s) window")
                                                .withStyleName("to-right")
                                                .withIcon(VaadinIcons.EXPAND)
                                                .withListener((Button.ClickListener & Serializable) event -> commandsWindow.show(commandsArea)))))
                        .add(new HelpLayout("Commands",
                                new MCssLayout()
                                        .add(new Span("The commands you enter here will be pushed to the device(s) you selected for this preset.")
                                                , new Br())
                                        .add(new Br())
                                        .add(new Span("Device Variables can also be used as parts of commands, please see").withStyleName("display-inline"))
                                        .add(deviceVariablesWikiLink)
                                        .add(new Span("for more info.").withStyleName("display-inline"))
                                        .add(new Br())
                                        .add(new Span("Please see").withStyleName("display-inline"))
                                        .add(pushCommandsParsingLink)
                                        .add(new Span("for all possible options of providing commands and/or special characters to devices.").withStyleName("display-inline")),
                                HELP_LAYOUT_WIDTH_BREAKPOINT).withOffsetFromTop().addSelfTo(helpLayouts)))
                // CONTROLS
                .add(new MCssLayout()
                        .withFullWidth()
                        .withStyleName("controls")
                        .add(new MButton("Save")
                                .withListener((Button.ClickListener & Serializable) event -> this.createPushPreset())))
        );

        // Keeps each help layout on the right side of the breakpoint as the browser is resized.
        // Any listener from an earlier build call is removed first.
        registerResizeListener();

        // Renders every help layout for the current width right away, since the resize listener
        // only fires after the window changes size.
        updateHelpLayouts();
    }

    private void updateHelpLayouts() {
        // HelpLayout.build changes its content only when the width crosses its breakpoint, so
        // calling this on every resize event leaves layouts on the same side untouched.
        helpLayouts.forEach(helpLayout -> helpLayout.build(Page.getCurrent().getBrowserWindowWidth()));
    }

    private void registerResizeListener() {
        // Removing the previous registration keeps a single listener per widget, even after
        // repeated build or attach calls.
        if (resizeRegistration != null) {
            resizeRegistration.remove();
        }
        resizeRegistration = Page.getCurrent().addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable) event -> updateHelpLayouts());
    }

    @Override
    public void attach() {
        super.attach();
        // Only runs once build has filled helpLayouts. It re-registers the listener that detach
        // removed and re-renders for the width at the moment of reattaching.
        if (!helpLayouts.isEmpty()) {
            registerResizeListener();
            updateHelpLayouts();
        }
    }

    @Override
    public void detach() {
        // Dropping the listener on detach stops the page from calling updateHelpLayouts on a
        // widget that is no longer shown.
        if (resizeRegistration != null) {
            resizeRegistration.remove();
            resizeRegistration = null;
        }
        super.detach();
    }

    private void createPushPreset() {
        // validate() marks invalid fields in the form; nothing is sent unless every binding and
        // bean constraint passes.
        if (binder.validate().isOk()) {
            try {
                PushPresetBean bean = binder.getBean();

                // scheduleId is set only when scheduling is ticked and a concrete schedule is
                // stored. For example, ticked with the default tracked leaves the schedule null,
                // so the command gets scheduleId null and trackDefaultSchedule true, while
                // unticked gives null for both.
                CreatePushPresetCommand command = CreatePushPresetCommand.builder()
                        .name(bean.getPushPresetName())
                        .description(bean.getPushPresetDescription())
                        .requireEnableMode(bean.isRequireEnableMode())
                        .requireConfigureMode(bean.isRequireConfigureMode())
                        .scheduleId(bean.isShouldSchedulePush() ? (bean.getSchedule() != null ? bean.getSchedule().getId() : null) : null)
                        .trackDefaultSchedule(bean.getTrackDefaultSchedule())
                        .commands(bean.getCommands())
                        .principal(CommandExecutor.newInstance(DravevanUI.getCurrent().getDravevanUser().getAccount().copy()))
                        .build();

                // The endpoint returns the id of the new preset, which finalizeCreation in the
                // parent layout receives; the success notice is shown only after that call
                // returns.
                long pushPresetId = this.dravevanApi.getPushEndpoint().createPushPreset(command, DravevanUI.getCurrent().getDravevanUser().copy());

                this.finalizeCreation(pushPresetId);
                UiUtils.showSanitizedNotification("Info", "Config push preset created", Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (NotFoundException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Calling selectDefault every time the box is shown means that unticking and re-ticking the
     * checkbox discards an earlier choice in favour of the default.
     */
    private void enableScheduleComboBox(boolean enable) {
        if (enable) {
            scheduleComboBox.setVisible(true);
            scheduleComboBox.selectDefault();
        } else {
            scheduleComboBox.setVisible(false);
        }
    }

    public PushPresetCreationWidget(final DravevanApi dravevanApi, final DocumentationProperties documentationProperties) {
        this.dravevanApi = dravevanApi;
        this.documentationProperties = documentationProperties;
    }

    /**
     * Help panel for one form section: it holds a title and a help text and renders either the
     * text inline or a question-mark button that opens it in a centered hint window.
     */
    private static class HelpLayout extends MVerticalLayout {
        private static final long serialVersionUID = 167989042130792783L;

        private final int widthBreakpoint;

        /**
         * Null until the first build call; the three states let that first call always render,
         * whichever side of the breakpoint the width is on.
         */
        private Boolean isWide = null;

        private final String title;
        private final MCssLayout helpText;

        HelpLayout(@NonNull String title, @NonNull MCssLayout helpText, int widthBreakpoint) {
            this.withStyleName("padding-left", "s");
            this.withStyleName("no-padding-bottom");
            this.withStyleName("help-layout");

            this.widthBreakpoint = widthBreakpoint;

            this.title = title;
            this.helpText = helpText;
        }

        HelpLayout addSelfTo(@NonNull Collection<HelpLayout> helpLayouts) {
            helpLayouts.add(this);
            return this;
        }

        HelpLayout withOffsetFromTop() {
            this.withStyleName("offset");
            return this;
        }

        /**
         * Re-renders only on a change of side. With a breakpoint of 925, a first call at 800 shows
         * the button and sets isWide to false, a call at 850 changes nothing, and a call at 1000
         * shows the text inline and sets isWide to true.
         */
        void build(int width) {
            if (width < this.widthBreakpoint && (Objects.isNull(this.isWide) || this.isWide)) {
                this.removeAllComponents();
                this.add(new QuestionMarkButton().withHintWindow(
                        this.title,
                        this.helpText,
                        QuestionMarkButton.Configuration.builder()
                                .windowStyle("config-push-help-window")
                                .center(true).build()));

                this.isWide = false;
            } else if (width >= this.widthBreakpoint && (Objects.isNull(this.isWide) || !this.isWide)) {
                this.removeAllComponents();
                this.add(helpText
                        .withFullWidth()
                        .withStyleName("white-space-break")
                        .withStyleName("padding-left", "s")
                );

                this.isWide = true;
            }
        }
    }
}
