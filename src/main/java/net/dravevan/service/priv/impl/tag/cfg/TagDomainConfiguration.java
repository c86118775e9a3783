/*
 * Spring configuration that brings the tag persistence setup and the tag use-case setup into one
 * context by importing both; it declares no beans of its own.
 */
package net.dravevan.service.priv.impl.tag.cfg;

import net.dravevan.service.priv.impl.tag.adapter.persistence.cfg.TagPersistenceConfigurationOld;
import net.dravevan.service.priv.impl.tag.use_case.cfg.TagUseCasesConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({TagPersistenceConfigurationOld.class, TagUseCasesConfiguration.class})
public class TagDomainConfiguration {
}
