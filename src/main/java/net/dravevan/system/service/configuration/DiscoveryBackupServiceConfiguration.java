/*
 * Spring configuration that builds the discovery backup service bean from the application context,
 * the shared scheduler, the core API and the device and schedule repositories. Lombok generates a
 * constructor over the final fields, which Spring uses to inject them.
 */
package net.dravevan.system.service.configuration;

import lombok.AllArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.system.service.impl.DiscoveryBackupServiceImpl;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.scheduler.Scheduler;

@AllArgsConstructor
@Configuration
public class DiscoveryBackupServiceConfiguration {

    private final ApplicationContext applicationContext;
    private final Scheduler scheduler;
    private final CoreApi coreApi;
    private final RepositoryProvider repositoryProvider;

    @Bean
    DiscoveryBackupService discoveryBackupService() {
        // The bean is declared as the DiscoveryBackupService type but built as
        // DiscoveryBackupServiceImpl, so injection points see only the declared type.
        return new DiscoveryBackupServiceImpl(
                applicationContext,
                scheduler,
                coreApi,
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(ScheduleRepository.class)
        );
    }
}
