/*
 * Counterpart of the create configuration for deletion: Spring injects the persistence adapter and
 * event publisher, and the single bean method passes both to the delete implementation's builder.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class CliModeChangePasswordDeleteUseCaseConfiguration {

    @NonNull
    private final CliModeChangePasswordPersistence persistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    CliModeChangePasswordDeleteUseCase cliModeChangePasswordDeleteUseCase() {
        // Each build call creates a new implementation; under default singleton scope Spring calls
        // this once and shares the result with every injection point.
        return CliModeChangePasswordDeleteUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .persistence(persistence)
                .build();
    }
}
