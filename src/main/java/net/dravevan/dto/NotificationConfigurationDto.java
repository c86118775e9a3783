/*
 * Read-only pair of flags, fixed at construction, telling whether email and Slack notifications
 * are configured.
 */
package net.dravevan.dto;

import lombok.Getter;

@Getter
public class NotificationConfigurationDto {
    private final boolean emailConfigured;
    private final boolean slackConfigured;

    public NotificationConfigurationDto(boolean emailConfigured, boolean slackConfigured) {
        this.emailConfigured = emailConfigured;
        this.slackConfigured = slackConfigured;
    }
}
