/*
 * Carries per-run options for a custom push: how prompts are matched, an optional timeout override
 * and optional replacement login credentials. Lombok supplies accessors, equals, hashCode and a
 * builder, while the hand-written toString takes the place of the generated one.
 */
package net.dravevan._new.application.push.use_case.operation_start_custom;

import lombok.Builder;
import lombok.Data;
import software.pritanor.core_api.operation.push.PromptMatchingMode;

@Data
@Builder
public class AdvancedSettings {

    private PromptMatchingMode promptMatchingMode;

    private boolean overrideTimeouts;

    private int timeout;

    private boolean overrideCredentials;

    private String username;

    private String password;

    private String enablePassword;

    private String configurePassword;

    @Override
    public String toString() {

        // Passwords print only as their lengths, with null shown as 0; for example "abc" appears
        // as 3 characters, while username prints in full.
        int passwordLength = password == null ? 0 : password.length();
        int enablePasswordLength = enablePassword == null ? 0 : enablePassword.length();
        int configurePasswordLength = configurePassword == null ? 0 : configurePassword.length();

        return "AdvancedSettings{" +
                "promptMatchingMode=" + promptMatchingMode +
                ", overrideTimeouts=" + overrideTimeouts +
                ", timeout=" + timeout +
                ", overrideCredentials=" + overrideCredentials +
                ", username='" + username + '\'' +
                ", password='" + passwordLength + "' characters" +
                ", enablePassword='" + enablePasswordLength + "' characters" +
                ", configurePassword='" + configurePasswordLength + "' characters" +
                '}';
    }
}
