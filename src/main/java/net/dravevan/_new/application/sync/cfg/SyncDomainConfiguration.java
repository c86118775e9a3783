/*
 * Spring configuration that gathers the sync feature's configuration classes into a single import:
 * object mapping, use cases, persistence, the Vaadin endpoint and scheduling. It declares no beans
 * of its own, so importing this class brings in all five listed configurations.
 */
package net.dravevan._new.application.sync.cfg;

import net.dravevan._new.application.sync.adapter.persistence.cfg.SyncPersistenceConfiguration;
import net.dravevan._new.application.sync.adapter.scheduler.cfg.SyncSchedulingConfiguration;
import net.dravevan._new.application.sync.adapter.web.vaadin.cfg.SyncEndpointConfiguration;
import net.dravevan._new.application.sync.use_case.SyncUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        ModelMapperConfiguration.class,
        SyncUseCasesConfiguration.class,
        SyncPersistenceConfiguration.class,
        SyncEndpointConfiguration.class,
        SyncSchedulingConfiguration.class
})
public class SyncDomainConfiguration {
}
