/*
 * Provides a settings screen where general notification choices and the email, Pushover and Slack
 * channel configurations are viewed, edited, saved and tested. Each time the view is entered it
 * rebuilds five stack panels. Each panel's handler builds a widget, loads its config from
 * VaadinNotificationsService and attaches a confirm listener that saves the config or starts a
 * test. Every widget edits a copy of its config through a Vaadin binder and keeps the loaded
 * config as a baseline, and a ComponentStateProcessor enables its buttons by comparing the two.
 * The two widgets that edit NotificationConfigEntity share a set, so a save in one is pushed into
 * the other. Test results come back through a callback and are drawn inside UI.access.
 */
package net.dravevan.ui.view;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.BindingValidationStatus;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.data.schema.notification.AbstractNotificationConfig;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.ui.converter.PortNumberStringToIntConverter;
import net.dravevan.ui.validator.AddressValidator;
import net.dravevan.ui.validator.EmailAddressValidator;
import net.dravevan.ui.validator.EncryptedPasswordValidator;
import net.dravevan.ui.validator.SlackChannelValidator;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.unsorted.event.EmailSettingsEvent;
import net.dravevan.unsorted.event.NotificationSettingsEvent;
import net.dravevan.unsorted.event.PushoverSettingsEvent;
import net.dravevan.unsorted.event.SlackSettingsEvent;

import org.vaadin.teemu.switchui.Switch;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Notification configuration UI view
 */
@Slf4j
@SpringView(name = NotificationsView.VIEW)
public class NotificationsView extends AbstractApplicationView {

    private static final long serialVersionUID = 6709765749744823438L;

    /**
     * Message shown after each successful save; all five save paths in this view use it.
     */
    private static final String SETTINGS_HAVE_BEEN_SAVED = "Settings have been saved.";

    /**
     * Each title serves as the heading of the running state and of the final state, so the heading
     * stays the same when the result replaces the progress bar.
     */
    private static final String EMAIL_TEST = "Email test";
    private static final String SLACK_TEST = "Slack test";
    private static final String PUSHOVER_TEST = "Pushover test";

    public static final String VIEW = "menu/settings/notifications";

    /**
     * Marked transient, so it is not serialized with the view and is null after deserialization.
     * Only the Slack widget receives it, to build its documentation link.
     */
    private final transient DocumentationProperties documentationProperties;
    private final VaadinNotificationsService vaadinNotificationsService;

    /**
     * Holds only the general and the advanced notification widgets, because only those two edit
     * the shared NotificationConfigEntity. The set is cleared on every rebuild so widgets from an
     * earlier buildUi stop receiving updates.
     */
    private final Set<HasConfig<NotificationConfigEntity>> notificationsConfigWidgets = new HashSet<>();

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // super.enter runs first, and then every panel is rebuilt. Each entry into the view
        // therefore starts from newly created widgets.
        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {
        // Clearing the components and the widget set first stops repeated entries from stacking
        // duplicate panels or keeping references to discarded widgets.
        removeAllComponents();
        notificationsConfigWidgets.clear();

        final UI ui = getUI();
        // Each stack panel receives a handler that builds its widget and loads its config. Only
        // this first panel passes true; the other four pass false.
        final MPanel notificationSettingsStack = UiUtils.createStackPanel(ui, "Notification settings", true, this::onNotificationsSettingsStackOpened);

        final MPanel advancedNotificationSettings = UiUtils.createStackPanel(ui, "Advanced notification settings", false, this::onAdvancedNotificationSettingsStackOpened);

        final MPanel emailSettingsStack = UiUtils.createStackPanel(ui, "Email settings", false, this::onEmailSettingsStackOpened);

        final MPanel pushoverSettingsStack = UiUtils.createStackPanel(ui, "Pushover settings", false, this::onPushoverSettingsStackOpened);

        final MPanel slackSettingsStack = UiUtils.createStackPanel(ui, "Slack settings", false, this::onSlackSettingsStackOpened);

        add(notificationSettingsStack);
        add(advancedNotificationSettings);
        add(emailSettingsStack);
        add(pushoverSettingsStack);
        add(slackSettingsStack);

        // Only the top margin is set, which separates the first panel from whatever sits above the
        // view.
        setMargin(new MarginInfo(true, false, false, false));
    }

    /**
     * Objects.equals picks out the widget that raised the save, and that widget is skipped because
     * its own confirm handler has already called setConfig on it. With only the general and
     * advanced widgets registered, a save in one refreshes exactly the other, resetting its
     * baseline and its form to the saved entity.
     */
    private void updateWidgetsWithNotificationConfig(final HasConfig<NotificationConfigEntity> source, final NotificationConfigEntity config) {
        // Propagate the saved NotificationConfigEntity to every other widget that edits it
        notificationsConfigWidgets.stream()
                .filter(notificationConfigWidget -> !Objects.equals(notificationConfigWidget, source))
                .forEach(notificationConfigWidget -> notificationConfigWidget.setConfig(config));
    }

    /**
     * The confirm handler saves first, then calls setConfig on the widget to reset its baseline so
     * Save and Discard turn off. It then shows the message and finally updates the advanced
     * widget, which edits the same entity. isPanoptaProfileActive decides which rows and bindings
     * the widget builds.
     */
    private void onNotificationsSettingsStackOpened(MPanel stack) {
        // Create widget
        final NotificationSettingsWidget widget = new NotificationSettingsWidget(this.getRole(), isPanoptaProfileActive());
        widget.build();
        widget.setConfig(vaadinNotificationsService.getNotificationConfig());
        widget.addConfirmListener(event -> {
            // Every service call in this view receives the result of getUser().copy() rather than
            // the user object.
            vaadinNotificationsService.saveNotificationConfig(event.getNotificationConfig(), getUser().copy());
            widget.setConfig(event.getNotificationConfig());
            UiUtils.showSanitizedNotification("Notification settings", SETTINGS_HAVE_BEEN_SAVED, Notification.Type.HUMANIZED_MESSAGE);
            updateWidgetsWithNotificationConfig(widget, event.getNotificationConfig());
        });
        // Adding the widget to the set is what lets a save in the advanced widget reach this one.
        notificationsConfigWidgets.add(widget);

        // Register as an event listener
        addEventListener(widget);
        // Set widget to panel
        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }

    /**
     * Follows the same flow as the general widget, with the advanced widget as the source. Both
     * widgets load the NotificationConfigEntity returned by getNotificationConfig().
     */
    private void onAdvancedNotificationSettingsStackOpened(MPanel stack) {
        final AdvancedNotificationSettings widget = new AdvancedNotificationSettings(this.getRole());
        widget.build();
        widget.setConfig(vaadinNotificationsService.getNotificationConfig());
        widget.addConfirmListener(event -> {
            vaadinNotificationsService.saveNotificationConfig(event.getNotificationConfig(), getUser().copy());
            widget.setConfig(event.getNotificationConfig());
            UiUtils.showSanitizedNotification("Advanced notification settings", SETTINGS_HAVE_BEEN_SAVED, Notification.Type.HUMANIZED_MESSAGE);
            updateWidgetsWithNotificationConfig(widget, event.getNotificationConfig());
        });
        notificationsConfigWidgets.add(widget);

        // Register as an event listener
        addEventListener(widget);
        // Set widget to panel
        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }

