/*
 * Immutable Slack notification settings, built through a Lombok builder, with string constants
 * naming each property.
 */
package software.pritanor.dravevan.persistence.spi.notification;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SlackConfig {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_APP_TOKEN = "appToken";
    public static final String FIELD_CHANNEL_ID = "channelID";

    Long id;
    Long createTime;
    boolean enabled;
    String appToken;
    String channelID;

    /**
     * Needs both appToken and channelID to be non-null; enabled is not consulted, so a disabled
     * config can still report itself configured.
     */
    public boolean isConfigured() {
        return this.appToken != null && this.channelID != null;
    }

}
