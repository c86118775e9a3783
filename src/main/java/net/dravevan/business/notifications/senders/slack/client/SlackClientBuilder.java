package net.dravevan.business.notifications.senders.slack.client;

import com.hubspot.slack.client.SlackClient;
import com.hubspot.slack.client.SlackClientFactory;
import com.hubspot.slack.client.SlackClientRuntimeConfig;

import lombok.NonNull;

import net.dravevan.data.schema.notification.SlackConfigEntity;

import org.springframework.util.Assert;

/**
 * Builder providing access to the {@link SlackClient}
 */
public class SlackClientBuilder {
    /**
     * Factory for building the client object
     */
    @NonNull
    private final SlackClientFactory factory;
    /**
     * Base path of the Slack Web API the clients call
     */
    @NonNull
    private final String slackApiBasePath;

    /**
     * Returns {@link SlackClient} object based on the config.
     *
     * @param config used to build the client instance
     * @return built {@link SlackClient} object
     */
    public SlackClient build(final SlackConfigEntity config) {
        // Spring's Assert throws IllegalArgumentException on a null config, so the factory is
        // never reached without one.
        Assert.notNull(config, "SlackConfig cannot be null");

        // The token goes in as a method reference, so it is read from the config entity each time
        // the client asks for it, not copied once at build time.
        return this.factory.build(SlackClientRuntimeConfig.builder()
                .setTokenSupplier(config::getAppToken)
                .setSlackApiBasePath(() -> slackApiBasePath)
                .build());
    }

    public SlackClientBuilder(@NonNull final SlackClientFactory factory, @NonNull final String slackApiBasePath) {
        this.factory = factory;
        this.slackApiBasePath = slackApiBasePath;
    }
}
