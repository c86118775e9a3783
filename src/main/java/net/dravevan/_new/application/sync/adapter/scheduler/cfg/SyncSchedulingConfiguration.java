/*
 * Declares the Spring bean for the NMS sync service, passing the injected context, scheduler, use
 * case and properties provider straight through. It obtains the sync preset and schedule
 * repositories by type from the repository provider.
 */
package net.dravevan._new.application.sync.adapter.scheduler.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan.HostingPartnerProperties;
import net.dravevan._new.application.sync.adapter.persistence.impl.repository.SyncPresetRepository;
import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncService;
import net.dravevan._new.application.sync.use_case.sync.SyncUseCase;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class SyncSchedulingConfiguration {

    @NonNull
    private final ApplicationContext appContext;

    @NonNull
    private final Scheduler scheduler;

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final SyncUseCase syncUseCase;

    /**
     * Injected as an ObjectProvider, so the context can start without a HostingPartnerProperties
     * bean; the service only demands one in panopta mode.
     */
    @NonNull
    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;

    @Bean
    NmsSyncService nmsSyncService() {
        // The service constructor's @NonNull checks throw NullPointerException if either
        // repository lookup yields null.
        return NmsSyncService.builder()
                .appContext(appContext)
                .scheduler(scheduler)
                .syncUseCase(syncUseCase)
                .hostingPartnerProperties(hostingPartnerProperties)
                .syncPresetRepo(repositoryProvider.lookup(SyncPresetRepository.class))
                .scheduleRepo(repositoryProvider.lookup(ScheduleRepository.class))
                .build();
    }
}
