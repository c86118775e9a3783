/*
 * Bundles six credentials use-case configurations (delete, description update, create, enabling
 * high security, get and list) into one Spring configuration that the credentials domain
 * configuration imports as a single unit.
 */
package net.dravevan._new.application.credentials.use_case;

import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateUseCaseConfiguration;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteUseCaseConfiguration;
import net.dravevan._new.application.credentials.use_case.credentials_get.CredentialsGetUseCaseConfiguration;
import net.dravevan._new.application.credentials.use_case.credentials_list.CredentialsListUseCaseConfiguration;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityConfiguration;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateUseCasesConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // Each listed class's bean definitions join whatever context imports this class. A use
        // case added without an entry here gets no beans, and removing an entry drops that use
        // case's beans from the context.
        CredentialsDeleteUseCaseConfiguration.class,
        CredentialsDescriptionUpdateUseCasesConfiguration.class,
        CredentialsCreateUseCaseConfiguration.class,
        CredentialsEnableHighSecurityConfiguration.class,
        CredentialsGetUseCaseConfiguration.class,
        CredentialsListUseCaseConfiguration.class
})
public class CredentialsUseCasesConfiguration {
}
