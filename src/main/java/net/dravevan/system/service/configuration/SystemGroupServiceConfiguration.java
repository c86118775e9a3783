/*
 * Spring configuration that builds five system maintenance service beans: a properties observer,
 * backup deletion, history job deletion, push job deletion and a NetXMS connection monitor. The
 * first four share the application context and the common Scheduler and get their repositories
 * from the repository provider. The connection monitor instead runs on a dedicated
 * ThreadPoolTaskScheduler and is built through a builder from the core properties. Lombok
 * generates the constructor through which Spring injects all the final fields.
 */
package net.dravevan.system.service.configuration;

import lombok.AllArgsConstructor;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.common.connection.NetxmsSessionFactoryImpl;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.database.Database;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.system.service.impl.DeleteBackupService;
import net.dravevan.system.service.impl.DeleteHistoryJobService;
import net.dravevan.system.service.impl.DeletePushJobService;
import net.dravevan.system.service.impl.NetxmsConnectionMonitorService;
import net.dravevan.system.service.impl.PropertiesObserverService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

import software.pritanor.scheduler.Scheduler;
import software.pritanor.scheduler.SchedulerProperties;

@AllArgsConstructor
@Configuration
public class SystemGroupServiceConfiguration {

    private final ApplicationContext applicationContext;
    private final CoreProperties coreProperties;
    private final SchedulerProperties schedulerProperties;
    private final DravevanConfigFile dravevanConfigFile;
    private final Scheduler scheduler;
    private final Database database;
    /**
     * A separate task scheduler that only the connection monitor receives, so its work runs apart
     * from the shared Scheduler used by the other services.
     */
    private final ThreadPoolTaskScheduler netxmsConnectionMonitorTaskScheduler;
    private final RepositoryProvider repositoryProvider;

    /**
     * Registered under the method name propertiesObserver; the observe period comes from
     * SchedulerProperties and is read once, when the bean is created.
     */
    @Bean
    PropertiesObserverService propertiesObserver() {
        return new PropertiesObserverService(applicationContext, scheduler, dravevanConfigFile,
                schedulerProperties.getPeriodPropertiesObserve(),
                repositoryProvider.lookup(GroupRepository.class));
    }

    @Bean
    DeleteBackupService deleteBackupService() {
        // The backup deletion service receives five repositories and the Database, all resolved
        // when the bean is created.
        return new DeleteBackupService(applicationContext, scheduler,
                repositoryProvider.lookup(GroupRepository.class),
                repositoryProvider.lookup(ScheduleRepository.class),
                repositoryProvider.lookup(BackupRepository.class),
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(BackupsRetentionRepository.class),
                database);
    }

    @Bean
    DeleteHistoryJobService deleteHistoryJobService() {
        // The history job deletion service receives the schedule and group repositories, one
        // repository for each history job kind and the history job retention repository.
        return new DeleteHistoryJobService(applicationContext, scheduler,
                repositoryProvider.lookup(ScheduleRepository.class),
                repositoryProvider.lookup(GroupRepository.class),
                repositoryProvider.lookup(DeviceHistoryJobRepository.class),
                repositoryProvider.lookup(ImportHistoryJobRepository.class),
                repositoryProvider.lookup(PushHistoryJobRepository.class),
                repositoryProvider.lookup(ScanHistoryJobRepository.class),
                repositoryProvider.lookup(HistoryJobsRetentionRepository.class));
    }

    @Bean
    DeletePushJobService deletePushJobService() {
        // Unlike its siblings, this service receives the whole repository provider and does its
        // own repository lookups.
        return new DeletePushJobService(applicationContext, scheduler, repositoryProvider);
    }

    @Bean
    NetxmsConnectionMonitorService netXMSConnectionMonitor() {
        // Registered under the method name netXMSConnectionMonitor. A new NetxmsSessionFactoryImpl
        // is built here from the same core properties, and this bean is its only user in this
        // configuration.
        return NetxmsConnectionMonitorService.builder().coreProperties(coreProperties)
                .taskScheduler(netxmsConnectionMonitorTaskScheduler)
                .netxmsSessionFactory(new NetxmsSessionFactoryImpl(coreProperties))
                .appContext(applicationContext)
                .build();
    }
}
