/*
 * Groups the zone module's Spring setup so that importing this one class brings in the object
 * mapping, persistence and use-case beans together.
 */
package net.dravevan._new.application.zone.cfg;

import net.dravevan._new.application.zone.adapter.persistence.cfg.ZonePersistenceConfiguration;
import net.dravevan._new.application.zone.use_case.ZoneUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The class declares no beans of its own; all of its effect comes from these three imports.
 */
@Configuration
@Import({
        ModelMapperConfiguration.class,
        ZonePersistenceConfiguration.class,
        ZoneUseCasesConfiguration.class
})
public class ZoneDomainConfiguration {
}