    /**
     * The email, Pushover and Slack widgets are not added to notificationsConfigWidgets because
     * each edits its own entity type. Their confirm events go to a dedicated handler that checks
     * the save and test flags.
     */
    private void onEmailSettingsStackOpened(MPanel stack) {
        // Create widget
        final EmailConfigWidget widget = new EmailConfigWidget(getRole(), EmailConfigEntity.class);
        widget.build();
        widget.setConfig(vaadinNotificationsService.getEmailConfig());
        widget.addConfirmListener(event -> onEmailConfigConfirmation(widget, event));
        // Register as an event listener
        addEventListener(widget);
        // Set widget to panel
        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

    /**
     * The save flag and the test flag are checked independently, so one event could both save and
     * test. The widget itself builds save events with runTest false and test events with save
     * false. The test sends the config carried by the event to the service, not a reloaded one.
     */
    private void onEmailConfigConfirmation(final EmailConfigWidget widget, final ConfigConfirmEvent<EmailConfigEntity> event) {
        if (event.isSave()) {
            vaadinNotificationsService.saveEmailConfig(event.getConfig(), getUser().copy());
            widget.setConfig(event.getConfig());
            UiUtils.showSanitizedNotification("Email settings", SETTINGS_HAVE_BEEN_SAVED, Notification.Type.HUMANIZED_MESSAGE);
        }
        if (event.isRunTest()) {
            // The running state is shown before the service call. Through the widget's started
            // listener this also disables all four buttons until a result arrives.
            widget.showTestRunning(EMAIL_TEST, "Test email...");

            // The result arrives later through the callback, so this method returns while the test
            // is still in progress.
            vaadinNotificationsService.runEmailConfigTest(
                    event.getConfig(),
                    getUser().copy(),
                    testResult -> {
                        // The callback can fire after the user has left the view. When
                        // isUiAttached() reports false, the result is dropped and detached
                        // components are left alone.
                        if (!isUiAttached()) {
                            return;
                        }
                        // UI.access runs the update with the session lock held. Vaadin requires
                        // this when components change outside a request.
                        getUI().access(() -> {
                            if (testResult.isSuccess()) {
                                widget.showTestSucceed(EMAIL_TEST, "Email test succeed.");
                            } else {
                                widget.showTestFailed(EMAIL_TEST, "Email test failed.", testResult.getErrorMessage());
                            }
                        });
                    }
            );
        }
    }

    /**
     * Same build, load, listen and register order as the email panel, with PushoverConfigEntity as
     * the bound type.
     */
    private void onPushoverSettingsStackOpened(MPanel stack) {
        final PushoverSettingsWidget widget = new PushoverSettingsWidget(getRole(), PushoverConfigEntity.class);
        widget.build();
        widget.setConfig(vaadinNotificationsService.getPushoverConfig());
        widget.addConfirmListener(event -> onPushoverConfigConfirmation(widget, event));

        // Register as an event listener
        addEventListener(widget);
        // Set widget to panel
        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

    /**
     * Unlike the email handler, a save returns at once, so an event carrying both flags would only
     * be saved here.
     */
    private void onPushoverConfigConfirmation(final PushoverSettingsWidget widget, final ConfigConfirmEvent<PushoverConfigEntity> event) {
        if (event.isSave()) {
            vaadinNotificationsService.savePushoverConfig(event.getConfig(), getUser().copy());
            widget.setConfig(event.getConfig());
            UiUtils.showSanitizedNotification("Pushover settings", SETTINGS_HAVE_BEEN_SAVED, Notification.Type.HUMANIZED_MESSAGE);
            return;
        }
        if (event.isRunTest()) {
            widget.showTestRunning(PUSHOVER_TEST, "Testing Pushover...");

            vaadinNotificationsService.runPushoverConfigTest(
                    event.getConfig(),
                    getUser().copy(),
                    testResult -> {
                        if (!isUiAttached()) {
                            return;
                        }
                        getUI().access(() -> {
                            if (testResult.isSuccess()) {
                                widget.showTestSucceed(PUSHOVER_TEST, "Pushover test notification sent.");
                            } else {
                                widget.showTestFailed(PUSHOVER_TEST, "Pushover test failed to send notification.", testResult.getErrorMessage());
                            }
                        });
                    }
            );
        }
    }

    /**
     * Only this widget receives documentationProperties, which it needs for the Slack setup link
     * in its form.
     */
    private void onSlackSettingsStackOpened(MPanel stack) {
        final SlackSettingsWidget widget = new SlackSettingsWidget(getRole(), SlackConfigEntity.class, documentationProperties);
        widget.build();
        widget.setConfig(vaadinNotificationsService.getSlackConfig());
        widget.addConfirmListener(event -> onSlackConfigConfirmation(widget, event));

        addEventListener(widget);
        // Set widget to panel
        stack.setContent(new MPanel().withContent(widget).withStyleName("stackpanel-content"));
    }

    /**
     * Same structure as the Pushover handler: a save returns immediately, and a test reports its
     * result through the callback under UI.access.
     */
    private void onSlackConfigConfirmation(final SlackSettingsWidget widget, final ConfigConfirmEvent<SlackConfigEntity> event) {
        if (event.isSave()) {
            vaadinNotificationsService.saveSlackConfig(event.getConfig(), getUser().copy());
            widget.setConfig(event.getConfig());
            UiUtils.showSanitizedNotification("Slack settings", SETTINGS_HAVE_BEEN_SAVED, Notification.Type.HUMANIZED_MESSAGE);
            return;
        }

        if (event.isRunTest()) {
            widget.showTestRunning(SLACK_TEST, "Testing Slack...");

            vaadinNotificationsService.runSlackConfigTest(
                    event.getConfig(),
                    getUser().copy(),
                    testResult -> {
                        if (!isUiAttached()) {
                            return;
                        }
                        getUI().access(() -> {
                            if (testResult.isSuccess()) {
                                widget.showTestSucceed(SLACK_TEST, "Slack test succeed.");
                            } else {
                                widget.showTestFailed(SLACK_TEST, "Slack test failed.", testResult.getErrorMessage());
                            }
                        });
                    }
            );
        }
    }

    public NotificationsView(final DocumentationProperties documentationProperties,
                             final VaadinNotificationsService vaadinNotificationsService) {
        this.documentationProperties = documentationProperties;
        this.vaadinNotificationsService = vaadinNotificationsService;
    }

    /**
     * Side panel that shows one test at a time. Each show method first removes everything, then
     * adds a heading and the content for that state. The two optional listeners let the owning
     * widget disable its buttons when a test starts and recompute them when it finishes.
     */
    private static class NotificationsTestWidget extends MVerticalLayout {

        private static final long serialVersionUID = -8805686613266141190L;

        private NotificationsView.NotificationsTestWidget.TestStartedListener testStartedListener;
        private NotificationsView.NotificationsTestWidget.TestFinishedListener testFinishedListener;

        NotificationsTestWidget() {
            this
                    .withFullWidth()
                    .withMargin(false);
        }

        /**
         * The bar is set to indeterminate and no progress values are ever set; the panel only
         * switches to a result when showTestSucceed or showTestFailed is called.
         */
        void showTestRunning(final String title, final String description) {
            removeAllComponents();

            final ProgressBar bar = new ProgressBar();
            bar.setIndeterminate(true);
            bar.addStyleName("margin-right");

            add(new H2(title))
                    .add(new MCssLayout(
                                    bar,
                                    new MLabel(description)
                                            .withUndefinedWidth()
                                            .withStyleName("white-space-break")
                            )
                    );

            // The listeners are only set by bindListeners, which runs for editable roles. For
            // READ_ONLY widgets both listeners are null and this check skips them.
            if (Objects.nonNull(testStartedListener)) {
                testStartedListener.onTestStarted();
            }
        }

        /**
         * The OK button only clears the panel and calls no listener, because the button states
         * were already recomputed when the result was shown.
         */
        void showTestSucceed(final String title, final String description) {
            removeAllComponents();

            add(new H2(title),
                    new MLabel(description)
                            .withStyleName("white-space-break"),
                    new MButton("OK").withListener(
                            (Button.ClickListener & Serializable) event -> removeAllComponents()
                    )
            );

            if (Objects.nonNull(testFinishedListener)) {
                testFinishedListener.onTestFinished();
            }
        }

        /**
         * The error text goes into a read-only, full-width TextArea so long or multi-line messages
         * stay readable below the description.
         */
        void showTestFailed(final String title, final String description, final String errorMessage) {
            removeAllComponents();
            final TextArea textArea = new TextArea();
            textArea.setValue(errorMessage);
            textArea.setReadOnly(true);
            textArea.setWidthFull();

            add(new H2(title));
            add(new MLabel(description)
                            .withUndefinedWidth()
                            .withStyleName("white-space-break")
            );
            add(textArea);
            add(new MButton("OK").withListener(
                    (Button.ClickListener & Serializable) event -> removeAllComponents()
            ));

            if (Objects.nonNull(testFinishedListener)) {
                testFinishedListener.onTestFinished();
            }
        }

        public void setTestStartedListener(final TestStartedListener testStartedListener) {
            this.testStartedListener = testStartedListener;
        }

        public void setTestFinishedListener(final TestFinishedListener testFinishedListener) {
            this.testFinishedListener = testFinishedListener;
        }

        /**
         * Called from showTestRunning after the progress content is in place.
         */
        @FunctionalInterface
        interface TestStartedListener {

            void onTestStarted();
        }

        /**
         * Called from both result methods after the result content is in place.
         */
        @FunctionalInterface
        interface TestFinishedListener {

            void onTestFinished();
        }
    }

    /**
     * Edits SlackConfigEntity with an enable checkbox, token and channel fields, and a
     * documentation link. The token and channel fields are enabled only while Slack is enabled,
     * both when a config is loaded in setConfig and when the checkbox changes.
     */
    private static class SlackSettingsWidget extends NotificationsView.AbstractNotificationConfigWidget<SlackConfigEntity>
            implements EventListener<SlackSettingsEvent> {

        private static final long serialVersionUID = 6650550863073391165L;

        private final transient DocumentationProperties documentationProperties;

        private MTextField appToken;
        private MTextField channelID;
        private MCheckBox enableSlack;

        private BeanValidationBinder<SlackConfigEntity> binder;

        SlackSettingsWidget(@NonNull Role role,
                            @NonNull Class<SlackConfigEntity> clazz,
                            @NonNull DocumentationProperties documentationProperties) {
            super(role, clazz);

            this.documentationProperties = documentationProperties;
        }

        /**
         * Drives the button rules in the base widget. For example, changing only the channel makes
         * this true, which enables Save and Discard and disables Clear and Run test.
         */
        @Override
        boolean isNotificationChanged(SlackConfigEntity originConfig, SlackConfigEntity workingConfig) {
            // Compare all fields
            return !Objects.equals(originConfig.getAppToken(), workingConfig.getAppToken())
                    || !Objects.equals(originConfig.getChannelID(), workingConfig.getChannelID())
                    || !Objects.equals(originConfig.getEnabled(), workingConfig.getEnabled());
        }

        @Override
        boolean isConfigurationEnabled() {
            return enableSlack.getValue();
        }

        @Override
        public void setConfig(final SlackConfigEntity config) {
            // Both fields are made writable before super.setConfig, which then applies binder
            // read-only mode again for READ_ONLY users.
            appToken.setReadOnly(false);
            channelID.setReadOnly(false);
            super.setConfig(config);

            // For editable roles, the token and channel fields follow the loaded enabled flag.
            // READ_ONLY users keep the state left by the read-only binder.
            if (getRole() != Role.READ_ONLY) {
                appToken.setEnabled(config.getEnabled());
                channelID.setEnabled(config.getEnabled());
            }
        }

        @Override
        Component getConfigForm(final BeanValidationBinder<SlackConfigEntity> binder) {
            // The binder is stored so that onEvent can later replace its bean.
            this.binder = binder;
            appToken = new MTextField("Bot User OAuth Access Token")
                    .withFullWidth();
            channelID = new MTextField("Channel")
                    .withFullWidth();
            // The field itself caps the channel at 64 characters, and SlackChannelValidator also
            // checks the value.
            channelID.setMaxLength(64);

            enableSlack = new MCheckBox("Enable Slack");

            // The intersection casts with Serializable make these lambdas serializable, because
            // Vaadin keeps components and their listeners in the serialized session. The casts to
            // the entity type are needed because the raw ValueProvider and Setter types give
            // Object parameters. Every binding in this file follows this pattern.
            binder.forField(enableSlack)
                    .bind(
                            (ValueProvider & Serializable) config -> ((SlackConfigEntity) config).getEnabled(),
                            (Setter & Serializable) (config, value) -> ((SlackConfigEntity) config).setEnabled((Boolean) value)
                    );

            // The token is required, and withNullRepresentation maps an empty field to null. The
            // OrValidator pairs a not-blank check with an EncryptedPasswordValidator bounded by 1
            // and 256. The setter trims, so "  abc " is stored as "abc".
            binder.forField(appToken)
                    .asRequired("Application token is required")
                    .withNullRepresentation("")
                    .withValidator(new OrValidator<>(
                            new NotBlankStringValidator("Application token cannot be blank"),
                            new EncryptedPasswordValidator("Application token", 1, 256)
                    ))
                    .bind(
                            (ValueProvider & Serializable) config -> ((SlackConfigEntity) config).getAppToken(),
                            (Setter & Serializable) (config, value) -> ((SlackConfigEntity) config).setAppToken(((String) value).trim())
                    );
            binder.forField(channelID)
                    .asRequired("Channel ID is required")
                    .withNullRepresentation("")
                    .withValidator(new SlackChannelValidator())
                    .bind(
                            (ValueProvider & Serializable) config -> ((SlackConfigEntity) config).getChannelID(),
                            (Setter & Serializable) (config, value) -> ((SlackConfigEntity) config).setChannelID((String) value)
                    );

            // Every field change recomputes the four button states through onConfigurationChange.
            binder.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationChange());

            // Both the link text and its target are the configured Slack settings link. Target
            // _blank opens it outside the application window.
            final Link slackSettingsLink = new Link(documentationProperties.getSlackSettingsLink(),
                    new ExternalResource(documentationProperties.getSlackSettingsLink()));
            slackSettingsLink.setTargetName("_blank");

            return new MVerticalLayout()
                    .add(enableSlack, appToken, channelID)
                    .add(new MCssLayout()
                            .add(
                                    new Span("You need to configure a Bot for"),
                                    new Span(ApplicationName.VALUE)
                                            .withStyleName("white-space-left")
                                            .withStyleName("white-space-right"),
                                    new Span("in your Slack workspace:"),
                                    new Br(),
                                    slackSettingsLink
                            )
                    )
                    .withMargin(false)
                    .withFullWidth();
        }

        @Override
        void bindConfigFormListeners() {
            // This only toggles the fields' enabled state. The token and channel validators stay
            // active, so they still run when Save or Run test calls isValid while Slack is
            // disabled.
            enableSlack.withValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
                final boolean enable = (Boolean) event.getValue();
                appToken.setEnabled(enable);
                channelID.setEnabled(enable);
            });
        }

