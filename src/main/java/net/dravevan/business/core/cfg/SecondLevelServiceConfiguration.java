/*
 * Creates the three second-level services for discovery/backup, push and network scanning. Each
 * service gets the shared application context, scheduler and Core API, plus the repositories it
 * needs. Repositories are fetched by class from the RepositoryProvider when each bean is created,
 * and every service receives the ScheduleRepository.
 */
package net.dravevan.business.core.cfg;

import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushPresetRepository;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.service.DiscoveryBackupService;
import net.dravevan.business.core.service.InternalNetworkScanService;
import net.dravevan.business.core.service.InternalPushService;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScanPresetRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecondLevelServiceConfiguration {

    private final ApplicationContext applicationContext;
    private final Scheduler scheduler;
    private final RepositoryProvider repoProvider;
    private final CoreApi coreApi;

    /**
     * The device repository is passed before the schedule repository; keep the constructor's
     * argument order when changing the lookups.
     */
    @Bean
    DiscoveryBackupService discoveryBackupService() {
        return new DiscoveryBackupService(applicationContext,
                scheduler,
                coreApi,
                repoProvider.lookup(DeviceRepository.class),
                repoProvider.lookup(ScheduleRepository.class));
    }

    /**
     * Registered under the method name internalInteractionService, not the type name, so lookups
     * by name must use that. Its repository order is push preset, schedule, then device.
     */
    @Bean
    InternalPushService internalInteractionService() {
        return new InternalPushService(applicationContext,
                scheduler,
                coreApi,
                repoProvider.lookup(PushPresetRepository.class),
                repoProvider.lookup(ScheduleRepository.class),
                repoProvider.lookup(DeviceRepository.class));
    }

    /**
     * Needs the scan preset and schedule repositories but no device repository.
     */
    @Bean
    InternalNetworkScanService internalNetworkScanService() {
        return new InternalNetworkScanService(applicationContext,
                scheduler,
                coreApi,
                repoProvider.lookup(ScanPresetRepository.class),
                repoProvider.lookup(ScheduleRepository.class));
    }

    /**
     * The provider is kept rather than the repositories, so each bean method performs its own
     * lookups.
     */
    public SecondLevelServiceConfiguration(final ApplicationContext applicationContext, final Scheduler scheduler, final RepositoryProvider repoProvider, final CoreApi coreApi) {
        this.applicationContext = applicationContext;
        this.scheduler = scheduler;
        this.repoProvider = repoProvider;
        this.coreApi = coreApi;
    }
}
