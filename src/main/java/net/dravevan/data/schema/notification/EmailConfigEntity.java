/*
 * Persists one set of SMTP mail notification settings as a row of the email_config table. Setters
 * fill the fields freely, and JPA then calls validate before each insert or update, which rejects
 * credentials left behind while authentication is off. isConfigured reports whether enough is set
 * to attempt sending, while isDefault reports the all-cleared state that discard produces. copy
 * builds a new instance that keeps id and createTime. equals and hashCode compare only the mail
 * settings, so copies and rows with different ids but equal settings match.
 */
package net.dravevan.data.schema.notification;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import software.pritanor.jpa.CryptoAttributeConverter;

@Entity
@Table(name = "email_config")
public class EmailConfigEntity extends AbstractNotificationConfig {

    private static final long serialVersionUID = -4002652726398358264L;

    /**
     * Property names as strings, not column names: FIELD_SMTP_SERVER is "smtpServer" while its
     * column is smtp_server; FIELD_ID and FIELD_CREATE_TIME name properties inherited from
     * AbstractEntity.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_SMTP_SERVER = "smtpServer";
    public static final String FIELD_SMTP_PORT = "smtpPort";
    public static final String FIELD_AUTH_ENABLED = "authEnabled";
    public static final String FIELD_SMTP_USERNAME = "smtpUsername";
    public static final String FIELD_SMTP_PASSWORD = "smtpPassword";
    public static final String FIELD_USE_TLS = "useTls";
    public static final String FIELD_MAIL_FROM = "mailFrom";
    public static final String FIELD_MAIL_TO = "mailTo";

    /**
     * Starts as FALSE and is mapped non-null; isDefault unboxes it, so it expects a non-null
     * value.
     */
    @Column(nullable = false)
    private Boolean enabled = Boolean.FALSE;

    @Column(name = "smtp_server")
    private String smtpServer;

    @Column(name = "smtp_port")
    private Integer smtpPort;

    /**
     * Primitive, so it defaults to false; while it is false, validate requires smtpUsername and
     * smtpPassword to be null.
     */
    @Column(name = "auth_enabled", nullable = false)
    private boolean authEnabled;

    @Column(name = "smtp_username")
    private String smtpUsername;

    /**
     * Passes through CryptoAttributeConverter on every write to and read from the smtp_password
     * column; in memory it holds whatever the setter was given.
     */
    @Column(name = "smtp_password")
    @Convert(converter = CryptoAttributeConverter.class)
    private String smtpPassword;

    @Column(name = "use_tls")
    private boolean useTls;

    @Column(name = "mail_from")
    private String mailFrom;

    @Column(name = "mail_to")
    private String mailTo;

    /**
     * True only when every setting matches what discard leaves: enabled false, both flags false
     * and all other fields null; id and createTime are not checked. An entity with only smtpPort
     * 25 set returns false.
     */
    @Override
    public boolean isDefault() {
        return !this.enabled && smtpServer == null && smtpPort == null && smtpUsername == null && smtpPassword == null && !useTls && mailFrom == null && mailTo == null && !authEnabled;
    }

    /**
     * Resets each setting to its default, so isDefault becomes true and validate passes; id and
     * createTime are left unchanged.
     */
    @Override
    public void discard() {
        this.enabled = false;
        this.smtpServer = null;
        this.smtpPort = null;
        this.authEnabled = false;
        this.smtpUsername = null;
        this.smtpPassword = null;
        this.useTls = false;
        this.mailFrom = null;
        this.mailTo = null;
    }

    /**
     * Needs server and port, and credentials only when authEnabled is true. With auth on, username
     * "u" and a null password, it returns false; with auth off, server and port suffice. enabled,
     * useTls and the mail addresses are not checked.
     */
    @Override
    public boolean isConfigured() {
        return smtpServer != null && smtpPort != null && ((smtpUsername != null && smtpPassword != null) || !authEnabled);
    }

    /**
     * Builds a new instance field by field with the same id, createTime and settings; it calls
     * setters directly, so validate does not run here, and the result equals this entity.
     */
    @Override
    public EmailConfigEntity copy() {
        EmailConfigEntity emailConfig = new EmailConfigEntity();
        emailConfig.setId(this.id);
        emailConfig.setCreateTime(this.createTime);
        emailConfig.setEnabled(this.enabled);
        emailConfig.setMailFrom(this.mailFrom);
        emailConfig.setMailTo(this.mailTo);
        emailConfig.setUseTls(this.useTls);
        emailConfig.setAuthEnabled(this.authEnabled);
        emailConfig.setSmtpPassword(this.smtpPassword);
        emailConfig.setSmtpUsername(this.smtpUsername);
        emailConfig.setSmtpServer(this.smtpServer);
        emailConfig.setSmtpPort(this.smtpPort);
        return emailConfig;
    }

    /**
     * Prints the password only as its length, so an 8-character password shows as smtpPassword='8
     * characters' and a null one as '0 characters'.
     */
    @Override
    public String toString() {
        return "EmailConfig{" +
                "id=" + getId() +
                ", createTime=" + getCreateTime() +
                ", enabled=" + enabled +
                ", smtpServer='" + smtpServer + '\'' +
                ", smtpPort=" + smtpPort +
                ", authEnabled=" + authEnabled +
                ", smtpUsername='" + smtpUsername + '\'' +
                ", smtpPassword='" + (smtpPassword != null ? smtpPassword.length() : 0) + " characters" + '\'' +
                ", useTls=" + useTls +
                ", mailFrom='" + mailFrom + '\'' +
                ", mailTo='" + mailTo + '\'' +
                '}';
    }

