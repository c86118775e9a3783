/*
 * Spring configuration that exposes the create use case as a bean, passing the shared persistence
 * adapter and application event publisher to the builder of its implementation.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_create;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class CliModeChangePasswordCreateUseCaseConfiguration {

    /**
     * Both dependencies arrive through the Lombok all-args constructor, which Spring uses for
     * injection; the NonNull checks throw NullPointerException if either is null.
     */
    @NonNull
    private final CliModeChangePasswordPersistence persistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    /**
     * The bean is named after this method, and Spring's configuration proxy returns the same
     * singleton instance on repeated calls.
     */
    @Bean
    CliModeChangePasswordCreateUseCase cliModeChangePasswordCreateUseCase() {
        return CliModeChangePasswordCreateUseCaseImpl
                .builder()
                .eventPublisher(eventPublisher)
                .persistence(persistence)
                .build();
    }
}
