/*
 * Collects the six per-operation use case configurations of the CLI mode change password module
 * under one class, so a caller imports this instead of each one.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case;

import net.dravevan._new.application.cli_mode_change_password.use_case.cli_create.CliModeChangePasswordCreateUseCaseConfiguration;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete.CliModeChangePasswordDeleteUseCaseConfiguration;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_get.CliModeChangePasswordGetUseCaseConfiguration;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_list.CliModeChangePasswordListUseCaseConfiguration;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityConfiguration;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // Spring registers the beans of every listed configuration when this class is processed;
        // dropping an entry removes the beans that configuration defines, which may leave a
        // constructor elsewhere, such as the endpoint configuration's, without a bean it needs.
        CliModeChangePasswordUpdateDescriptionUseCaseConfiguration.class,
        CliModeChangePasswordEnableHighSecurityConfiguration.class,
        CliModeChangePasswordCreateUseCaseConfiguration.class,
        CliModeChangePasswordDeleteUseCaseConfiguration.class,
        CliModeChangePasswordListUseCaseConfiguration.class,
        CliModeChangePasswordGetUseCaseConfiguration.class
})
public class CliModeChangePasswordUseCasesConfiguration {
}
