/*
 * Forwards the Slack config lookup unchanged to a delegate given at construction, adding no logic
 * of its own.
 */
package net.dravevan.data.repository.notification.slack_config;

import lombok.NonNull;

import net.dravevan.data.schema.notification.SlackConfigEntity;

public class SlackConfigRepositoryCustomImpl implements SlackConfigRepositoryCustom {

    @NonNull
    private final SlackConfigRepositoryCustom delegate;

    public SlackConfigRepositoryCustomImpl(@NonNull SlackConfigRepositoryCustom slackConfigRepositoryDefaultImpl) {
        this.delegate = slackConfigRepositoryDefaultImpl;
    }

    @Override
    public SlackConfigEntity findFirstByOrderByCreateTimeAsc() {
        return delegate.findFirstByOrderByCreateTimeAsc();
    }
}
