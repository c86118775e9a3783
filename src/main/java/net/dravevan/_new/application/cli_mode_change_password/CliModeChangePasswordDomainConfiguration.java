/*
 * Entry configuration for the CLI mode change password feature. Importing this one class registers
 * the model mapper, persistence, use case and Vaadin endpoint configurations together.
 */
package net.dravevan._new.application.cli_mode_change_password;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.cfg.CliModeChangePasswordPersistenceConfiguration;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.cfg.CliModeChangePasswordEndpointConfiguration;
import net.dravevan._new.application.cli_mode_change_password.use_case.CliModeChangePasswordUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The class body stays empty because all of its beans come from the four imported configurations.
 */
@Configuration
@Import({ModelMapperConfiguration.class,
        CliModeChangePasswordPersistenceConfiguration.class,
        CliModeChangePasswordUseCasesConfiguration.class,
        CliModeChangePasswordEndpointConfiguration.class})
public class CliModeChangePasswordDomainConfiguration {

}
