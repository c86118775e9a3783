/*
 * Registers the use case that gets the push retention as a Spring bean. Its constructor is written
 * by hand rather than generated by Lombok.
 */
package net.dravevan._new.application.push.use_case.cfg;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.retention_get.PushRetentionGetUseCase;
import net.dravevan._new.application.push.use_case.retention_get.PushRetentionGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PushRetentionGetUseCaseConfiguration {

    /**
     * Unlike the Lombok-based configurations, nothing here checks for null. The value is stored as
     * given by the constructor.
     */
    private final PushPersistence pushPersistence;

    @Bean
    PushRetentionGetUseCase pushRetentionGetUseCase() {
        return PushRetentionGetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .build();
    }

    /**
     * Spring uses this single constructor for injection. The persistence is assigned directly,
     * with no null check.
     */
    public PushRetentionGetUseCaseConfiguration(final PushPersistence pushPersistence) {
        this.pushPersistence = pushPersistence;
    }
}
