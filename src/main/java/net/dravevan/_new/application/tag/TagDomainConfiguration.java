/*
 * Wires the tag feature into Spring by importing the model mapper, tag persistence, tag use case
 * and tag endpoint configurations. Registering this one empty class pulls in every bean those four
 * configurations declare.
 */
package net.dravevan._new.application.tag;

import net.dravevan._new.application.tag.adapter.persistence.cfg.TagPersistenceConfiguration;
import net.dravevan._new.application.tag.adapter.web.vaadin.cfg.TagEndpointConfiguration;
import net.dravevan._new.application.tag.use_case.TagUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(
        {
                ModelMapperConfiguration.class,
                TagPersistenceConfiguration.class,
                TagUseCasesConfiguration.class,
                TagEndpointConfiguration.class
        }
)
public class TagDomainConfiguration {
}
