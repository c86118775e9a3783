/*
 * Groups the API token feature so that one import registers the ModelMapper setup, the persistence
 * adapter, the use cases and the web endpoint together.
 */
package net.dravevan._new.application.api_token.cfg;

import net.dravevan._new.application.api_token.adapter.persistence.cfg.ApiTokenPersistenceConfiguration;
import net.dravevan._new.application.api_token.adapter.web.vaadin.cfg.ApiTokenEndpointConfiguration;
import net.dravevan._new.application.api_token.use_case.ApiTokenUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // The endpoint configuration depends on beans from the other three imports. Dropping one
        // of them leaves its constructor unsatisfied unless another configuration supplies those
        // beans.
        ModelMapperConfiguration.class,
        ApiTokenPersistenceConfiguration.class,
        ApiTokenUseCasesConfiguration.class,
        ApiTokenEndpointConfiguration.class
})
public class ApiTokenDomainConfiguration {
}