    /**
     * JPA calls this before each insert and update. Leftover credentials with auth off, for
     * example authEnabled false and smtpUsername "u", make the save fail with an
     * IllegalStateException. To turn auth off, clear both credentials first or call discard.
     */
    @PrePersist
    @PreUpdate
    public void validate() {
        if (!this.authEnabled && (this.smtpUsername != null || this.smtpPassword != null)) {
            throw new IllegalStateException();
        }
    }

    @Override
    public Boolean getEnabled() {
        return this.enabled;
    }

    public String getSmtpServer() {
        return this.smtpServer;
    }

    public Integer getSmtpPort() {
        return this.smtpPort;
    }

    public boolean isAuthEnabled() {
        return this.authEnabled;
    }

    public String getSmtpUsername() {
        return this.smtpUsername;
    }

    public String getSmtpPassword() {
        return this.smtpPassword;
    }

    public boolean isUseTls() {
        return this.useTls;
    }

    public String getMailFrom() {
        return this.mailFrom;
    }

    public String getMailTo() {
        return this.mailTo;
    }

    @Override
    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    public void setSmtpServer(final String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public void setSmtpPort(final Integer smtpPort) {
        this.smtpPort = smtpPort;
    }

    public void setAuthEnabled(final boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    public void setSmtpUsername(final String smtpUsername) {
        this.smtpUsername = smtpUsername;
    }

    public void setSmtpPassword(final String smtpPassword) {
        this.smtpPassword = smtpPassword;
    }

    public void setUseTls(final boolean useTls) {
        this.useTls = useTls;
    }

    public void setMailFrom(final String mailFrom) {
        this.mailFrom = mailFrom;
    }

    public void setMailTo(final String mailTo) {
        this.mailTo = mailTo;
    }

    /**
     * Compares only the nine mail settings and ignores id and createTime, so two rows with
     * different ids but equal settings are equal. canEqual lets a subclass refuse the comparison
     * so that equality stays symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof EmailConfigEntity)) return false;
        final EmailConfigEntity other = (EmailConfigEntity) o;
        if (!other.canEqual((Object) this)) return false;
        if (this.isAuthEnabled() != other.isAuthEnabled()) return false;
        if (this.isUseTls() != other.isUseTls()) return false;
        final Object this$enabled = this.getEnabled();
        final Object other$enabled = other.getEnabled();
        if (this$enabled == null ? other$enabled != null : !this$enabled.equals(other$enabled)) return false;
        final Object this$smtpPort = this.getSmtpPort();
        final Object other$smtpPort = other.getSmtpPort();
        if (this$smtpPort == null ? other$smtpPort != null : !this$smtpPort.equals(other$smtpPort)) return false;
        final Object this$smtpServer = this.getSmtpServer();
        final Object other$smtpServer = other.getSmtpServer();
        if (this$smtpServer == null ? other$smtpServer != null : !this$smtpServer.equals(other$smtpServer))
            return false;
        final Object this$smtpUsername = this.getSmtpUsername();
        final Object other$smtpUsername = other.getSmtpUsername();
        if (this$smtpUsername == null ? other$smtpUsername != null : !this$smtpUsername.equals(other$smtpUsername))
            return false;
        final Object this$smtpPassword = this.getSmtpPassword();
        final Object other$smtpPassword = other.getSmtpPassword();
        if (this$smtpPassword == null ? other$smtpPassword != null : !this$smtpPassword.equals(other$smtpPassword))
            return false;
        final Object this$mailFrom = this.getMailFrom();
        final Object other$mailFrom = other.getMailFrom();
        if (this$mailFrom == null ? other$mailFrom != null : !this$mailFrom.equals(other$mailFrom)) return false;
        final Object this$mailTo = this.getMailTo();
        final Object other$mailTo = other.getMailTo();
        if (this$mailTo == null ? other$mailTo != null : !this$mailTo.equals(other$mailTo)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof EmailConfigEntity;
    }

    /**
     * Mixes the same nine fields as equals, multiplying by 59 at each step and using 79 or 97 for
     * true or false and 43 for null, so equal entities hash alike. Changing any setting changes
     * the hash, which matters while the entity sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isAuthEnabled() ? 79 : 97);
        result = result * PRIME + (this.isUseTls() ? 79 : 97);
        final Object $enabled = this.getEnabled();
        result = result * PRIME + ($enabled == null ? 43 : $enabled.hashCode());
        final Object $smtpPort = this.getSmtpPort();
        result = result * PRIME + ($smtpPort == null ? 43 : $smtpPort.hashCode());
        final Object $smtpServer = this.getSmtpServer();
        result = result * PRIME + ($smtpServer == null ? 43 : $smtpServer.hashCode());
        final Object $smtpUsername = this.getSmtpUsername();
        result = result * PRIME + ($smtpUsername == null ? 43 : $smtpUsername.hashCode());
        final Object $smtpPassword = this.getSmtpPassword();
        result = result * PRIME + ($smtpPassword == null ? 43 : $smtpPassword.hashCode());
        final Object $mailFrom = this.getMailFrom();
        result = result * PRIME + ($mailFrom == null ? 43 : $mailFrom.hashCode());
        final Object $mailTo = this.getMailTo();
        result = result * PRIME + ($mailTo == null ? 43 : $mailTo.hashCode());
        return result;
    }
}
