/*
 * Builds the CLI mode change password endpoint as a Spring bean from two use case beans taken from
 * the context.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.CliModeChangePasswordEndpoint;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.CliModeChangePasswordEndpointImpl;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityModeUseCase;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionUseCase;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Lombok generates one constructor over the final fields, so Spring fills both use case fields by
 * constructor injection.
 */
@Configuration
@RequiredArgsConstructor
public class CliModeChangePasswordEndpointConfiguration {

    @NonNull
    private final CliModeChangePasswordUpdateDescriptionUseCase cliModeChangePasswordUpdateDescriptionUseCase;

    @NonNull
    private final CliModeChangePasswordEnableHighSecurityModeUseCase cliModeChangePasswordEnableHighSecurityModeUseCase;

    /**
     * The return type is the interface, so callers inject CliModeChangePasswordEndpoint; the bean
     * name is the method name, cliModeChangePasswordsEndpoint.
     */
    @Bean
    CliModeChangePasswordEndpoint cliModeChangePasswordsEndpoint() {
        // The builder is used because the implementation's constructor is package-private and this
        // class sits in another package.
        return CliModeChangePasswordEndpointImpl.builder()
                .cliModeChangePasswordUpdateDescriptionUseCase(cliModeChangePasswordUpdateDescriptionUseCase)
                .cliModeChangePasswordEnableHighSecurityModeUseCase(cliModeChangePasswordEnableHighSecurityModeUseCase)
                .build();
    }

}
