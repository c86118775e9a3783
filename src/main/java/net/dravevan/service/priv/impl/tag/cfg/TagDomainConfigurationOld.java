/*
 * A Spring configuration that declares no beans itself; importing it registers both the tag
 * persistence configuration and the tag use case configuration in one step.
 */
package net.dravevan.service.priv.impl.tag.cfg;

import net.dravevan.service.priv.impl.tag.adapter.persistence.cfg.TagPersistenceConfigurationOld;
import net.dravevan.service.priv.impl.tag.use_case.cfg.TagUseCasesConfigurationOld;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ TagPersistenceConfigurationOld.class, TagUseCasesConfigurationOld.class })
public class TagDomainConfigurationOld {
}
