/*
 * Spring configuration that builds the device and license synchronizers from collaborators
 * injected through the constructor. Each repository is looked up from the RepositoryProvider when
 * its bean is created. Which LicenseSyncer gets registered depends on the active profile and on
 * bean declaration order.
 */
package net.dravevan.business.sync;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.sync.device.DeviceSyncer;
import net.dravevan.business.sync.device.DeviceSyncerImpl;
import net.dravevan.business.sync.license.LicenseSyncer;
import net.dravevan.business.sync.license.LicenseSyncerImpl;
import net.dravevan.business.sync.license.OfflineLicenseSyncer;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.job.sync.rule.SyncRuleRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Configuration
public class SyncerConfiguration {
    /**
     * These fields are set once by the constructor and only read by the bean methods; nothing here
     * checks them for null.
     */
    private final ApplicationContext appContext;

    private final CoreApi coreApi;

    private final DiscoveryBackupService discoveryBackupService;

    private final LicensingClient licensingClient;

    private final RepositoryProvider repositoryProvider;

    private final AccessKeyFactory accessKeyFactory;

    private final DeviceDatabaseService deviceDatabaseService;


    /**
     * Registered unconditionally, whatever profile is active.
     */
    @Bean
    DeviceSyncer deviceSyncer() {
        // It gets the application context, the discovery backup service and four repositories:
        // group, device, schedule and system settings.
        return new DeviceSyncerImpl(appContext,
                discoveryBackupService,
                repositoryProvider.lookup(GroupRepository.class),
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(ScheduleRepository.class),
                repositoryProvider.lookup(SystemSettingsRepository.class));
    }

    /**
     * Exists only while the "offline-licensing" profile is active. It is declared before
     * licenseSyncer so that it has already been registered when the missing-bean condition below
     * is checked.
     */
    @Bean
    @Profile("offline-licensing")
    LicenseSyncer offlineLicenseSyncer() {
        return new OfflineLicenseSyncer();
    }

    /**
     * With no attributes, the condition matches on the method's return type, LicenseSyncer. So
     * this bean is skipped when the offline syncer, or any other LicenseSyncer, is already
     * defined, and only one LicenseSyncer exists either way.
     */
    @Bean
    @ConditionalOnMissingBean
    LicenseSyncer licenseSyncer() {
        // Only this bean uses the licensing client, access key factory, core API and device
        // database service. It also takes the zone, sync preset and sync rule repositories beyond
        // those the device syncer gets.
        return new LicenseSyncerImpl(
                appContext,
                licensingClient,
                discoveryBackupService,
                accessKeyFactory,
                coreApi,
                repositoryProvider.lookup(GroupRepository.class),
                repositoryProvider.lookup(ZoneRepository.class),
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(ScheduleRepository.class),
                repositoryProvider.lookup(SystemSettingsRepository.class),
                repositoryProvider.lookup(SyncPresetRepository.class),
                repositoryProvider.lookup(SyncRuleRepository.class),
                deviceDatabaseService);
    }

    /**
     * As the only constructor, it is used by Spring for injection without an explicit autowiring
     * annotation.
     */
    public SyncerConfiguration(
            final ApplicationContext appContext,
            final CoreApi coreApi,
            final DiscoveryBackupService discoveryBackupService,
            final LicensingClient licensingClient,
            final RepositoryProvider repositoryProvider,
            final AccessKeyFactory accessKeyFactory,
            final DeviceDatabaseService deviceDatabaseService) {
        this.appContext = appContext;
        this.coreApi = coreApi;
        this.discoveryBackupService = discoveryBackupService;
        this.licensingClient = licensingClient;
        this.repositoryProvider = repositoryProvider;
        this.accessKeyFactory = accessKeyFactory;
        this.deviceDatabaseService = deviceDatabaseService;
    }
}
