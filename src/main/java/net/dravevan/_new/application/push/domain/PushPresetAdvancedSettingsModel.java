/*
 * Mutable Lombok @Data model of a push preset's advanced settings: the prompt matching mode,
 * timeout values and credential values, including three passwords. Its own toString hides the
 * password values.
 */
package net.dravevan._new.application.push.domain;

import lombok.Data;

import net.dravevan.common.lang.Identity;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

/**
 * Domain model holding information about Push Advanced Settings.
 *
 */
@Data
public class PushPresetAdvancedSettingsModel {

    private Identity identity;

    private Long createTime;

    private PromptMatchingMode promptMatchingMode;

    private Boolean overrideTimeouts;

    private Integer timeout;

    private Boolean overrideCredentials;

    private String username;

    // sensitive information
    private String password;

    // sensitive information
    private String enablePassword;

    // sensitive information
    private String configurePassword;

    /**
     * Replaces the Lombok-generated toString so that password text is left out of the string form.
     */
    @Override
    public String toString() {
        // Each password is shown only as its length. For example, "secret" prints as '6
        // characters' and null prints as '0'. createTime is left out.
        return "PushPresetAdvancedSettingsModel{" +
                "identity=" + identity +
                ", promptMatchingMode=" + promptMatchingMode +
                ", overrideTimeouts=" + overrideTimeouts +
                ", timeout=" + timeout +
                ", overrideCredentials=" + overrideCredentials +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? 0 : password.length() + " characters") + '\'' +
                ", enablePassword='" + (enablePassword == null ? 0 : enablePassword.length() + " characters") + '\'' +
                ", configurePassword='" + (configurePassword == null ? 0 : configurePassword.length() + " characters") + '\'' +
                '}';
    }
}
