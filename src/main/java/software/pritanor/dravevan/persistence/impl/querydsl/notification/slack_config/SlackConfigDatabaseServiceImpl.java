/*
 * Loads the earliest-created Slack notification settings. The repository fetches the entity, the
 * mapper converts it to the model, and each step is logged at debug level. An empty table yields
 * null, because SlackConfigMapperImpl maps null to null.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.notification.slack_config;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.notification.slack_config.SlackConfigRepository;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.notification.SlackConfig;
import software.pritanor.dravevan.persistence.spi.notification.SlackConfigDatabaseService;

@Slf4j
@Component
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class SlackConfigDatabaseServiceImpl implements SlackConfigDatabaseService {

    @NonNull
    SlackConfigRepository slackConfigRepository;
    @NonNull
    SlackConfigMapper mapper;

    @Override
    public SlackConfig findFirstByOrderByCreateTimeAsc() {
        log.debug("[findFirstByOrderByCreateTimeAsc]");

        final SlackConfig config;

        try {
            config = mapper.toModel(slackConfigRepository.findFirstByOrderByCreateTimeAsc());
        } catch (Exception e) {
            // The failure is logged and rethrown as is, so the caller handles the original
            // exception.
            log.debug("[findFirstByOrderByCreateTimeAsc] failed to find slack config", e);
            throw e;
        }

        log.debug("[findFirstByOrderByCreateTimeAsc] returning = '{}'", config);
        return config;
    }
}
