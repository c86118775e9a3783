/*
 * Spring configuration that builds the internal network scan service bean from the application
 * context, the shared scheduler, the core API and the scan preset and schedule repositories.
 * Lombok generates the constructor through which Spring injects the final fields.
 */
package net.dravevan.system.service.configuration;

import lombok.AllArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.system.service.impl.InternalNetworkScanService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.scheduler.Scheduler;

@AllArgsConstructor
@Configuration
public class InternalNetworkScanServiceConfiguration {

    private final ApplicationContext applicationContext;
    private final Scheduler scheduler;
    private final CoreApi coreApi;
    private final RepositoryProvider repositoryProvider;

    @Bean
    InternalNetworkScanService internalNetworkScanService() {
        // The repositories are looked up from the provider once, when Spring creates this
        // singleton bean.
        return new InternalNetworkScanService(
                applicationContext,
                scheduler,
                coreApi,
                repositoryProvider.lookup(ScanPresetRepository.class),
                repositoryProvider.lookup(ScheduleRepository.class)
        );
    }
}
