/*
 * Spring configuration that assembles the NMS sync service bean through its builder. It supplies
 * the application context, the shared scheduler, the sync use case and the sync preset and
 * schedule repositories.
 */
package net.dravevan.system.service.configuration;

import lombok.AllArgsConstructor;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.system.service.impl.NmsSyncService;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.scheduler.Scheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;
import software.pritanor.dravevan.partner.panopta.HostingPartnerProperties;

@AllArgsConstructor
@Configuration
public class NmsSyncServiceConfiguration {

    private final ApplicationContext applicationContext;
    /**
     * The hosting partner properties arrive as an ObjectProvider rather than as the bean itself,
     * which lets the service resolve them later or cope with their absence instead of requiring
     * them when this configuration is created.
     */
    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;
    private final SyncUseCase syncUseCase;
    private final Scheduler scheduler;
    private final RepositoryProvider repositoryProvider;

    @Bean
    NmsSyncService nmsSyncService() {
        // The builder receives the provider itself, not a resolved value, so any lookup of the
        // properties happens inside the service.
        return NmsSyncService.builder()
                .appContext(applicationContext)
                .scheduler(scheduler)
                .syncUseCase(syncUseCase)
                .hostingPartnerProperties(hostingPartnerProperties)
                .syncPresetRepo(repositoryProvider.lookup(SyncPresetRepository.class))
                .scheduleRepo(repositoryProvider.lookup(ScheduleRepository.class))
                .build();
    }
}
