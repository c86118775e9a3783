/*
 * Spring configuration that wires a PushRetentionStartUseCase from the RepositoryProvider and the
 * context's ApplicationEventPublisher, both injected through the single constructor.
 */
package net.dravevan._new.application.push.use_case.cfg;

import net.dravevan._new.application.push.use_case.retention_start.PushRetentionStartUseCase;
import net.dravevan._new.application.push.use_case.retention_start.PushRetentionStartUseCaseImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PushRetentionStartUseCaseConfiguration {

    private final RepositoryProvider repositoryProvider;
    private final ApplicationEventPublisher eventPublisher;

    public PushRetentionStartUseCaseConfiguration(
            final RepositoryProvider repositoryProvider,
            final ApplicationEventPublisher eventPublisher) {

        this.repositoryProvider = repositoryProvider;
        this.eventPublisher = eventPublisher;
    }

    @Bean
    PushRetentionStartUseCase pushRetentionStartUseCase() {
        // The builder setter for the provider is named repoProvider rather than
        // repositoryProvider. Lombok derives builder setter names from field names, so renaming
        // that field in the use case class means changing this call.
        return PushRetentionStartUseCaseImpl.builder()
                .repoProvider(repositoryProvider)
                .eventPublisher(eventPublisher)
                .build();
    }
}
