/*
 * Event carrying the Slack configuration entity that changed, with a Lombok getter and an
 * all-fields constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.notification.SlackConfigEntity;

@Getter
@AllArgsConstructor
public class SlackSettingsEvent extends AbstractDravevanEvent {

    private final SlackConfigEntity slackConfig;
}