        @Override
        public void onEvent(SlackSettingsEvent event) {
            // The bound bean is replaced with the config from the event, but originConfig is not
            // changed. The button rules therefore compare the event's config against the last
            // config passed to setConfig.
            binder.setBean(event.getSlackConfig());
        }
    }

    /**
     * Edits PushoverConfigEntity with an enable checkbox and a delivery key field. The key's
     * enabled state and its validators follow the checkbox.
     */
    private static class PushoverSettingsWidget extends NotificationsView.AbstractNotificationConfigWidget<PushoverConfigEntity>
            implements EventListener<PushoverSettingsEvent> {

        private static final long serialVersionUID = -6466492621063541783L;

        private MTextField pushoverDeliveryKey;
        private MCheckBox enablePushover;

        /**
         * The binding is kept so the key validators can be switched off while Pushover is
         * disabled.
         */
        private Binder.Binding<PushoverConfigEntity, String> pushoverDeliveryKeyBinder;

        private BeanValidationBinder<PushoverConfigEntity> binder;

        PushoverSettingsWidget(@NonNull Role role,
                               @NonNull Class<PushoverConfigEntity> clazz) {

            super(role, clazz);
        }

        @Override
        boolean isNotificationChanged(PushoverConfigEntity originConfig, PushoverConfigEntity workingConfig) {
            // Compare all fields
            return !Objects.equals(originConfig.getPushoverDeliveryKey(), workingConfig.getPushoverDeliveryKey())
                    || !Objects.equals(originConfig.getEnabled(), workingConfig.getEnabled());
        }

        @Override
        boolean isConfigurationEnabled() {
            return enablePushover.getValue();
        }

        @Override
        public void setConfig(PushoverConfigEntity config) {
            // For editable roles, the key field's enabled state follows the loaded flag. READ_ONLY
            // users keep the read-only binder state set by super.setConfig.
            super.setConfig(config);
            if (getRole() != Role.READ_ONLY) {
                pushoverDeliveryKey.setEnabled(config.getEnabled());
            }
        }

        @Override
        Component getConfigForm(final BeanValidationBinder<PushoverConfigEntity> binder) {
            this.binder = binder;

            pushoverDeliveryKey = new MTextField("Pushover user/group delivery key")
                    .withFullWidth();

            enablePushover = new MCheckBox("Enable Pushover");

            binder.forField(enablePushover)
                    .bind(
                            (ValueProvider & Serializable) config -> ((PushoverConfigEntity) config).getEnabled(),
                            (Setter & Serializable) (config, value) -> ((PushoverConfigEntity) config).setEnabled((Boolean) value)
                    );

            // The key is required, and withNullRepresentation maps an empty field to null. It is
            // checked by the same OrValidator pairing as the Slack token, and the setter trims the
            // stored value.
            pushoverDeliveryKeyBinder = binder.forField(pushoverDeliveryKey)
                    .asRequired("Pushover delivery key is required")
                    .withNullRepresentation("")
                    .withValidator(new OrValidator<>(
                            new NotBlankStringValidator("Pushover delivery key cannot be blank"),
                            new EncryptedPasswordValidator("Pushover delivery key", 1, 256)
                    ))
                    .bind(
                            (ValueProvider & Serializable) config -> ((PushoverConfigEntity) config).getPushoverDeliveryKey(),
                            (Setter & Serializable) (config, value) -> ((PushoverConfigEntity) config).setPushoverDeliveryKey(((String) value).trim())
                    );

            binder.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationChange());

            return new MVerticalLayout()
                    .add(enablePushover, pushoverDeliveryKey)
                    .withMargin(false);
        }

        @Override
        void bindConfigFormListeners() {
            // Disabling Pushover disables the key field and its validators, then validates once to
            // clear any error shown on the key; an empty key then no longer blocks saving a
            // disabled config. Enabling turns the validators back on but does not validate until
            // the next Save or Run test.
            enablePushover.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
                final boolean enable = (Boolean) event.getValue();
                pushoverDeliveryKey.setEnabled(enable);

                pushoverDeliveryKeyBinder.setValidatorsDisabled(!enable);
                if (!enable) {
                    pushoverDeliveryKeyBinder.validate();
                }
            });
        }

        @Override
        public void onEvent(PushoverSettingsEvent event) {
            binder.setBean(event.getPushoverConfig());
        }
    }

    /**
     * Edits EmailConfigEntity. A form layout's enabled state follows the Enable email checkbox,
     * and username and password are required only when SMTP authentication is on. The credentials'
     * required flags and validators are switched by enableAuthentication, by the enable listener
     * and by isValid. finalizeConfig clears the credentials and fills in a default port before a
     * save or test.
     */
    private static class EmailConfigWidget extends NotificationsView.AbstractNotificationConfigWidget<EmailConfigEntity>
            implements EventListener<EmailSettingsEvent> {

        private static final long serialVersionUID = -2648503477347818362L;

        private MTextField username;
        private PasswordField password;
        private MCheckBox enableEmail;
        private MCheckBox authEnabled;
        private MFormLayout formLayout;

        /**
         * The credential bindings are kept so their required flag and validators can be changed at
         * run time.
         */
        private Binder.Binding<EmailConfigEntity, String> usernameBinder;
        private Binder.Binding<EmailConfigEntity, String> passwordBinder;
        private BeanValidationBinder<EmailConfigEntity> binder;

        EmailConfigWidget(Role role, Class<EmailConfigEntity> clazz) {
            super(role, clazz);
        }

        @Override
        boolean isNotificationChanged(EmailConfigEntity originConfig, EmailConfigEntity workingConfig) {
            // The fields are compared in three groups, and each group is true only when all its
            // fields are equal. For example, a changed To address makes mailAddresses false, so
            // the method returns true.
            boolean otherPartsOfEmailConfiguration = Objects.equals(originConfig.getEnabled(), workingConfig.getEnabled())
                    && Objects.equals(originConfig.isAuthEnabled(), workingConfig.isAuthEnabled())
                    && Objects.equals(originConfig.isUseTls(), workingConfig.isUseTls());
            boolean smtpConfiguration = Objects.equals(originConfig.getSmtpPassword(), workingConfig.getSmtpPassword())
                    && Objects.equals(originConfig.getSmtpPort(), workingConfig.getSmtpPort())
                    && Objects.equals(originConfig.getSmtpServer(), workingConfig.getSmtpServer())
                    && Objects.equals(originConfig.getSmtpUsername(), workingConfig.getSmtpUsername());
            boolean mailAddresses = Objects.equals(originConfig.getMailFrom(), workingConfig.getMailFrom())
                    && Objects.equals(originConfig.getMailTo(), workingConfig.getMailTo());
            // Return 1 or more configuration parts changed
            return !otherPartsOfEmailConfiguration
                    || !smtpConfiguration
                    || !mailAddresses;
        }

        @Override
        boolean isConfigurationEnabled() {
            return enableEmail.getValue();
        }

        @Override
        public void setConfig(final EmailConfigEntity config) {
            super.setConfig(config);
            // READ_ONLY changes nothing here because super.setConfig has already made the binder
            // read-only. ADMINISTRATOR and OPERATOR take the credential and form enabled state
            // from the loaded config. Any other role throws IllegalStateException, as build()
            // does.
            switch (getRole()) {
                case READ_ONLY:
                    break;
                case ADMINISTRATOR:
                case OPERATOR:
                    enableAuthentication(config.isAuthEnabled());
                    formLayout.setEnabled(config.getEnabled());
                    break;
                default:
                    throw new IllegalStateException("Unsupported role = " + getRole());
            }
        }

        @Override
        Component getConfigForm(final BeanValidationBinder<EmailConfigEntity> binder) {
            this.binder = binder;
            enableEmail = new MCheckBox("Enable email");

            final MCheckBox useTls = new MCheckBox("Use TLS");

            final MTextField emailServerAddress = new MTextField("Email server address");
            emailServerAddress.setMaxLength(255);
            // The placeholder shows 25, the same port that finalizeConfig stores when the field is
            // left empty.
            final MTextField emailServerPort = new MTextField("Email server port")
                    .withPlaceholder("25");
            emailServerPort.setMaxLength(5);

            authEnabled = new MCheckBox("SMTP authentication");

            username = new MTextField("Username");
            username.setMaxLength(255);
            password = new PasswordField("Password");

            final MTextField fromAddress = new MTextField("From address");
            fromAddress.setMaxLength(255);
            final MTextField toAddress = new MTextField("To address");
            toAddress.setMaxLength(255);

            binder.forField(enableEmail)
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).getEnabled(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setEnabled((Boolean) value)
                    );

            binder.forField(useTls)
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).isUseTls(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setUseTls((Boolean) value)
                    );

            binder.forField(emailServerAddress)
                    .asRequired("Email server address is required")
                    .withNullRepresentation("")
                    .withValidator(new AddressValidator("Mail server address must be a valid hostname, IPv4 or IPv6 address"))
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).getSmtpServer(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setSmtpServer((String) value)
                    );

            // The port has no asRequired. withNullRepresentation turns an empty field into null
            // before PortNumberStringToIntConverter sees it, and finalizeConfig later replaces a
            // null port with 25.
            binder.forField(emailServerPort)
                    .withNullRepresentation("")
                    .withConverter(PortNumberStringToIntConverter.getINSTANCE())
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).getSmtpPort(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setSmtpPort((Integer) value)
                    );

            binder.forField(authEnabled)
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).isAuthEnabled(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setAuthEnabled((Boolean) value)
                    );

            // asRequired is used only to set the message, and the required check is switched off
            // right away. enableAuthentication turns it back on when SMTP authentication is
            // selected.
            usernameBinder = binder.forField(username)
                    .asRequired("Username is required")
                    .withNullRepresentation("")
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).getSmtpUsername(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setSmtpUsername((String) value)
                    );
            usernameBinder.setAsRequiredEnabled(false);

            // Uses the same required pattern as the username. It adds the OrValidator pair of a
            // not-blank check and EncryptedPasswordValidator bounded by 1 and 256, and the setter
            // trims the stored password.
            passwordBinder = binder.forField(password)
                    .asRequired("Password is required")
                    .withNullRepresentation("")
                    .withValidator(new OrValidator<>(
                            new NotBlankStringValidator("Password cannot be blank"),
                            new EncryptedPasswordValidator("Password", 1, 256)
                    ))
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).getSmtpPassword(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setSmtpPassword(((String) value).trim())
                    );
            passwordBinder.setAsRequiredEnabled(false);

            // Both addresses are required and checked by EmailAddressValidator, and each field is
            // capped at 255 characters.
            binder.forField(fromAddress)
                    .asRequired("From address is required")
                    .withValidator(new EmailAddressValidator())
                    .withNullRepresentation("")
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).getMailFrom(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setMailFrom((String) value)
                    );

            binder.forField(toAddress)
                    .asRequired("To address is required")
                    .withValidator(new EmailAddressValidator())
                    .withNullRepresentation("")
                    .bind(
                            (ValueProvider & Serializable) config -> ((EmailConfigEntity) config).getMailTo(),
                            (Setter & Serializable) (config, value) -> ((EmailConfigEntity) config).setMailTo((String) value)
                    );

            binder.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> onConfigurationChange());

            // formLayout holds every field except the enable checkbox, so one setEnabled call
            // switches the whole configuration on or off.
            formLayout = new MFormLayout()
                    .withMargin(false).withUndefinedWidth()
                    .with(emailServerAddress, emailServerPort, useTls)
                    .with(authEnabled, username, password)
                    .with(new Br())
                    .with(fromAddress, toAddress);

            return new MVerticalLayout()
                    .withMargin(false)
                    .with(enableEmail, formLayout);
        }

        @Override
        void bindConfigFormListeners() {
            // When email is turned off, the credential validators and the binder-wide validators
            // are switched off. Each is then validated once, which clears error markers left on
            // the form. Later, isValid turns the credential validators on or off again from the
            // authentication checkbox.
            enableEmail.withValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
                final boolean enable = (Boolean) event.getValue();
                formLayout.setEnabled(enable);

                usernameBinder.setValidatorsDisabled(!enable);
                passwordBinder.setValidatorsDisabled(!enable);
                binder.setValidatorsDisabled(!enable);

                if (!enable) {
                    usernameBinder.validate();
                    passwordBinder.validate();
                    binder.validate();
                }
            });
            authEnabled.withValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
                final boolean enable = (Boolean) event.getValue();
                enableAuthentication(enable);
            });
        }

        /**
         * Ties the credential fields' enabled state and required flag to authentication, then
         * clears their error state. It is called on load from setConfig and whenever the
         * authentication checkbox changes.
         */
        private void enableAuthentication(final boolean enable) {
            username.setEnabled(enable);
            password.setEnabled(enable);
            usernameBinder.setAsRequiredEnabled(enable);
            passwordBinder.setAsRequiredEnabled(enable);

            resetValidator();
        }

        /**
         * Validating while validators are disabled reports no errors, which clears the error
         * indicators the fields already show. The validators are then turned back on so the next
         * Save or Run test checks them again. The order matters, because turning them on before
         * validating would show the errors again.
         */
        private void resetValidator() {
            usernameBinder.setValidatorsDisabled(true);
            passwordBinder.setValidatorsDisabled(true);
            usernameBinder.validate();
            passwordBinder.validate();
            usernameBinder.setValidatorsDisabled(false);
            passwordBinder.setValidatorsDisabled(false);
        }

        /**
         * Runs on the config that is about to go out in a save or test event. For example, with
         * authentication off and stored credentials, both credentials become null; with an empty
         * port, the port becomes 25.
         */
        @Override
        public void finalizeConfig(final EmailConfigEntity config) {
            if (config.getSmtpPort() == null) {
                config.setSmtpPort(25);
            }
            if (!config.isAuthEnabled()) {
                config.setSmtpPassword(null);
                config.setSmtpUsername(null);
            }
        }

        /**
         * Just before validation, the credential validators are set to follow the authentication
         * checkbox, overriding whatever the enable-email listener set. For example, with email
         * enabled and authentication off, an empty username passes.
         */
        @Override
        boolean isValid() {
            final boolean authEnabledValue = authEnabled.getValue();
            usernameBinder.setValidatorsDisabled(!authEnabledValue);
            passwordBinder.setValidatorsDisabled(!authEnabledValue);
            return super.isValid();
        }

        @Override
        public void onEvent(final EmailSettingsEvent event) {
            // Replaces only the bound bean; originConfig stays as the baseline for the change
            // checks.
            binder.setBean(event.getEmailConfig());
        }
    }

    /**
     * Base for the three channel widgets. It builds the subclass form with Save, Discard, Clear
     * and Run test buttons beside a test panel, and it emits ConfigConfirmEvent to one confirm
     * listener. originConfig holds the config last passed to setConfig while the binder edits a
     * copy, and every enable rule compares the two through isNotificationChanged. Calls must come
     * in the order build(), setConfig(), addConfirmListener(): setConfig needs the binder built by
     * build, and the button listeners use confirmListener when clicked.
     */
    public static abstract class AbstractNotificationConfigWidget<T extends AbstractNotificationConfig> extends AbstractWidget
            implements HasConfirmListener<ConfigConfirmEvent<T>> {

        private static final long serialVersionUID = -7930074964501850626L;

        /**
         * Holds one condition per button and applies them all on each apply() call.
         */
        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        private final Class<T> clazz;

        /**
         * Only one listener is kept, so a second addConfirmListener replaces the first.
         */
        private ConfirmListener<ConfigConfirmEvent<T>> confirmListener;

        private BeanValidationBinder<T> binder;

        private T originConfig;

        private NotificationsView.NotificationsTestWidget testWidget;

        private MButton testBtn;
        private MButton clearBtn;
        private MButton saveBtn;
        private MButton discardBtn;

        AbstractNotificationConfigWidget(@NonNull Role role, @NonNull Class<T> clazz) {
            super(role);

            this.clazz = clazz;
        }

        @Override
        public void build() {
            removeAllComponents();

            // READ_ONLY builds and disables the form without binding button listeners, so its
            // buttons never emit events. ADMINISTRATOR and OPERATOR get working listeners. Any
            // other role throws IllegalStateException.
            switch (getRole()) {
                case READ_ONLY:
                    buildForm();
                    disableForm();
                    break;
                case ADMINISTRATOR:
                case OPERATOR:
                    buildForm();
                    bindListeners();
                    break;
                default:
                    throw new IllegalStateException("Unsupported role = " + getRole());
            }
        }

        abstract boolean isNotificationChanged(final T originConfig, final T workingConfig);

        abstract boolean isConfigurationEnabled();

        /**
         * Returns false while no bean is set, so Run test stays disabled until the first
         * setConfig.
         */
        boolean isConfigured() {
            final AbstractNotificationConfig config = binder.getBean();

            return Objects.nonNull(config) && config.isConfigured();
        }

        void onConfigurationChange() {
            stateProcessor.apply();
        }

        private void buildForm() {
            // A new binder is made on each build, and getConfigForm registers the subclass
            // bindings on it before the button conditions are added.
            binder = new BeanValidationBinder<>(clazz);

            saveBtn = new MButton("Save");
            clearBtn = new MButton("Clear");
            testBtn = new MButton("Run test");
            discardBtn = new MButton("Discard");

            final MVerticalLayout settingsForm = new MVerticalLayout()
                    .withUndefinedSize()
                    .withMargin(false)
                    .add(getConfigForm(binder))
                    .add(new MCssLayout()
                            .add(saveBtn.withStyleName("margin-right"))
                            .add(discardBtn.withStyleName("margin-right", "l"))
                            .add(clearBtn.withStyleName("margin-right", "l"))
                            .add(testBtn));

            // These rules are evaluated on each apply(). Save and Discard are enabled when the
            // working copy differs from originConfig. Clear is enabled when nothing changed and
            // the channel is enabled. Run test also needs isConfigured. For example, ticking
            // Enable on a stored disabled config enables Save and Discard and disables Clear and
            // Run test until the config is saved.
            stateProcessor.add(saveBtn, new ComponentStateProcessor.ConditionExecutor(() -> isNotificationChanged(originConfig, binder.getBean()), saveBtn::setEnabled));
            stateProcessor.add(discardBtn, new ComponentStateProcessor.ConditionExecutor(() -> isNotificationChanged(originConfig, binder.getBean()), discardBtn::setEnabled));
            stateProcessor.add(clearBtn, new ComponentStateProcessor.ConditionExecutor(() -> !isNotificationChanged(originConfig, binder.getBean()) && isConfigurationEnabled(), clearBtn::setEnabled));
            stateProcessor.add(testBtn, new ComponentStateProcessor.ConditionExecutor(() -> !isNotificationChanged(originConfig, binder.getBean()) && isConfigurationEnabled() && isConfigured(), testBtn::setEnabled));

            testWidget = new NotificationsView.NotificationsTestWidget();
            // The result panel has a fixed width of 400 pixels and sits to the right of the form.
            testWidget.setWidth(400, Sizeable.Unit.PIXELS);

            add(new MCssLayout()
                    .add(settingsForm.withStyleName("left"))
                    .add(testWidget.withStyleName("right"))
                    .withStyleName("notification-settings-container"));
        }

        private void bindListeners() {
            // finalizeConfig is applied to the value returned by getConfig(), not to
            // binder.getBean(), and only after isValid passes.
            saveBtn.withListener((Button.ClickListener & Serializable) event -> {
                final T config = getConfig();
                if (isValid()) {
                    finalizeConfig(config);
                    confirmListener.onConfirm(new ConfigConfirmEvent<>(this, config, false, true));
                }
            });
            // Discard reloads the form from originConfig through setConfig, which also recomputes
            // the buttons.
            discardBtn.withListener((Button.ClickListener & Serializable) event -> setConfig(this.originConfig));
            // If the stored config reports isDefault, the discarded copy is only loaded into the
            // form and nothing is sent. Otherwise it is sent as a save event, so the view's
            // handler stores it and reloads the widget.
            clearBtn.withListener((Button.ClickListener & Serializable) event -> {
                T config = getConfig();
                if (this.originConfig.isDefault()) {
                    config.discard();
                    setConfig(config);
                } else {
                    config.discard();
                    confirmListener.onConfirm(new ConfigConfirmEvent<>(this, config, false, true));
                }
            });
            // Run test validates and finalizes like Save, but it sends runTest true and save
            // false.
            testBtn.withListener((Button.ClickListener & Serializable) event -> {
                if (isValid()) {
                    T config = getConfig();
                    finalizeConfig(config);
                    confirmListener.onConfirm(new ConfigConfirmEvent<>(this, config, true, false));
                }
            });
            // All four buttons are disabled while a test runs, and the finished listener
            // recomputes them from the usual rules.
            testWidget.setTestStartedListener(() -> {
                saveBtn.setEnabled(false);
                discardBtn.setEnabled(false);
                clearBtn.setEnabled(false);
                testBtn.setEnabled(false);
            });
            testWidget.setTestFinishedListener(stateProcessor::apply);
            // Subclass listeners are bound last, after the shared button listeners, and only for
            // editable roles.
            bindConfigFormListeners();
        }

        private void disableForm() {
            // Runs after buildForm, so all four buttons and the binder already exist.
            this.saveBtn.setEnabled(false);
            this.discardBtn.setEnabled(false);
            this.clearBtn.setEnabled(false);
            this.testBtn.setEnabled(false);
            this.binder.setReadOnly(true);
        }

        /**
         * originConfig keeps the passed reference as the comparison baseline, while the binder
         * receives config.copy(). Read-only mode is lifted before setBean and applied again for
         * READ_ONLY users. The method ends by recomputing the buttons, so a fresh load leaves Save
         * and Discard disabled.
         */
        public void setConfig(T config) {
            this.originConfig = config;
            this.binder.setReadOnly(false);
            this.binder.setBean((T) config.copy());
            if (getRole() == Role.READ_ONLY) {
                this.binder.setReadOnly(true);
            }

            onConfigurationChange();
        }

        public void addConfirmListener(ConfirmListener<ConfigConfirmEvent<T>> confirmListener) {
            this.confirmListener = confirmListener;
        }

        abstract Component getConfigForm(BeanValidationBinder<T> binder);

        abstract void bindConfigFormListeners();

        /**
         * Validates every binding. Subclasses may change which validators are active before
         * calling this.
         */
        boolean isValid() {
            return this.binder.validate().isOk();
        }

        private T getConfig() {
            // Unchecked cast of the result of copy() back to T.
            return (T) this.binder.getBean().copy();
        }

        void finalizeConfig(final T config) {
            // No finalization by default
        }

        /**
         * Delegates to the test panel, which also fires its started or finished listener.
         */
        void showTestRunning(final String title, final String description) {
            this.testWidget.showTestRunning(title, description);
        }

        void showTestSucceed(final String title, final String description) {
            this.testWidget.showTestSucceed(title, description);
        }

        void showTestFailed(final String title, final String description, final String errorMessage) {
            this.testWidget.showTestFailed(title, description, errorMessage);
        }

        /**
         * Returns the same processor that holds the base widget's button conditions.
         */
        protected ComponentStateProcessor getStateProcessor() {
            return this.stateProcessor;
        }
    }

    /**
     * Carries a config and two flags. Within this file, each event has exactly one of runTest and
     * save set, and the view's handlers branch on them.
     */
    static class ConfigConfirmEvent<U> extends EventObject {

        private static final long serialVersionUID = -5956524728316594942L;

        private final U config;
        private final boolean runTest;
        private final boolean save;

        ConfigConfirmEvent(final Object source, final U config, final boolean runTest, final boolean save) {
            super(source);
            this.config = config;
            this.runTest = runTest;
            this.save = save;
        }

        public U getConfig() {
            return config;
        }

        public boolean isRunTest() {
            return runTest;
        }

        public boolean isSave() {
            return save;
        }
    }

    /**
     * Edits four display flags of NotificationConfigEntity with switches. currentConfig is the
     * baseline from the last setConfig, and the binder edits a copy. Save and Discard are enabled
     * only while one of the four flags differs from the baseline.
     */
    private static class AdvancedNotificationSettings extends AbstractWidget
            implements NotificationsView.HasConfig<NotificationConfigEntity>, Button.ClickListener,
            HasConfirmListener<AdvancedNotificationSettings.ConfirmEvent>,
            EventListener<NotificationSettingsEvent> {

        private static final long serialVersionUID = 6857258569648154144L;

        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        private ConfirmListener<ConfirmEvent> confirmListener;

        private BeanValidationBinder<NotificationConfigEntity> binder;
        private NotificationConfigEntity currentConfig;

        AdvancedNotificationSettings(Role role) {
            super(role);
        }

        @Override
        public void build() {
            // Builds two groups of two rows. Each row is a Switch and its caption in a full-width
            // CssLayout styled switch-row.
            H3 showFQDN = new H3().withValue("Show FQDN");
            Switch fqdnInTitleSwitch = new Switch();
            MLabel fqdnInTitleSwitchCaption = new MLabel().withContent("Show system FQDN in notification title");
            fqdnInTitleSwitchCaption.setSizeUndefined();
            MCssLayout fqdnInTitleRow =  new MCssLayout()
                    .add(fqdnInTitleSwitch)
                    .add(fqdnInTitleSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch fqdnInTextSwitch = new Switch();
            MLabel fqdnInTextSwitchCaption = new MLabel().withContent("Show system FQDN in notification text");
            fqdnInTextSwitchCaption.setSizeUndefined();
            MCssLayout fqdnInTextRow =  new MCssLayout()
                    .add(fqdnInTextSwitch)
                    .add(fqdnInTextSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            MCssLayout FQDNContainer = new MCssLayout()
                    .add(showFQDN)
                    .add(fqdnInTitleRow)
                    .add(fqdnInTextRow)
                    .withStyleName("notifications-group")
                    .withWidth(100,Sizeable.Unit.PERCENTAGE);

            H3 filterAndFailedDevicesList = new H3().withValue("Filtered and failed devices list");
            Switch filteredDevicesSwitch = new Switch();
            MLabel filteredDevicesSwitchCaption = new MLabel().withContent("Show filtered devices list in notifications text");
            filteredDevicesSwitchCaption.setSizeUndefined();
            MCssLayout filteredDevicesRow =  new MCssLayout()
                    .add(filteredDevicesSwitch)
                    .add(filteredDevicesSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch failedDevicesSwitch = new Switch();
            MLabel failedDevicesSwitchCaption = new MLabel().withContent("Show failed devices list in notifications text");
            failedDevicesSwitchCaption.setSizeUndefined();
            MCssLayout failedDevicesRow =  new MCssLayout()
                    .add(failedDevicesSwitch)
                    .add(failedDevicesSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            MCssLayout filterAndFailedDevicesContainer = new MCssLayout()
                    .add(filterAndFailedDevicesList)
                    .add(filteredDevicesRow)
                    .add(failedDevicesRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            // Both these listeners and the binder-wide listener below call configurationChanged,
            // so a single toggle can trigger apply() more than once.
            fqdnInTitleSwitch.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> configurationChanged());
            fqdnInTextSwitch.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> configurationChanged());
            filteredDevicesSwitch.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> configurationChanged());
            failedDevicesSwitch.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> configurationChanged());

            this.binder = new BeanValidationBinder<>(NotificationConfigEntity.class);
            binder.forField(fqdnInTitleSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getFqdnInNotificationTitle(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setFqdnInNotificationTitle((Boolean) value)
                    );
            binder.forField(fqdnInTextSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getFqdnInNotificationText(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setFqdnInNotificationText((Boolean) value)
                    );
            binder.forField(filteredDevicesSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getFilteredDevicesList(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setFilteredDevicesList((Boolean) value)
                    );
            binder.forField(failedDevicesSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getFailedDevicesList(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setFailedDevicesList((Boolean) value)
                    );

            binder.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> configurationChanged());

            final MButton saveBtn = new MButton("Save")
                    .withListener((Button.ClickListener) this)
                    .withStyleName("margin-right");
            final MButton discardBtn = new MButton("Discard")
                    .withListener((Button.ClickListener & Serializable) event -> setConfig(currentConfig));

            with(new MCssLayout().withFullWidth()
                    .add(new MCssLayout().withWidth("500px").add(FQDNContainer))
                    .add(filterAndFailedDevicesContainer));
            with(new MCssLayout()
                    .withStyleName("margin-top")
                    .add(saveBtn)
                    .add(discardBtn));
            setMargin(new MarginInfo(false, false, true, false));

            // READ_ONLY users get a read-only binder and a disabled Save button.
            if (getRole() == Role.READ_ONLY) {
                binder.setReadOnly(true);
                saveBtn.setEnabled(false);
            }

            // Registered once both buttons exist. The conditions run on each apply(), starting
            // with the one in setConfig.
            stateProcessor.add(saveBtn, new ComponentStateProcessor.ConditionExecutor(this::isAdvancedNotificationSettingsChanged, saveBtn::setEnabled));
            stateProcessor.add(discardBtn, new ComponentStateProcessor.ConditionExecutor(this::isAdvancedNotificationSettingsChanged, discardBtn::setEnabled));
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Fires only when validation passes and Objects.equals reports the edited bean
            // different from currentConfig. The event carries the binder's bean object itself.
            if (this.binder.validate().isOk()) {
                NotificationConfigEntity editConfig = this.binder.getBean();
                if (Objects.equals(this.currentConfig, editConfig)) {
                    return;
                }
                this.confirmListener.onConfirm(new ConfirmEvent(this, editConfig));
            }
        }

        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void setConfig(final NotificationConfigEntity config) {
            this.currentConfig = config;
            this.binder.setReadOnly(false);
            // Read-only mode is lifted before setBean and applied again for READ_ONLY users, as in
            // the channel widgets.
            this.binder.setBean(config.copy());
            if (getRole() == Role.READ_ONLY) {
                this.binder.setReadOnly(true);
            }

            stateProcessor.apply();
        }

        private boolean isAdvancedNotificationSettingsChanged() {
            // Compares the four flags of a copy of the working bean with currentConfig. For
            // example, toggling only Show FQDN in title makes fqdnInTitleChanged true, so the
            // result is true.
            final NotificationConfigEntity configCopy = this.binder.getBean().copy();
            final boolean fqdnChanged = !Objects.equals(this.currentConfig.getFqdnInNotificationText(), configCopy.getFqdnInNotificationText());
            final boolean fqdnInTitleChanged = !Objects.equals(this.currentConfig.getFqdnInNotificationTitle(), configCopy.getFqdnInNotificationTitle());
            final boolean filteredDevicesChanged = !Objects.equals(this.currentConfig.getFilteredDevicesList(), configCopy.getFilteredDevicesList());
            final boolean FailedDevicesChanged = !Objects.equals(this.currentConfig.getFailedDevicesList(), configCopy.getFailedDevicesList());

            return fqdnChanged || fqdnInTitleChanged || filteredDevicesChanged || FailedDevicesChanged;
        }

        private void configurationChanged() {
            stateProcessor.apply();
        }

        @Override
        public void onEvent(final NotificationSettingsEvent event) {
            // Replaces the bean without moving currentConfig, then recomputes the buttons, so Save
            // and Discard turn on if the event's values differ from the baseline.
            this.binder.setBean(event.getNotificationConfig());
            stateProcessor.apply();
        }

        static class ConfirmEvent extends EventObject {

            private static final long serialVersionUID = 4607052159276278763L;

            private final NotificationConfigEntity notificationConfig;

            ConfirmEvent(Object source, NotificationConfigEntity notificationConfig) {
                super(source);
                this.notificationConfig = notificationConfig;
            }

            public NotificationConfigEntity getNotificationConfig() {
                return notificationConfig;
            }
        }

    }

    /**
     * Edits the on/off notification choices and the diff context size in NotificationConfigEntity.
     * Which rows and bindings exist depends on isPanoptaProfileActive, which is fixed at
     * construction. Save needs both a difference from currentConfig and a valid binder, while
     * Discard needs only the difference.
     */
    private static class NotificationSettingsWidget extends AbstractWidget
            implements HasConfig<NotificationConfigEntity>, Button.ClickListener,
            HasConfirmListener<NotificationSettingsWidget.ConfirmEvent>,
            EventListener<NotificationSettingsEvent> {

        private static final long serialVersionUID = -8939687731583417163L;

        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        private final boolean isPanoptaProfileActive;
        private ConfirmListener<ConfirmEvent> confirmListener;

        private BeanValidationBinder<NotificationConfigEntity> binder;
        /**
         * Stored as a field so buttonClick can find its validation error and focus it.
         */
        private IntegerField diffContextSizeNumberFiled;
        private NotificationConfigEntity currentConfig;

        @Override
        public void onEvent(final NotificationSettingsEvent event) {
            // Replaces the bean but keeps currentConfig, so the button states reflect the
            // difference from the last loaded config.
            this.binder.setBean(event.getNotificationConfig());
            stateProcessor.apply();
        }

        static class ConfirmEvent extends EventObject {

            private static final long serialVersionUID = -1501881690500827592L;

            private final NotificationConfigEntity notificationConfig;

            ConfirmEvent(Object source, NotificationConfigEntity notificationConfig) {
                super(source);
                this.notificationConfig = notificationConfig;
            }

            public NotificationConfigEntity getNotificationConfig() {
                return notificationConfig;
            }
        }

        NotificationSettingsWidget(Role role, boolean isPanoptaProfileActive) {
            super(role);
            this.isPanoptaProfileActive = isPanoptaProfileActive;
        }

        @Override
        public void build() {
            // Each group is an H3 heading followed by rows that pair a Switch with its caption.
            // The groups are placed into columns only after the bindings are set up.
            H3 discoveryNotifications = new H3().withValue("Discovery notifications");
            Switch failedDiscoverySwitch = new Switch();
            MLabel failedDiscoverySwitchCaption = new MLabel().withContent("Failed discovery");
            failedDiscoverySwitchCaption.setSizeUndefined();
            MCssLayout failedDiscoveryRow = new MCssLayout()
                    .add(failedDiscoverySwitch, failedDiscoverySwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch successfulDiscoverySwitch = new Switch();
            MLabel successfulDiscoverySwitchCaption = new MLabel().withContent("Successful discovery");
            successfulDiscoverySwitchCaption.setSizeUndefined();
            MCssLayout successfulDiscoveryRow = new MCssLayout()
                    .add(successfulDiscoverySwitch, successfulDiscoverySwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            MCssLayout discoveryContainer = new MCssLayout()
                    .add(discoveryNotifications, failedDiscoveryRow, successfulDiscoveryRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            H3 backupNotifications = new H3().withValue("Backup notifications");
            Switch failedBackupSwitch = new Switch();
            MLabel failedBackupSwitchCaption = new MLabel().withContent("Failed backup");
            failedBackupSwitchCaption.setSizeUndefined();
            MCssLayout failedBackupRow = new MCssLayout()
                    .add(failedBackupSwitch, failedBackupSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch successfulBackupSwitch = new Switch();
            MLabel successfulBackupSwitchCaption = new MLabel().withContent("Successful backup");
            successfulBackupSwitchCaption.setSizeUndefined();
            MCssLayout successBackupRow = new MCssLayout()
                    .add(successfulBackupSwitch, successfulBackupSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout backupContainer = new MCssLayout()
                    .add(backupNotifications, failedBackupRow, successBackupRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            H3 configChangeNotifications = new H3().withValue("Configuration change notifications");
            Switch configurationChangedSwitch = new Switch();
            MLabel changedBackupsSwitchCaption = new MLabel().withContent("Configuration change summary");
            changedBackupsSwitchCaption.setSizeUndefined();
            MCssLayout changedBackupsRow = new MCssLayout()
                    .add(configurationChangedSwitch, changedBackupsSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch configurationDiffSwitch = new Switch();
            MLabel configurationDiffSwitchCaption = new MLabel().withContent("Configuration change diff");
            configurationDiffSwitchCaption.setSizeUndefined();
            MCssLayout configurationDiffRow = new MCssLayout()
                    .add(configurationDiffSwitch, configurationDiffSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            // A narrow 80-pixel integer field for the number of context lines; its range is
            // enforced by the binding below.
            diffContextSizeNumberFiled = new FIntegerField();
            diffContextSizeNumberFiled.setWidth(80, Sizeable.Unit.PIXELS);

            MLabel diffContextSizeCaption = new MLabel().withContent("Diff before and after lines");
            diffContextSizeCaption.setSizeUndefined();
            MCssLayout diffContextSizeRow = new MCssLayout()
                    .add(diffContextSizeNumberFiled, diffContextSizeCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout configChangeContainer = new MCssLayout()
                    .add(configChangeNotifications, changedBackupsRow, configurationDiffRow, diffContextSizeRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            H3 importNotifications = new H3().withValue("Import notifications");
            Switch failedImportSwitch = new Switch();
            MLabel failedImportSwitchCaption = new MLabel().withContent("Failed import");
            failedImportSwitchCaption.setSizeUndefined();
            MCssLayout failedImportRow = new MCssLayout()
                    .add(failedImportSwitch, failedImportSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch successfulImportSwitch = new Switch();
            MLabel successfulImportSwitchCaption = new MLabel().withContent("Successful import");
            successfulImportSwitchCaption.setSizeUndefined();
            MCssLayout successfulImportRow = new MCssLayout()
                    .add(successfulImportSwitch, successfulImportSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            MCssLayout importContainer = new MCssLayout()
                    .add(importNotifications, failedImportRow, successfulImportRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            H3 systemAccessNotifications = new H3().withValue("System access notifications");
            Switch failedUserLoginSwitch = new Switch();
            MLabel failedUserLoginSwitchCaption = new MLabel().withContent("Failed user login");
            failedUserLoginSwitchCaption.setSizeUndefined();
            MCssLayout failedUserLoginRow = new MCssLayout()
                    .add(failedUserLoginSwitch, failedUserLoginSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch successfulUserLoginSwitch = new Switch();
            MLabel successfulUserLoginSwitchCaption = new MLabel().withContent("Successful user login");
            successfulUserLoginSwitchCaption.setSizeUndefined();
            MCssLayout successfulUserLoginRow = new MCssLayout()
                    .add(successfulUserLoginSwitch, successfulUserLoginSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch userLogoutSwitch = new Switch();
            MLabel userLogoutSwitchCaption = new MLabel().withContent("User logout");
            userLogoutSwitchCaption.setSizeUndefined();
            MCssLayout userLogoutRow = new MCssLayout()
                    .add(userLogoutSwitch, userLogoutSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            MCssLayout systemAccessContainer = new MCssLayout()
                    .add(systemAccessNotifications, failedUserLoginRow, successfulUserLoginRow, userLogoutRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            H3 jobResultNotifications = new H3().withValue("Job results notifications");
            Switch scanResultSwitch = new Switch();
            MLabel scanResultSwitchCaption = new MLabel().withContent("Network Scan results");
            scanResultSwitchCaption.setSizeUndefined();
            MCssLayout scanResultRow = new MCssLayout()
                    .add(scanResultSwitch, scanResultSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch pushResultSwitch = new Switch();
            MLabel pushResultSwitchCaption = new MLabel().withContent("Mass Config Push results");
            pushResultSwitchCaption.setSizeUndefined();
            MCssLayout pushResultRow = new MCssLayout()
                    .add(pushResultSwitch, pushResultSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            // Created empty and filled row by row because the scan result row is conditional.
            MCssLayout jobResultsContainer = new MCssLayout()
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);
            jobResultsContainer.add(jobResultNotifications);
            // The Network Scan results row is hidden while the Panopta profile is active
            if (!isPanoptaProfileActive) {
                jobResultsContainer.add(scanResultRow);
            }
            jobResultsContainer.add(pushResultRow);

            H3 zoneNotifications = new H3().withValue("Zone notifications");
            Switch zoneOnlineSwitch = new Switch();
            MLabel zoneOnlineSwitchCaption = new MLabel().withContent("Zone online");
            zoneOnlineSwitchCaption.setSizeUndefined();
            MCssLayout zoneOnlineRow = new MCssLayout()
                    .add(zoneOnlineSwitch, zoneOnlineSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch zoneOfflineSwitch = new Switch();
            MLabel zoneOfflineCaption = new MLabel().withContent("Zone offline");
            zoneOfflineCaption.setSizeUndefined();
            MCssLayout zoneOfflineRow = new MCssLayout()
                    .add(zoneOfflineSwitch, zoneOfflineCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            Switch zoneInvalidSwitch = new Switch();
            MLabel zoneInvalidSwitchCaption = new MLabel().withContent("Zone configuration invalid");
            zoneInvalidSwitchCaption.setSizeUndefined();
            MCssLayout zoneInvalidRow = new MCssLayout()
                    .add(zoneInvalidSwitch, zoneInvalidSwitchCaption)
                    .withWidth(100, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");
            MCssLayout zoneContainer = new MCssLayout()
                    .add(zoneNotifications, zoneOnlineRow, zoneOfflineRow, zoneInvalidRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            MButton save = new MButton("Save")
                    .withListener((Button.ClickListener) this)
                    .withStyleName("margin-right");
            MButton discardBtn = new MButton("Discard")
                    .withListener((Button.ClickListener & Serializable) event -> setConfig(currentConfig));

            // The conditions read binder when apply() runs, so registering them before binder is
            // assigned below works as long as apply() is not called before build finishes.
            stateProcessor.add(save, new ComponentStateProcessor.ConditionExecutor(() -> isNotificationSettingsChanged() && binder.isValid(), save::setEnabled));
            stateProcessor.add(discardBtn, new ComponentStateProcessor.ConditionExecutor(this::isNotificationSettingsChanged, discardBtn::setEnabled));

            binder = new BeanValidationBinder<>(NotificationConfigEntity.class);
            binder.forField(failedDiscoverySwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnFailedDiscoveries(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnFailedDiscoveries((Boolean) value)
                    );
            binder.forField(successfulDiscoverySwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnSuccessfulDiscoveries(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnSuccessfulDiscoveries((Boolean) value)
                    );
            binder.forField(failedBackupSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnFailedBackups(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnFailedBackups((Boolean) value)
                    );
            binder.forField(successfulBackupSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnSuccessfulBackups(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnSuccessfulBackups((Boolean) value)
                    );
            binder.forField(configurationChangedSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnChangedBackups(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnChangedBackups((Boolean) value)
                    );
            binder.forField(configurationDiffSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyWithConfigurationDiff(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyWithConfigurationDiff((Boolean) value)
                    );
            // Only values from 1 to 20 pass, and the required marker is hidden. For example, 0 or
            // 21 fails, binder.isValid() becomes false and Save is disabled.
            binder.forField(diffContextSizeNumberFiled)
                    .withValidator(new IntegerRangeValidator("Number of lines has to be between 1 and 20", 1, 20))
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getDiffContextSize(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config).setDiffContextSize((Integer) value)
                    ).getField().setRequiredIndicatorVisible(false);
            // A cleared field is set to 0 instead of staying null. Because 0 is outside 1 to 20,
            // the field then fails validation and Save stays disabled until a valid number is
            // entered.
            diffContextSizeNumberFiled.addValueChangeListener((HasValue.ValueChangeListener & Serializable) valueChangeEvent -> {
                if (valueChangeEvent.getValue() == null) {
                    diffContextSizeNumberFiled.setValue(0);
                }
            });

            // The import switches and the failed-user-login switch are bound only when the profile
            // is inactive. When it is active they are not bound to the entity.
            if (!isPanoptaProfileActive) {
                binder.forField(failedImportSwitch)
                        .bind(
                                (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnFailedImport(),
                                (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                        .setNotifyOnFailedImport((Boolean) value)
                        );
                binder.forField(successfulImportSwitch)
                        .bind(
                                (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnSuccessfulImport(),
                                (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                        .setNotifyOnSuccessfulImport((Boolean) value)
                        );
                binder.forField(failedUserLoginSwitch)
                        .bind(
                                (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnFailedUserLogin(),
                                (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                        .setNotifyOnFailedUserLogin((Boolean) value)
                        );
            }
            binder.forField(successfulUserLoginSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnSuccessfulUserLogin(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnSuccessfulUserLogin((Boolean) value)
                    );
            binder.forField(userLogoutSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).getNotifyOnUserLogout(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnUserLogout((Boolean) value)
                    );
            // These bindings use primitive boolean getters and setters, so the values are cast to
            // boolean rather than Boolean.
            binder.forField(scanResultSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).isNotifyOnScanHistoryJobCreated(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnScanHistoryJobCreated((boolean) value)
                    );
            binder.forField(pushResultSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).isNotifyOnPushHistoryJobCreated(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnPushHistoryJobCreated((boolean) value)
                    );
            binder.forField(zoneOnlineSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).isNotifyOnZoneOnline(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnZoneOnline((boolean) value)
                    );
            binder.forField(zoneOfflineSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).isNotifyOnZoneOffline(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnZoneOffline((boolean) value)
                    );
            binder.forField(zoneInvalidSwitch)
                    .bind(
                            (ValueProvider & Serializable) config -> ((NotificationConfigEntity) config).isNotifyOnZoneInvalid(),
                            (Setter & Serializable) (config, value) -> ((NotificationConfigEntity) config)
                                    .setNotifyOnZoneInvalid((boolean) value)
                    );

            // Any bound field change recomputes Save and Discard.
            binder.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> configurationChanged());

            // The Panopta profile layout has no import notifications group
            if (isPanoptaProfileActive) {
                // With the profile active the groups fill two 500-pixel columns; otherwise a third
                // column is added and the import group appears.
                with(new MCssLayout()
                        .withFullWidth()
                        .add(new MCssLayout()
                                .withWidth("500px")
                                .add(discoveryContainer, backupContainer, configChangeContainer))
                        .add(new MCssLayout()
                                .withWidth("500px")
                                .add(systemAccessContainer)
                                .add(jobResultsContainer, zoneContainer))
                );
            } else {
                with(new MCssLayout()
                        .withFullWidth()
                        .add(new MCssLayout()
                                .withWidth("500px")
                                .add(discoveryContainer, backupContainer, configChangeContainer))
                        .add(new MCssLayout()
                                .withWidth("500px")
                                .add(importContainer, systemAccessContainer))
                        .add(new MCssLayout()
                                .withWidth("500px")
                                .add(jobResultsContainer, zoneContainer))
                );
            }
            with(new MCssLayout()
                    .withStyleName("margin-top")
                    .add(save)
                    .add(discardBtn));
            setMargin(new MarginInfo(false, false, true, false));
            // For READ_ONLY users the binder is made read-only and Save is disabled once the
            // layout is built.
            if (getRole() == Role.READ_ONLY) {
                binder.setReadOnly(true);
                save.setEnabled(false);
            }
        }

        @Override
        public void setConfig(final NotificationConfigEntity config) {
            // currentConfig keeps the passed reference as the baseline, and the binder edits
            // config.copy(). Read-only mode is lifted around setBean and applied again for
            // READ_ONLY users.
            this.currentConfig = config;
            this.binder.setReadOnly(false);
            this.binder.setBean(config.copy());
            if (getRole() == Role.READ_ONLY) {
                this.binder.setReadOnly(true);
            }

            stateProcessor.apply();
        }

        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // On success, the binder's bean is sent unless Objects.equals finds it equal to
            // currentConfig. On failure, only an error on the diff context field is reported, by
            // focusing the field and showing a warning. For example, entering 25 fails the range
            // check, so the field is focused and the warning appears.
            BinderValidationStatus<NotificationConfigEntity> status = this.binder.validate();
            if (status.isOk()) {
                NotificationConfigEntity editConfig = this.binder.getBean();
                if (Objects.equals(this.currentConfig, editConfig)) {
                    return;
                }

                this.confirmListener.onConfirm(new ConfirmEvent(this, editConfig));
            } else {
                Optional<BindingValidationStatus<?>> optional = status.getFieldValidationErrors().stream().filter(validationResult -> validationResult.getBinding().getField() == diffContextSizeNumberFiled).findFirst();
                optional.ifPresent(bindingValidationStatus -> {
                    if (bindingValidationStatus.isError()) {
                        diffContextSizeNumberFiled.focus();
                        UiUtils.showSanitizedNotification("Info", "Diff before and after lines accept values between 1 and 20", Notification.Type.WARNING_MESSAGE);
                    }
                });
            }
        }

        /**
         * Compares every setting bound in build, taken from a copy of the working bean, with
         * currentConfig in three groups, and reports a change if any group differs. For example,
         * switching only Zone offline makes zoneNotChanged false and the result true.
         */
        private boolean isNotificationSettingsChanged() {
            final NotificationConfigEntity configCopy = this.binder.getBean().copy();
            final boolean scanHistoryNotChanged = Objects.equals(currentConfig.isNotifyOnScanHistoryJobCreated(), configCopy.isNotifyOnScanHistoryJobCreated());
            final boolean pushHistoryNotChanged = Objects.equals(currentConfig.isNotifyOnPushHistoryJobCreated(), configCopy.isNotifyOnPushHistoryJobCreated());
            final boolean failedDiscoveryNotChanged = Objects.equals(currentConfig.getNotifyOnFailedDiscoveries(), configCopy.getNotifyOnFailedDiscoveries());
            final boolean sucDiscoveryNotChanged = Objects.equals(currentConfig.getNotifyOnSuccessfulDiscoveries(), configCopy.getNotifyOnSuccessfulDiscoveries());
            final boolean failedBackupNotChanged = Objects.equals(currentConfig.getNotifyOnFailedBackups(), configCopy.getNotifyOnFailedBackups());
            final boolean successBackupNotChanged = Objects.equals(currentConfig.getNotifyOnSuccessfulBackups(), configCopy.getNotifyOnSuccessfulBackups());
            final boolean changedBackupNotChanged = Objects.equals(currentConfig.getNotifyOnChangedBackups(), configCopy.getNotifyOnChangedBackups());
            final boolean diffNotChanged = Objects.equals(currentConfig.getNotifyWithConfigurationDiff(), configCopy.getNotifyWithConfigurationDiff());
            final boolean diffContextSizeNotChanged = Objects.equals(currentConfig.getDiffContextSize(), configCopy.getDiffContextSize());
            final boolean failedImportNotChanged = Objects.equals(currentConfig.getNotifyOnFailedImport(), configCopy.getNotifyOnFailedImport());
            final boolean successImportNotChanged = Objects.equals(currentConfig.getNotifyOnSuccessfulImport(), configCopy.getNotifyOnSuccessfulImport());

            final boolean jobsNotChanged = scanHistoryNotChanged && pushHistoryNotChanged && failedDiscoveryNotChanged && sucDiscoveryNotChanged
                    && failedBackupNotChanged && successBackupNotChanged && changedBackupNotChanged && diffNotChanged
                    && diffContextSizeNotChanged && failedImportNotChanged && successImportNotChanged;

            final boolean zoneOnlineNotChanged = Objects.equals(currentConfig.isNotifyOnZoneOnline(), configCopy.isNotifyOnZoneOnline());
            final boolean zoneOfflineNotChanged = Objects.equals(currentConfig.isNotifyOnZoneOffline(), configCopy.isNotifyOnZoneOffline());
            final boolean zoneInvalidNotChanged = Objects.equals(currentConfig.isNotifyOnZoneInvalid(), configCopy.isNotifyOnZoneInvalid());
            final boolean zoneNotChanged = zoneOnlineNotChanged && zoneOfflineNotChanged && zoneInvalidNotChanged;

            final boolean failedUserLoginNotChanged = Objects.equals(currentConfig.getNotifyOnFailedUserLogin(), configCopy.getNotifyOnFailedUserLogin());
            final boolean sucUserLoginNotChanged = Objects.equals(currentConfig.getNotifyOnSuccessfulUserLogin(), configCopy.getNotifyOnSuccessfulUserLogin());
            final boolean userLogoutNotChanged = Objects.equals(currentConfig.getNotifyOnUserLogout(), configCopy.getNotifyOnUserLogout());
            final boolean userNotChanged = failedUserLoginNotChanged && sucUserLoginNotChanged && userLogoutNotChanged;

            return !jobsNotChanged || !zoneNotChanged || !userNotChanged;
        }

        private void configurationChanged() {
            stateProcessor.apply();
        }
    }

    /**
     * Implemented here by the two widgets that edit NotificationConfigEntity.
     * updateWidgetsWithNotificationConfig uses it to refresh them without knowing their concrete
     * type.
     */
    public interface HasConfig<T> {

        void setConfig(T config);
    }
}
