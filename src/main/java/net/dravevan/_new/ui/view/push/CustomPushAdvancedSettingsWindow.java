/*
 * A read-only dialog that loads one push advanced settings record by id and shows it as six
 * captioned labels. The constructor only builds the layout and fetches nothing, so callers
 * construct the window and then call show(). show() runs fetchSettings(), which asks the push
 * endpoint for the record with a copy of the current user and fills the labels from the result. If
 * the record is not found, the warning path leaves the DTO null and closes the window, and show()
 * then returns without opening anything. Passwords are shown only as their length, never as text.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushAdvancedSettingsDto;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.apache.commons.lang3.StringUtils;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class CustomPushAdvancedSettingsWindow extends FWindow {

    private static final long serialVersionUID = 3391349825170116847L;

    /**
     * Taken from the current UI when the window is built, so the window must be constructed while
     * a DravevanUI is current.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

    /**
     * Marked transient, so Java serialization skips it together with the DTO below.
     */
    private final transient DravevanApi dravevanApi;

    private final Long settingsId;

    /**
     * Stays null until a fetch succeeds; show() reads null as "nothing to display".
     */
    private transient PushAdvancedSettingsDto pushAdvancedSettingsDto;

    /**
     * The labels start empty and are filled only by updateWindowFields(), after a successful
     * fetch.
     */
    private final MLabel promptField;
    private final MLabel timeoutField;
    private final MLabel usernameField;
    private final MLabel passwordField;
    private final MLabel enablePasswordField;
    private final MLabel configurePasswordField;

    CustomPushAdvancedSettingsWindow(@NonNull DravevanApi dravevanApi, @NonNull Long settingsId) {
        this.dravevanApi = dravevanApi;
        this.settingsId = settingsId;

        setResizable(false);
        withCaptionAsOneLine("Push advanced settings");
        setWidth("400px");

        this.promptField = (MLabel) new MLabel().withCaption("Prompt ");
        this.timeoutField = (MLabel) new MLabel().withCaption("Timeout (ms)");
        this.usernameField = (MLabel) new MLabel().withCaption("Username");
        this.passwordField = (MLabel) new MLabel().withCaption("Password");
        this.enablePasswordField = (MLabel) new MLabel().withCaption("Enable password");
        this.configurePasswordField = (MLabel) new MLabel().withCaption("Configure password");

        MFormLayout formLayout = new MFormLayout()
                .withMargin(false)
                .withSpacing(false)
                .with(
                        promptField,
                        timeoutField,
                        usernameField,
                        passwordField,
                        enablePasswordField,
                        configurePasswordField);

        setContent(new MVerticalLayout().add(formLayout));
    }

    /**
     * The fetch must come first, because the null check on the DTO is how a failed lookup keeps
     * the window from being shown.
     */
    void show() {
        fetchSettings();
        if (pushAdvancedSettingsDto == null) {
            return;
        }

        UiUtils.showWindow(this, UI.getCurrent());
        focus();
    }

    /**
     * Sends a copy of the user rather than the held instance. Only NotFoundException is handled
     * here; any other exception from the endpoint passes up to the caller of show().
     */
    private void fetchSettings() {
        try {
            this.pushAdvancedSettingsDto = dravevanApi.getPushEndpoint().getPushAdvancedSettings(
                    GetPushAdvancedSettingsCommand
                            .builder()
                            .pushAdvancedSettingsId(settingsId)
                            .build(), dravevanUser.copy());

            updateWindowFields();
        } catch (NotFoundException e) {
            // Reset explicitly so that a repeat call after an earlier success still counts as a
            // failure in show().
            this.pushAdvancedSettingsDto = null;
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);

            close();
        }
    }

    /**
     * Requires a non-null DTO, which only the success path of fetchSettings() guarantees.
     */
    private void updateWindowFields() {
        promptField.setValue(pushAdvancedSettingsDto.getPromptMatchingMode().toString());

        // The stored timeout is shown only when override is on: with override on and a timeout of
        // 5000, the label reads "5000"; with override off it reads "Default" whatever value is
        // stored.
        timeoutField.setValue(pushAdvancedSettingsDto.getOverrideTimeouts() ? pushAdvancedSettingsDto.getTimeout().toString() : "Default");

        // The username is shown in full, but only when the credential override is on and the name
        // is non-empty. For example, "admin" becomes "Overriden (admin)", while an empty or null
        // name falls back to "Default".
        if (pushAdvancedSettingsDto.getOverrideCredentials() && StringUtils.isNotEmpty(pushAdvancedSettingsDto.getUsername())) {
            usernameField.setValue("Overriden (" + pushAdvancedSettingsDto.getUsername() + ")");
        } else {
            usernameField.setValue("Default");
        }

        // Only the length leaks into the UI: a password "secret" is shown as "Overriden (6
        // characters long)". A null or empty password, or override off, shows "Default".
        if (pushAdvancedSettingsDto.getOverrideCredentials() && StringUtils.isNotEmpty(pushAdvancedSettingsDto.getPassword())) {
            passwordField.setValue("Overriden (" + pushAdvancedSettingsDto.getPassword().length() + " characters long)");
        } else {
            passwordField.setValue("Default");
        }

        // Follows the same rule as the password above, so enable and configure passwords are also
        // reduced to their character count.
        if (pushAdvancedSettingsDto.getOverrideCredentials() && StringUtils.isNotEmpty(pushAdvancedSettingsDto.getEnablePassword())) {
            enablePasswordField.setValue("Overriden (" + pushAdvancedSettingsDto.getEnablePassword().length() + " characters long)");
        } else {
            enablePasswordField.setValue("Default");
        }

        if (pushAdvancedSettingsDto.getOverrideCredentials() && StringUtils.isNotEmpty(pushAdvancedSettingsDto.getConfigurePassword())) {
            configurePasswordField.setValue("Overriden (" + pushAdvancedSettingsDto.getConfigurePassword().length() + " characters long)");
        } else {
            configurePasswordField.setValue("Default");
        }
    }
}
