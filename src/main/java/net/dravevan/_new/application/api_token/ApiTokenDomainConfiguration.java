/*
 * Groups the API token feature's Spring setup by importing the ModelMapper configuration together
 * with the persistence, use-case and endpoint configurations, so one import brings in the whole
 * feature; the class itself declares no beans.
 */
package net.dravevan._new.application.api_token;

import net.dravevan._new.application.api_token.adapter.persistence.cfg.ApiTokenPersistenceConfiguration;
import net.dravevan._new.application.api_token.adapter.web.vaadin.cfg.ApiTokenEndpointConfiguration;
import net.dravevan._new.application.api_token.use_case.ApiTokenUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(
        {
                ModelMapperConfiguration.class,
                ApiTokenPersistenceConfiguration.class,
                ApiTokenUseCasesConfiguration.class,
                ApiTokenEndpointConfiguration.class}
)

public class ApiTokenDomainConfiguration {
}
