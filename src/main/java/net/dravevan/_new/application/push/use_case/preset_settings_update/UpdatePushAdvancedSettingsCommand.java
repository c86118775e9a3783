/*
 * Holds an immutable request, built with a builder, to change a push preset's advanced settings.
 * It carries the prompt matching mode, optional timeout and credential overrides, and the acting
 * principal.
 */
package net.dravevan._new.application.push.use_case.preset_settings_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

@Value
@Builder
public class UpdatePushAdvancedSettingsCommand {

    @NonNull
    Long id;

    @NonNull
    Long createTime;

    @NonNull
    PromptMatchingMode promptMatchingMode;

    @NonNull
    Boolean overrideTimeouts;

    /**
     * Nullable, like the credential strings below, so callers may leave it unset.
     */
    Integer timeout;

    @NonNull
    Boolean overrideCredentials;

    String username;

    String password;

    String enablePassword;

    String configurePassword;

    @NonNull
    Principal principal;

    @Override
    public String toString() {
        // Secrets print only as lengths: password "abc" shows as '3 characters', a null one as
        // '0'. createTime is not printed.
        return "UpdatePushAdvancedSettingsCommand{" +
                "id=" + id +
                ", promptMatchingMode=" + promptMatchingMode +
                ", overrideTimeouts=" + overrideTimeouts +
                ", timeout=" + timeout +
                ", overrideCredentials=" + overrideCredentials +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? 0 : password.length() + " characters") + '\'' +
                ", enablePassword='" + (enablePassword == null ? 0 : enablePassword.length() + " characters") + '\'' +
                ", configurePassword='" + (configurePassword == null ? 0 : configurePassword.length() + " characters") + '\'' +
                ", principal=" + principal +
                '}';
    }
}
