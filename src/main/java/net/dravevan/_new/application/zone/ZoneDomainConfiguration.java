/*
 * Pulls the model mapper, zone persistence and zone use-case Spring configurations into one
 * configuration class, so importing it wires the whole zone domain.
 */
package net.dravevan._new.application.zone;

import net.dravevan._new.application.zone.adapter.persistence.cfg.ZonePersistenceConfiguration;
import net.dravevan._new.application.zone.use_case.ZoneUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        ModelMapperConfiguration.class,
        ZonePersistenceConfiguration.class,
        ZoneUseCasesConfiguration.class,
})
public class ZoneDomainConfiguration {
}
