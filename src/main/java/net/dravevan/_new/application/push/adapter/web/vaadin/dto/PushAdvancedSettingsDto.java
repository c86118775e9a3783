/*
 * Holds the advanced settings for a push: prompt matching mode, an optional timeout override and
 * optional credential overrides. Instances come from the builder, from the all-args constructor,
 * or from the no-args constructor followed by setters.
 */
package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PushAdvancedSettingsDto {

    @NonNull
    private Long id;
    @NonNull
    private Long createTime;
    @NonNull
    private PromptMatchingMode promptMatchingMode;
    @NonNull
    private Boolean overrideTimeouts;
    private Integer timeout;
    @NonNull
    private Boolean overrideCredentials;
    private String username;
    private String password;
    private String enablePassword;
    private String configurePassword;

    @Override
    public String toString() {

        return "PushAdvancedSettingsDto{" +
                "id=" + id +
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
