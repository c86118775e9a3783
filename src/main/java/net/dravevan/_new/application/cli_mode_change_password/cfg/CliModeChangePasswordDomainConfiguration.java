/*
 * Groups the configurations of the CLI mode change password module so that registering this one
 * class brings in the mapper, persistence, use case and endpoint configurations.
 */
package net.dravevan._new.application.cli_mode_change_password.cfg;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.cfg.CliModeChangePasswordPersistenceConfiguration;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.cfg.CliModeChangePasswordEndpointConfiguration;
import net.dravevan._new.application.cli_mode_change_password.use_case.CliModeChangePasswordUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // The endpoint configuration needs the two use case beans in its constructor, so it only
        // starts where those beans are defined in the same context.
        ModelMapperConfiguration.class,
        CliModeChangePasswordPersistenceConfiguration.class,
        CliModeChangePasswordUseCasesConfiguration.class,
        CliModeChangePasswordEndpointConfiguration.class
})
public class CliModeChangePasswordDomainConfiguration {
}
