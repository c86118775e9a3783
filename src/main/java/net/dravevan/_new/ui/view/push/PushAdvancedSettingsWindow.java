/*
 * Shows a modal-style window that loads one push advanced-settings record by id, lets the user
 * edit it, and writes it back through the push endpoint. settingsBean holds the last loaded or
 * saved state, while the binder always edits a separate copy of it. stateProcessor recomputes
 * which fields and buttons are enabled by reading the override checkboxes and by comparing the
 * binder's copy with the baseline. Callers use show() to fetch and open the window. onEvent
 * re-fetches when an update event arrives. Timeout and credential validators are switched off
 * while their override box is unchecked.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushAdvancedSettingsDto;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushAdvancedSettingsUpdateEvent;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsCommand;
import net.dravevan._new.application.push.use_case.preset_settings_update.UpdatePushAdvancedSettingsCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.validator.EncryptedPasswordValidator;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

public class PushAdvancedSettingsWindow extends FWindow implements EventListener<PushAdvancedSettingsUpdateEvent> {

    private static final long serialVersionUID = 6929071720787807119L;

    /**
     * Each registration below pairs a component with a condition and a setter. apply() is called
     * after every step that can change those conditions: value changes, discard, save and show.
     */
    private final transient ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

    /**
     * Validates through the bean class as well as through the explicit validators added to each
     * binding below.
     */
    private final BeanValidationBinder<PushAdvancedSettingsBean> binder = new BeanValidationBinder<>(PushAdvancedSettingsBean.class);

    /**
     * Read once when the window is built. Copies of this user are passed with every endpoint call.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    private final transient DravevanApi dravevanApi;
    private final Long settingsId;
    /**
     * Kept so that saveSettings can send back the createTime of the record it last fetched.
     */
    private transient PushAdvancedSettingsDto pushAdvancedSettingsDto;
    /**
     * Baseline for modification checks. It is never handed to the binder directly, so form edits
     * do not touch it until a save. It is null after a failed fetch.
     */
    private PushAdvancedSettingsBean settingsBean;

    /**
     * Builds the form and bindings only. No data is loaded until show() is called.
     */
    PushAdvancedSettingsWindow(@NonNull final DravevanApi dravevanApi, @NonNull final Long settingsId) {
        this.dravevanApi = dravevanApi;
        this.settingsId = settingsId;

        setResizable(false);
        withCaptionAsOneLine("Push advanced settings");
        setWidth("400px");
        setHeight("492px");


        final ComboBox<PromptMatchingMode> promptMatchingModeBox = new FComboBox<>("Prompt");
        promptMatchingModeBox.setSizeFull();
        promptMatchingModeBox.setTextInputAllowed(false);
        promptMatchingModeBox.setEmptySelectionAllowed(false);
        promptMatchingModeBox.setItems(PromptMatchingMode.values());
        // The intersection cast with Serializable keeps the lambda serializable along with the
        // window. An enum constant without a case here throws when its caption is requested.
        promptMatchingModeBox.setItemCaptionGenerator((ItemCaptionGenerator<PromptMatchingMode> & Serializable) promptMatchingMode -> {
            switch (promptMatchingMode) {
                case SIMPLE:
                    return "Simple";
                case LEARNING:
                    return "Learning";
                default:
                    throw new IllegalStateException();
            }
        });

        final MCheckBox overrideTimeoutsBox = new MCheckBox("Override timeouts");
        final IntegerField timeoutField = new FIntegerField("Timeout (ms)")
                .withEnabled(false)
                .withWidth(80, Sizeable.Unit.PIXELS);
        timeoutField.withFullWidth();

        final MCheckBox overrideCredentialsBox = new MCheckBox("Override credentials");

        final MTextField usernameField = new MTextField("Username").withEnabled(false).withFullWidth();
        // EAGER mode fires a value change on every keystroke, so Save and Discard update while the
        // user types rather than on blur. The same applies to the three password fields.
        usernameField.setValueChangeMode(ValueChangeMode.EAGER);

        final PasswordField passwordField = new PasswordField("Password");
        passwordField.setEnabled(false);
        passwordField.setWidthFull();
        passwordField.setValueChangeMode(ValueChangeMode.EAGER);

        final PasswordField enablePasswordField = new PasswordField("Enable password");
        enablePasswordField.setEnabled(false);
        enablePasswordField.setWidthFull();
        enablePasswordField.setValueChangeMode(ValueChangeMode.EAGER);

        final PasswordField configurePasswordField = new PasswordField("Configure password");
        configurePasswordField.setEnabled(false);
        configurePasswordField.setWidthFull();
        configurePasswordField.setValueChangeMode(ValueChangeMode.EAGER);

        final MButton saveBtn = new MButton("Save")
                .withStyleName("margin-bottom", "s")
                .withListener((Button.ClickListener & Serializable) event -> saveSettings());

        final MButton discardBtn = new MButton("Discard")
                .withStyleName("margin-bottom", "s")
                .withListener((Button.ClickListener & Serializable) event -> {
                    // Discards edits by binding a fresh copy of the baseline, then re-applies
                    // state so both buttons fall back to disabled.
                    binder.setBean(settingsBean.copy());
                    stateProcessor.apply();
                });

        // Both buttons start disabled. The real state is set by stateProcessor.apply() in show().
        discardBtn.setEnabled(false);
        saveBtn.setEnabled(false);

        binder.forField(promptMatchingModeBox)
                .bind(PushAdvancedSettingsBean::getPromptMatchingMode, PushAdvancedSettingsBean::setPromptMatchingMode);

        binder.forField(overrideTimeoutsBox)
                .bind(PushAdvancedSettingsBean::isOverrideTimeouts, PushAdvancedSettingsBean::setOverrideTimeouts);

        // The range is inclusive at both ends, so 5000 and 600000 pass and 4999 fails. The binding
        // is kept so its validators can be toggled below.
        final Binder.Binding<PushAdvancedSettingsBean, Integer> timeoutBinding = binder.forField(timeoutField)
                .withValidator(new IntegerRangeValidator("Please write value between 5 000 ~ 600 000", 5000, 600000))
                .bind((ValueProvider<PushAdvancedSettingsBean, Integer> & Serializable) PushAdvancedSettingsBean::getTimeout,
                        (Setter<PushAdvancedSettingsBean, Integer> & Serializable) PushAdvancedSettingsBean::setTimeout);

        binder.forField(overrideCredentialsBox)
                .bind(PushAdvancedSettingsBean::isOverrideCredentials, PushAdvancedSettingsBean::setOverrideCredentials);

        // The null representation shows a null username as an empty field, and an empty field is
        // written back as null.
        final Binder.Binding<PushAdvancedSettingsBean, String> usernameBinding = binder.forField(usernameField)
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator("Username can consist of any characters and it has to be 0~255 long", 0, 255))
                .bind((ValueProvider<PushAdvancedSettingsBean, String> & Serializable) PushAdvancedSettingsBean::getUsername,
                        (Setter<PushAdvancedSettingsBean, String> & Serializable) PushAdvancedSettingsBean::setUsername);

        final Binder.Binding<PushAdvancedSettingsBean, String> passwordBinding = binder.forField(passwordField)
                .withNullRepresentation("")
                .withValidator(new EncryptedPasswordValidator("Password", 0, 256))
                .bind(PushAdvancedSettingsBean::getPassword, PushAdvancedSettingsBean::setPassword);

        final Binder.Binding<PushAdvancedSettingsBean, String> enablePasswordBinding = binder.forField(enablePasswordField)
                .withNullRepresentation("")
                .withValidator(new EncryptedPasswordValidator("Enable password", 0, 256))
                .bind(PushAdvancedSettingsBean::getEnablePassword, PushAdvancedSettingsBean::setEnablePassword);

        final Binder.Binding<PushAdvancedSettingsBean, String> configurePasswordBinding = binder.forField(configurePasswordField)
                .withNullRepresentation("")
                .withValidator(new EncryptedPasswordValidator("Configure password", 0, 256))
                .bind(PushAdvancedSettingsBean::getConfigurePassword, PushAdvancedSettingsBean::setConfigurePassword);

        // Runs after any bound field changes. With an override box unchecked, that group's
        // validators are disabled, so a stale invalid value in a disabled field cannot keep Save
        // off. For example, timeout 100 with overrides off leaves binder.isValid() true.
        this.binder.addValueChangeListener(((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent -> {
            PushAdvancedSettingsBean bean = binder.getBean();

            timeoutBinding.setValidatorsDisabled(!bean.isOverrideTimeouts());

            usernameBinding.setValidatorsDisabled(!bean.isOverrideCredentials());
            passwordBinding.setValidatorsDisabled(!bean.isOverrideCredentials());
            enablePasswordBinding.setValidatorsDisabled(!bean.isOverrideCredentials());
            configurePasswordBinding.setValidatorsDisabled(!bean.isOverrideCredentials());

            stateProcessor.apply();
        }));


        // Each credential field is enabled only while "Override credentials" is ticked. The
        // condition reads the checkbox itself, not the bean.
        this.stateProcessor.add(
                usernameField, new ComponentStateProcessor.ConditionExecutor(
                        overrideCredentialsBox::getValue,
                        usernameField::setEnabled
                )
        );

        this.stateProcessor.add(
                passwordField, new ComponentStateProcessor.ConditionExecutor(
                        overrideCredentialsBox::getValue,
                        passwordField::setEnabled
                )
        );

        this.stateProcessor.add(
                enablePasswordField, new ComponentStateProcessor.ConditionExecutor(
                        overrideCredentialsBox::getValue,
                        enablePasswordField::setEnabled
                )
        );

        this.stateProcessor.add(
                configurePasswordField, new ComponentStateProcessor.ConditionExecutor(
                        overrideCredentialsBox::getValue,
                        configurePasswordField::setEnabled
                )
        );

        // The timeout field follows "Override timeouts" in the same way.
        this.stateProcessor.add(
                timeoutField, new ComponentStateProcessor.ConditionExecutor(
                        overrideTimeoutsBox::getValue,
                        timeoutField::setEnabled
                )
        );

        // Discard is enabled whenever the edited copy differs from the baseline, even if the edits
        // are invalid.
        this.stateProcessor.add(
                discardBtn, new ComponentStateProcessor.ConditionExecutor(
                        () -> settingsBean.isModified(binder.getBean()),
                        discardBtn::setEnabled
                )
        );

        // Save additionally needs every enabled validator to pass.
        this.stateProcessor.add(
                saveBtn, new ComponentStateProcessor.ConditionExecutor(
                        () -> settingsBean.isModified(binder.getBean()) && binder.isValid(),
                        saveBtn::setEnabled
                )
        );

        final MFormLayout formLayout = new MFormLayout()
                .withMargin(false)
                .with(promptMatchingModeBox)
                .with(overrideTimeoutsBox)
                .with(timeoutField)
                .with(overrideCredentialsBox)
                .with(usernameField)
                .with(passwordField)
                .with(enablePasswordField)
                .with(configurePasswordField);

        setContent(new MVerticalLayout()
                .add(formLayout)
                .add(new MHorizontalLayout()
                        .withMargin(false)
                        .add(discardBtn, saveBtn)
                , Alignment.MIDDLE_CENTER));
    }

    /**
     * Fetches first. When the record is not found, the fetch closes the window and leaves
     * settingsBean null, so the window is not shown.
     */
    void show() {
        fetchSettingsAndBind();
        if (this.settingsBean == null) {
            return;
        }
        this.stateProcessor.apply();
        UiUtils.showWindow(this, UI.getCurrent());
        this.focus();
    }

    /**
     * Sends every form value, including those of groups whose override is unchecked. createTime
     * comes from the last fetched dto. If the endpoint call throws, the baseline and the form are
     * left as they were.
     */
    void saveSettings() {
        final PushAdvancedSettingsBean bean = binder.getBean();

        this.dravevanApi.getPushEndpoint().updatePushAdvancedSettings(
                UpdatePushAdvancedSettingsCommand.builder()
                        .id(this.settingsId)
                        .createTime(this.pushAdvancedSettingsDto.getCreateTime())
                        .promptMatchingMode(bean.getPromptMatchingMode())
                        .overrideTimeouts(bean.isOverrideTimeouts())
                        .timeout(bean.getTimeout())
                        .overrideCredentials(bean.isOverrideCredentials())
                        .username(bean.getUsername())
                        .password(bean.getPassword())
                        .enablePassword(bean.getEnablePassword())
                        .configurePassword(bean.getConfigurePassword())
                        .principal(CommandExecutor.newInstance(this.dravevanUser.getAccount().copy()))
                        .build(),
                this.dravevanUser.copy()
        );

        // The submitted bean becomes the new baseline and the binder gets a copy of it. isModified
        // is then false, and apply() disables both buttons.
        this.settingsBean = bean;
        this.binder.setBean(bean.copy());
        this.stateProcessor.apply();
    }

    @Override
    public void onEvent(PushAdvancedSettingsUpdateEvent event) {
        fetchSettingsAndBind();
    }

    /**
     * On success, replaces the dto, the baseline and the bound copy together. On
     * NotFoundException, it clears the baseline, shows a warning and closes the window. Other
     * exceptions propagate to the caller.
     */
    private void fetchSettingsAndBind() {
        try {
            this.pushAdvancedSettingsDto = dravevanApi.getPushEndpoint()
                    .getPushAdvancedSettings(
                            GetPushAdvancedSettingsCommand.builder()
                                    .pushAdvancedSettingsId(settingsId)
                                    .build(),
                            dravevanUser.copy()
                    );

            this.settingsBean = new PushAdvancedSettingsBean(pushAdvancedSettingsDto);
            binder.setBean(settingsBean.copy());

        } catch (NotFoundException e) {
            this.settingsBean = null;
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            close();
        }
    }

    @lombok.Getter
    @lombok.Setter
    private static class PushAdvancedSettingsBean implements Serializable {

        private static final long serialVersionUID = 6315629082589312793L;

        private PromptMatchingMode promptMatchingMode;
        private boolean overrideTimeouts;
        private Integer timeout;
        private boolean overrideCredentials;
        private String username;
        private String password;
        private String enablePassword;
        private String configurePassword;

        /**
         * Used by copy() to build a fresh instance.
         */
        public PushAdvancedSettingsBean() {
        }

        PushAdvancedSettingsBean(@NonNull final PushAdvancedSettingsDto dto) {
            promptMatchingMode = dto.getPromptMatchingMode();
            overrideTimeouts = dto.getOverrideTimeouts();
            timeout = dto.getTimeout();
            overrideCredentials = dto.getOverrideCredentials();
            username = dto.getUsername();
            password = dto.getPassword();
            enablePassword = dto.getEnablePassword();
            configurePassword = dto.getConfigurePassword();
        }

        /**
         * Returns the value trimmed, or null when unset. For example, "  admin " becomes "admin".
         * The same holds for the three password getters below.
         */
        String getUsername() {
            if (Objects.nonNull(this.username)) {
                return this.username.trim();
            } else {
                return null;
            }
        }

        String getPassword() {
            if (Objects.nonNull(this.password)) {
                return this.password.trim();
            } else {
                return null;
            }
        }

        String getEnablePassword() {
            if (Objects.nonNull(this.enablePassword)) {
                return this.enablePassword.trim();
            } else {
                return null;
            }
        }

        String getConfigurePassword() {
            if (Objects.nonNull(this.configurePassword)) {
                return this.configurePassword.trim();
            } else {
                return null;
            }
        }


        /**
         * Copies through the getters, so string values in the copy are already trimmed.
         */
        PushAdvancedSettingsBean copy() {
            PushAdvancedSettingsBean s = new PushAdvancedSettingsBean();
            s.setPromptMatchingMode(this.getPromptMatchingMode());
            s.setOverrideTimeouts(this.isOverrideTimeouts());
            s.setTimeout(this.getTimeout());
            s.setOverrideCredentials(this.isOverrideCredentials());
            s.setUsername(this.getUsername());
            s.setPassword(this.getPassword());
            s.setEnablePassword(this.getEnablePassword());
            s.setConfigurePassword(this.getConfigurePassword());
            return s;
        }

        /**
         * Null-safe field-by-field comparison using the trimmed getters. Whitespace-only edits
         * therefore do not count: a baseline "admin" against a field value "admin " is not
         * modified.
         */
        boolean isModified(PushAdvancedSettingsBean s) {
            return !Objects.equals(s.getPromptMatchingMode(), this.getPromptMatchingMode())
                    || !Objects.equals(s.getTimeout(), this.getTimeout())
                    || !Objects.equals(s.getUsername(), this.getUsername())
                    || !Objects.equals(s.getPassword(), this.getPassword())
                    || !Objects.equals(s.getEnablePassword(), this.getEnablePassword())
                    || !Objects.equals(s.getConfigurePassword(), this.getConfigurePassword())
                    || s.isOverrideTimeouts() != this.isOverrideTimeouts()
                    || s.isOverrideCredentials() != this.isOverrideCredentials();
        }
    }
}
