/*
 * Loads the earliest-created email settings. The repository fetches the entity, the mapper
 * converts it to the model, and each step is logged at debug level. An empty table yields null,
 * because the mapper returns null for null input.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.notification.email_config;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.notification.email_config.EmailConfigRepository;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.notification.EmailConfig;
import software.pritanor.dravevan.persistence.spi.notification.EmailConfigDatabaseService;

@Slf4j
@Component
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class EmailConfigDatabaseServiceImpl implements EmailConfigDatabaseService {

    @NonNull
    EmailConfigRepository emailConfigRepository;
    @NonNull
    EmailConfigMapper mapper;

    @Override
    public EmailConfig findFirstByOrderByCreateTimeAsc() {
        log.debug("[findFirstByOrderByCreateTimeAsc]");

        final EmailConfig config;

        try {
            config = mapper.toModel(emailConfigRepository.findFirstByOrderByCreateTimeAsc());
        } catch (Exception e) {
            log.debug("[findFirstByOrderByCreateTimeAsc] failed to find email config", e);
            throw e;
        }

        log.debug("[findFirstByOrderByCreateTimeAsc] returning = '{}'", config);
        return config;
    }
}
