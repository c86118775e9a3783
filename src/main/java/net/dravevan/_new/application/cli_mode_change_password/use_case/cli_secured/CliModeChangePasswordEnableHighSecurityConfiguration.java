/*
 * Exposes the high-security-mode use case as a Spring bean. Spring injects the persistence adapter
 * and event publisher through the Lombok-generated constructor, and the bean method passes both
 * into the implementation's builder.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class CliModeChangePasswordEnableHighSecurityConfiguration {

    /**
     * With Lombok's NonNull, the generated constructor throws NullPointerException if either
     * dependency arrives as null.
     */
    @NonNull
    private final CliModeChangePasswordPersistence cliModeChangePasswordPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    /**
     * The bean id defaults to this method's name, and Spring creates it once as a singleton.
     */
    @Bean
    CliModeChangePasswordEnableHighSecurityModeUseCase cliModeChangePasswordEnableSecurityUseCase() {
        return CliModeChangePasswordEnableHighSecurityModeModeUseCaseImpl.builder()
                .cliModeChangePasswordPersistence(cliModeChangePasswordPersistence)
                .eventPublisher(eventPublisher)
                .build();
    }
}
