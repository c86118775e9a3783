package net.dravevan.service.cfg;

import lombok.AllArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.impl.repository.BackupRepository;
import net.dravevan._new.application.sync.adapter.persistence.impl.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.PushHistoryRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.service.DeleteBackupService;
import net.dravevan.service.DeleteHistoryJobService;
import net.dravevan.service.DeletePushJobService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Registering this class alone brings in all three imported configurations.
 * PrivateServiceConfiguration in turn needs the DeleteBackupService and DeleteHistoryJobService
 * beans defined here for its constructor.
 */
@Configuration
@AllArgsConstructor
@Import({
  PrivateServiceConfiguration.class,
  RestServiceConfiguration.class,
  VaadinServiceConfiguration.class
})
public class ServiceConfiguration {

  private final ApplicationContext appContext;
  private final Scheduler scheduler;
  private final RepositoryProvider repoProvider;

  // Receives the whole RepositoryProvider rather than individual repositories.
  @Bean
  DeletePushJobService deletePushJobService() {
    return new DeletePushJobService(this.appContext, this.scheduler, this.repoProvider);
  }

  // Constructor arguments are positional, so keep them in the order DeleteBackupService declares.
  // Repositories are looked up once, when the bean is created.
  @Bean
  DeleteBackupService deleteBackupService() {
    return new DeleteBackupService(this.appContext, this.scheduler,
      this.repoProvider.lookup(GroupRepository.class),
      this.repoProvider.lookup(ScheduleRepository.class),
      this.repoProvider.lookup(BackupRepository.class),
      this.repoProvider.lookup(DeviceRepository.class),
      this.repoProvider.lookup(BackupsRetentionRepository.class)
    );
  }

  // The order here starts with ScheduleRepository and then GroupRepository, the reverse of
  // deleteBackupService(). Follow DeleteHistoryJobService's own parameter order.
  @Bean
  DeleteHistoryJobService deleteHistoryJobService() {
    return new DeleteHistoryJobService(this.appContext, this.scheduler,
      this.repoProvider.lookup(ScheduleRepository.class),
      this.repoProvider.lookup(GroupRepository.class),
      this.repoProvider.lookup(DeviceHistoryJobRepository.class),
      this.repoProvider.lookup(ImportHistoryJobRepository.class),
      this.repoProvider.lookup(PushHistoryRepository.class),
      this.repoProvider.lookup(NetworkScanHistoryRepository.class),
      this.repoProvider.lookup(HistoryJobsRetentionRepository.class)
    );
  }

}
