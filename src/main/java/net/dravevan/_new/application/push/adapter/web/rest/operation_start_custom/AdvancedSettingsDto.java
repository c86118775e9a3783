/*
 * Holds the optional advanced settings of a custom push run: a prompt matching mode, a timeout and
 * device credentials, each paired with a boolean override flag where one exists. The class only
 * stores values and enforces no link between a flag and the fields beside it. toString prints only
 * the lengths of the three password fields, while equals and hashCode compare every field,
 * password values included.
 */
package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

public final class AdvancedSettingsDto {

    private PromptMatchingMode promptMatchingMode;
    private boolean overrideTimeouts;
    /**
     * Boxed, so an unset timeout stays null; equals and hashCode treat null as its own value
     * rather than as zero.
     */
    private Integer timeout;
    private boolean overrideCredentials;
    private String username;
    /**
     * The three password fields are held as plain strings; only toString masks them.
     */
    private String password;
    private String enablePassword;
    private String configurePassword;

    @Override
    public String toString() {
        // A null password counts as length 0, so null and an empty string print the same way.
        var passwordLength = password == null ? 0 : password.length();
        var enablePasswordLength = enablePassword == null ? 0 : enablePassword.length();
        var configurePasswordLength = configurePassword == null ? 0 : configurePassword.length();

        // The username is printed as is, but each password appears only as its length; for
        // example, a password of "secret1" shows as password='7' characters.
        return "AdvancedSettingsDto{" +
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

    public PromptMatchingMode getPromptMatchingMode() {
        return this.promptMatchingMode;
    }

    public boolean isOverrideTimeouts() {
        return this.overrideTimeouts;
    }

    public Integer getTimeout() {
        return this.timeout;
    }

    public boolean isOverrideCredentials() {
        return this.overrideCredentials;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public String getEnablePassword() {
        return this.enablePassword;
    }

    public String getConfigurePassword() {
        return this.configurePassword;
    }

    public void setPromptMatchingMode(final PromptMatchingMode promptMatchingMode) {
        this.promptMatchingMode = promptMatchingMode;
    }

    public void setOverrideTimeouts(final boolean overrideTimeouts) {
        this.overrideTimeouts = overrideTimeouts;
    }

    public void setTimeout(final Integer timeout) {
        this.timeout = timeout;
    }

    public void setOverrideCredentials(final boolean overrideCredentials) {
        this.overrideCredentials = overrideCredentials;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setEnablePassword(final String enablePassword) {
        this.enablePassword = enablePassword;
    }

    public void setConfigurePassword(final String configurePassword) {
        this.configurePassword = configurePassword;
    }

    /**
     * Checks the two booleans first, then each reference field with a null-safe equals, and
     * returns false at the first difference; two nulls count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AdvancedSettingsDto)) return false;
        final AdvancedSettingsDto other = (AdvancedSettingsDto) o;
        if (this.isOverrideTimeouts() != other.isOverrideTimeouts()) return false;
        if (this.isOverrideCredentials() != other.isOverrideCredentials()) return false;
        final Object this$timeout = this.getTimeout();
        final Object other$timeout = other.getTimeout();
        if (this$timeout == null ? other$timeout != null : !this$timeout.equals(other$timeout)) return false;
        final Object this$promptMatchingMode = this.getPromptMatchingMode();
        final Object other$promptMatchingMode = other.getPromptMatchingMode();
        if (this$promptMatchingMode == null ? other$promptMatchingMode != null : !this$promptMatchingMode.equals(other$promptMatchingMode))
            return false;
        final Object this$username = this.getUsername();
        final Object other$username = other.getUsername();
        if (this$username == null ? other$username != null : !this$username.equals(other$username)) return false;
        final Object this$password = this.getPassword();
        final Object other$password = other.getPassword();
        if (this$password == null ? other$password != null : !this$password.equals(other$password)) return false;
        final Object this$enablePassword = this.getEnablePassword();
        final Object other$enablePassword = other.getEnablePassword();
        if (this$enablePassword == null ? other$enablePassword != null : !this$enablePassword.equals(other$enablePassword))
            return false;
        final Object this$configurePassword = this.getConfigurePassword();
        final Object other$configurePassword = other.getConfigurePassword();
        if (this$configurePassword == null ? other$configurePassword != null : !this$configurePassword.equals(other$configurePassword))
            return false;
        return true;
    }

    /**
     * Folds each field into result with multiplier 59, in the same field order as equals. A
     * boolean adds 79 when true and 97 when false, and a null reference adds 43, so objects equal
     * under equals hash alike. For example, with both flags false the first two steps give
     * 1*59+97=156, then 156*59+97=9301. Int overflow on later steps wraps silently, which is
     * harmless for a hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isOverrideTimeouts() ? 79 : 97);
        result = result * PRIME + (this.isOverrideCredentials() ? 79 : 97);
        final Object $timeout = this.getTimeout();
        result = result * PRIME + ($timeout == null ? 43 : $timeout.hashCode());
        final Object $promptMatchingMode = this.getPromptMatchingMode();
        result = result * PRIME + ($promptMatchingMode == null ? 43 : $promptMatchingMode.hashCode());
        final Object $username = this.getUsername();
        result = result * PRIME + ($username == null ? 43 : $username.hashCode());
        final Object $password = this.getPassword();
        result = result * PRIME + ($password == null ? 43 : $password.hashCode());
        final Object $enablePassword = this.getEnablePassword();
        result = result * PRIME + ($enablePassword == null ? 43 : $enablePassword.hashCode());
        final Object $configurePassword = this.getConfigurePassword();
        result = result * PRIME + ($configurePassword == null ? 43 : $configurePassword.hashCode());
        return result;
    }
}
