/*
 * Spring configuration that assembles the tag feature by importing the model-mapper, persistence,
 * use-case and endpoint configurations, so registering this one class brings in all four sets of
 * bean definitions; it declares no beans of its own.
 */
package net.dravevan._new.application.tag.cfg;

import net.dravevan._new.application.tag.adapter.persistence.cfg.TagPersistenceConfiguration;
import net.dravevan._new.application.tag.adapter.web.vaadin.cfg.TagEndpointConfiguration;
import net.dravevan._new.application.tag.use_case.TagUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ModelMapperConfiguration.class,
        TagPersistenceConfiguration.class,
        TagUseCasesConfiguration.class,
        TagEndpointConfiguration.class})
public class TagDomainConfiguration {
}
