/*
 * Immutable email notification settings, built through a Lombok builder, with string constants
 * that name each property.
 */
package software.pritanor.dravevan.persistence.spi.notification;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class EmailConfig {

    /**
     * Each constant spells the name of a field below, for code that refers to properties by name.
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

    Long id;
    Long createTime;
    boolean enabled;

    String smtpServer;
    Integer smtpPort;

    boolean authEnabled;

    String smtpUsername;
    String smtpPassword;

    boolean useTls;

    String mailFrom;
    String mailTo;

    /**
     * Requires server and port, and requires username and password only when authEnabled is true;
     * for example, authEnabled false with null credentials still passes. The enabled, useTls,
     * mailFrom and mailTo fields are not checked.
     */
    public boolean isConfigured() {
        return this.smtpServer != null && this.smtpPort != null && ((this.smtpUsername != null && this.smtpPassword != null) || !this.authEnabled);
    }

}
