/*
 * Spring configuration for the Push domain that imports the persistence, use-case, web endpoint
 * and model-mapper configurations. Loading this one class into a context registers the beans from
 * all four.
 */
package net.dravevan._new.application.push.cfg;

import net.dravevan._new.application.push.adapter.persistence.cfg.PushPersistenceConfiguration;
import net.dravevan._new.application.push.adapter.web.vaadin.cfg.PushEndpointConfiguration;
import net.dravevan._new.application.push.use_case.cfg.PushUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration class for the Push domain.
 *
 */
@Configuration
@Import({
        PushPersistenceConfiguration.class,
        PushUseCasesConfiguration.class,
        PushEndpointConfiguration.class,
        ModelMapperConfiguration.class
})
public class PushDomainConfiguration {
}
