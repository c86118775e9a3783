/*
 * Gathers the credentials feature's Spring wiring in one place, so a context that imports this
 * class also gets the object mapper, persistence, use-case and web endpoint configurations.
 */
package net.dravevan._new.application.credentials.cfg;

import net.dravevan._new.application.credentials.adapter.persistence.cfg.CredentialsPersistenceConfiguration;
import net.dravevan._new.application.credentials.adapter.web.vaadin.cfg.CredentialsEndpointConfiguration;
import net.dravevan._new.application.credentials.use_case.CredentialsUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // All imported classes register their beans in one shared context, so beans from one can
        // be injected into another.
        ModelMapperConfiguration.class,
        CredentialsPersistenceConfiguration.class,
        CredentialsUseCasesConfiguration.class,
        CredentialsEndpointConfiguration.class
})
@SuppressWarnings("CdiInjectionPointsInspection")
public class CredentialsDomainConfiguration {

}
