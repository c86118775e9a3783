/*
 * Assembles the credentials feature by importing its mapper, persistence, use-case and endpoint
 * configurations into one Spring configuration, so enabling this class brings in all four.
 */
package net.dravevan._new.application.credentials;

import net.dravevan._new.application.credentials.adapter.persistence.cfg.CredentialsPersistenceConfiguration;
import net.dravevan._new.application.credentials.adapter.web.vaadin.cfg.CredentialsEndpointConfiguration;
import net.dravevan._new.application.credentials.use_case.CredentialsUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The class declares no beans of its own and serves only as the import root.
 */
@Configuration
@Import({
        // mappers
        ModelMapperConfiguration.class,

        // persistence layer
        CredentialsPersistenceConfiguration.class,

        // use cases
        CredentialsUseCasesConfiguration.class,

        // endpoint
        CredentialsEndpointConfiguration.class,
})
public class CredentialsDomainConfiguration {
}
