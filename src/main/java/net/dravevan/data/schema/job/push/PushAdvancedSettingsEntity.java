/*
 * Holds the optional advanced options of one push preset, linked one-to-one to PushPresetEntity
 * through push_preset_id: a prompt matching mode, a timeout with its override flag, and login
 * credentials with their override flag. The three password fields pass through
 * CryptoAttributeConverter each time their columns are written or read. Once an instance has an
 * id, equality goes by that id, and toString prints only the lengths of the passwords.
 * PushEntityFactory builds fresh instances of it for copied presets.
 */
package net.dravevan.data.schema.job.push;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.core_api.operation.push.PromptMatchingMode;
import software.pritanor.jpa.CryptoAttributeConverter;

@Entity
@Table(name = "push_advanced_settings")
public class PushAdvancedSettingsEntity extends AbstractEntity {

    private static final long serialVersionUID = 5777438571080855045L;

    /**
     * Attribute names for string-based queries; each matches a field name, and id and createTime
     * are not declared in this class.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_PROMPT_MATCHING_MODE = "promptMatchingMode";
    public static final String FIELD_OVERRIDE_TIMEOUTS = "overrideTimeouts";
    public static final String FIELD_TIMEOUT = "timeout";
    public static final String FIELD_OVERRIDE_CREDENTIALS = "overrideCredentials";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_ENABLE_PASSWORD = "enablePassword";
    public static final String FIELD_CONFIGURE_PASSWORD = "configurePassword";
    public static final String FIELD_PUSH_PRESET = "pushPreset";

    /**
     * Gives the foreign-key constraint on push_preset_id a fixed name in schema generation instead
     * of one chosen by the provider.
     */
    private static final String FK_PUSH_ADVANCED_SETTINGS_PUSH_PRESET_ID = "fk_push_advanced_settings_to_push_preset";

    /**
     * Stored by constant name in a column of at most 16 characters; a new entity starts with
     * LEARNING.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "prompt_matching_mode", length = 16)
    private PromptMatchingMode promptMatchingMode = PromptMatchingMode.LEARNING;

    @Column(name = "override_timeouts")
    private boolean overrideTimeouts;

    /**
     * Nullable Integer, so an unset timeout is stored as NULL rather than 0.
     */
    @Column
    private Integer timeout;

    @Column(name = "override_credentials")
    private boolean overrideCredentials;

    @Column
    private String username;

    /**
     * The converter runs on both write and read, so the field holds the unconverted value and only
     * the column holds the converted one.
     */
    @Column
    @Convert(converter = CryptoAttributeConverter.class)
    private String password;

    @Column(name = "enable_password")
    @Convert(converter = CryptoAttributeConverter.class)
    private String enablePassword;

    @Column(name = "configure_password")
    @Convert(converter = CryptoAttributeConverter.class)
    private String configurePassword;

    /**
     * Lazily loaded owning side of the link; PushEntityFactory sets it to the new preset when it
     * copies settings.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "push_preset_id", foreignKey = @ForeignKey(name = FK_PUSH_ADVANCED_SETTINGS_PUSH_PRESET_ID))
    private PushPresetEntity pushPreset;

    @Override
    public boolean equals(Object obj) {
        // Equal when it is the same instance, or when both have the same id. Instances without an
        // id are equal only to themselves.
        return this == obj || (this.id != null && obj instanceof PushAdvancedSettingsEntity
                && this.id.equals(((PushAdvancedSettingsEntity) obj).getId()));
    }

    /**
     * Agrees with equals: equal ids give equal hashes, every instance without an id hashes to 0,
     * and the hash changes once an id is assigned, so the hash an unsaved instance had when added
     * to a hash set no longer matches after it is saved.
     */
    @Override
    public int hashCode() {
        return this.id != null ? this.id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints lengths instead of password values: a password of secret shows as '6 characters',
        // and null shows as '0 characters', the same as an empty string.
        return "PushAdvancedSettings{"
                + "id=" + this.id
                + ", promptMatchingMode=" + this.promptMatchingMode
                + ", overrideTimeouts=" + this.overrideTimeouts
                + ", timeout=" + this.timeout
                + ", overrideCredentials=" + this.overrideCredentials
                + ", username='" + this.username + '\''
                + ", password='" + (this.password == null ? 0 : this.password.length()) + " characters" + '\''
                + ", enablePassword='" + (this.enablePassword == null ? 0 : this.enablePassword.length()) + " characters" + '\''
                + ", configurePassword='" + (this.configurePassword == null ? 0 : this.configurePassword.length()) + " characters" + '\''
                + '}';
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

    public PushPresetEntity getPushPreset() {
        return this.pushPreset;
    }

    public void setPromptMatchingMode(final PromptMatchingMode promptMatchingMode) {
        this.promptMatchingMode = promptMatchingMode;
    }

    public void setOverrideTimeouts(final boolean overrideTimeouts) {
        this.overrideTimeouts = overrideTimeouts;
    }

    /**
     * Accepts null, which leaves the timeout unset.
     */
    public void setTimeout(final Integer timeout) {
        this.timeout = timeout;
    }

    public void setOverrideCredentials(final boolean overrideCredentials) {
        this.overrideCredentials = overrideCredentials;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    /**
     * Takes the plain value; conversion happens only when the column is written.
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    public void setEnablePassword(final String enablePassword) {
        this.enablePassword = enablePassword;
    }

    public void setConfigurePassword(final String configurePassword) {
        this.configurePassword = configurePassword;
    }

    public void setPushPreset(final PushPresetEntity pushPreset) {
        this.pushPreset = pushPreset;
    }

}
