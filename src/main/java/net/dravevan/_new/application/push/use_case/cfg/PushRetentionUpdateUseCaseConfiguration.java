/*
 * Registers the use case that updates push retention as a Spring bean. It passes the push
 * persistence, Spring's event publisher and the push job deletion service through the builder. All
 * three come from the hand-written constructor, which does not check them for null.
 */
package net.dravevan._new.application.push.use_case.cfg;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateUseCase;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateUseCaseImpl;
import net.dravevan.system.service.impl.DeletePushJobService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PushRetentionUpdateUseCaseConfiguration {

    private final PushPersistence pushPersistence;
    /**
     * Spring's ApplicationEventPublisher is handed to the use case, so retention updates can
     * publish application events.
     */
    private final ApplicationEventPublisher eventPublisher;
    /**
     * This service is handed to the use case together with the persistence.
     */
    private final DeletePushJobService deletePushJobService;

    /**
     * The order of the builder calls does not matter. Each property is set once before build().
     */
    @Bean
    PushRetentionUpdateUseCase pushRetentionUpdateUseCase() {
        return PushRetentionUpdateUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .pushPersistence(pushPersistence)
                .deletePushJobService(deletePushJobService)
                .build();
    }

    /**
     * This is the sole constructor, so Spring injects all three dependencies through it, with no
     * null checks.
     */
    public PushRetentionUpdateUseCaseConfiguration(final PushPersistence pushPersistence, final ApplicationEventPublisher eventPublisher,
                                                   final DeletePushJobService deletePushJobService) {
        this.pushPersistence = pushPersistence;
        this.eventPublisher = eventPublisher;
        this.deletePushJobService = deletePushJobService;
    }
}
