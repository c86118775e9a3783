/*
 * Spring configuration with no beans of its own. Importing it brings the push persistence,
 * use-case and endpoint configurations and the shared ModelMapper configuration into the context
 * in one step.
 */
package net.dravevan._new.application.push;

import net.dravevan._new.application.push.adapter.persistence.cfg.PushPersistenceConfiguration;
import net.dravevan._new.application.push.adapter.web.vaadin.cfg.PushEndpointConfiguration;
import net.dravevan._new.application.push.use_case.cfg.PushUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        PushPersistenceConfiguration.class,
        PushUseCasesConfiguration.class,
        PushEndpointConfiguration.class,
        ModelMapperConfiguration.class
})
public class PushDomainConfiguration {
}
