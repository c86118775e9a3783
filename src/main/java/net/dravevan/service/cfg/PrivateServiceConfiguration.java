/*
 * Registers the private service layer as Spring beans. Collaborators arrive through the
 * constructor into final fields, and each bean method passes a subset of them into the
 * implementation's builder. Some bean methods call other bean methods
 * (deviceConnectorChangeResolver(), tagService()). Because this is a full @Configuration class,
 * Spring intercepts those calls and returns the container's singleton, so the device, zone,
 * settings, credential, schedule and tag services share one resolver and one tag service instead
 * of building their own. privateServiceProvider gathers every PrivateService bean into one
 * provider that other configuration classes query by type. Spring decides creation order from
 * these dependencies.
 */
package net.dravevan.service.cfg;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.metrics.PrivateMetricsService;
import net.dravevan.business.notifications.processor.NotificationEventProcessor;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.sync.device.DeviceSyncer;
import net.dravevan.data.database.Database;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.comment.CommentRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.repository.system.widget.WidgetMetadataRepository;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.service.PrivateService;
import net.dravevan.service.device.PrivateDeviceServiceV2;
import net.dravevan.service.device.PrivateDeviceServiceV2Impl;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateHistoryService;
import net.dravevan.service.priv.PrivateNetworkScanService;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.service.priv.PrivateWidgetMetadataService;
import net.dravevan.service.priv.impl.PrivateBackupServiceImpl;
import net.dravevan.service.priv.impl.PrivateCommentServiceImpl;
import net.dravevan.service.priv.impl.PrivateCredentialServiceImpl;
import net.dravevan.service.priv.impl.PrivateDeviceServiceImpl;
import net.dravevan.service.priv.impl.PrivateHistoryServiceImpl;
import net.dravevan.service.priv.impl.PrivateNetworkScanServiceImpl;
import net.dravevan.service.priv.impl.PrivateNotificationServiceImpl;
import net.dravevan.service.priv.impl.PrivateScheduleServiceImpl;
import net.dravevan.service.priv.impl.PrivateSettingsServiceImpl;
import net.dravevan.service.priv.impl.PrivateUserManagementServiceImpl;
import net.dravevan.service.priv.impl.PrivateWidgetMetadataServiceImpl;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.tag.PrivateTagService;
import net.dravevan.service.tag.PrivateTagServiceImpl;
import net.dravevan.service.zone.PrivateZoneService;
import net.dravevan.service.zone.PrivateZoneServiceImpl;
import net.dravevan.system.service.impl.DeleteBackupService;
import net.dravevan.system.service.impl.DeleteHistoryJobService;
import net.dravevan.system.service.impl.DeletePushJobService;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.system.service.impl.InternalNetworkScanService;
import net.dravevan.system.service.impl.InternalPushService;
import net.dravevan.system.service.impl.NmsSyncService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.token.TokenModule;
import software.pritanor.dravevan.common.aaa.impl.RadiusAAAProvider;
import software.pritanor.dravevan.licensing.LicenseOperationLock;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.filter.DynamicBackupFilterMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.history_job.DeviceHistoryJobMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.job.push.output_group_device.OutputGroupDeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.schedule.ScheduleMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJobDatabaseService;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

@Configuration
@RequiredArgsConstructor
public class PrivateServiceConfiguration {

    /**
     * Used only by privateWidgetMetadataService.
     */
    private final ObjectMapper objectMapper;
    /**
     * ApplicationContext implements ApplicationEventPublisher, so this one reference is passed as
     * the event publisher to most services below. settingsService receives it as the full context
     * instead.
     */
    private final ApplicationContext appContext;

    private final DravevanConfigFile dravevanConfigFile;

    private final CoreApi coreApi;

    private final AccessKeyFactory accessKeyFactory;
    private final LicensingClient licensingClient;

    private final RadiusAAAProvider radiusAAAProvider;

    /**
     * Passed only to deviceService, alongside the licensing client.
     */
    private final LicenseOperationLock lock;
    private final TokenModule tokenModule;

    private final ScanTargetsCalculator scanTargetsCalculator;
    private final DeviceSyncer devicesSyncer;

    /**
     * These three fields share a raw type and differ only by type argument. Spring matches generic
     * type arguments during injection, so each needs exactly one sender bean for its config entity
     * type, or startup fails as missing or ambiguous. All three go only to notificationsService.
     */
    private final NotificationSender<EmailConfigEntity> emailNotificationSender;
    private final NotificationSender<SlackConfigEntity> slackNotificationSender;
    private final NotificationSender<PushoverConfigEntity> pushoverNotificationSender;

    /**
     * Typed on the common NotificationConfigEntity rather than a specific channel, and consumed
     * only by notificationsService.
     */
    private final NotificationEventProcessor<NotificationConfigEntity> notificationEventProcessor;

    /**
     * Used by the device, credential, tag, schedule and settings services and by the connector
     * change resolver.
     */
    private final DiscoveryBackupService discoveryBackupService;
    private final InternalNetworkScanService internalNetworkScanService;
    private final InternalPushService internalPushService;

    /**
     * These three delete services are passed together to scheduleService. The backup and
     * history-job deleters also go to settingsService.
     */
    private final DeleteBackupService deleteBackupService;
    private final DeleteHistoryJobService deleteHistoryJobService;
    private final DeletePushJobService deletePushJobService;
    private final NmsSyncService nmsSyncService;

    private final ConfigurableLogbackLoggingSystem loggingSystem;
    /**
     * The repository provider is handed to most services as a whole. Some beans instead call
     * lookup once at creation, and their implementation keeps that single repository for its
     * lifetime.
     */
    private final RepositoryProvider repoProvider;

    private final PrivateMetricsService privateMetricsService;

    private final BackupDatabaseService backupDatabaseService;
    private final BackupMapper backupMapper;

    private final CompositeBackupFilterRegistry compositeBackupFilterRegistry;

    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;
    private final DynamicBackupFilterMapper dynamicBackupFilterMapper;

    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;
    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceHistoryJobDatabaseService deviceHistoryJobDatabaseService;
    private final DeviceHistoryJobMapper deviceHistoryJobMapper;
    private final DeviceMapper deviceMapper;

    private final OutputGroupDeviceDatabaseService outputGroupDeviceDatabaseService;
    private final OutputGroupDeviceMapper outputGroupDeviceMapper;

    private final ZoneDatabaseService zoneDatabaseService;
    private final ZoneMapper zoneMapper;

    private final TagDatabaseService tagDatabaseService;
    private final TagMapper tagMapper;

    private final ScheduleMapper scheduleMapper;

    /**
     * Used only by settingsService.
     */
    private final Database database;

    /**
     * One shared resolver. Inside this class, deviceService, zoneService, settingsService and
     * tagService get it by calling this method, and the configuration proxy returns the same
     * singleton each time rather than a fresh builder result. It reads devices through the
     * repository provider and the device database service, and it is given the discovery backup
     * service.
     */
    @Bean
    DeviceConnectorChangeResolver deviceConnectorChangeResolver() {
        return DeviceConnectorChangeResolver.builder()
                                            .repoProvider(this.repoProvider)
                                            .discoveryBackupService(discoveryBackupService)
                                            .deviceConnectionDatabaseService(deviceConnectionDatabaseService)
                                            .deviceDatabaseService(deviceDatabaseService)
                                            .deviceMapper(deviceMapper)
                                            .build();
    }

    /**
     * Spring fills this collection with every bean in the context whose type is PrivateService.
     * The provider covers only services that are beans by the time it is created.
     * RestServiceConfiguration later looks up individual services from it by interface.
     */
    @Bean
    PrivateServiceProvider privateServiceProvider(Collection<PrivateService> privateServices) {
        return PrivateServiceProvider.builder().privateServices(privateServices).build();
    }

    /**
     * Backups and dynamic backup filters each come as a database service plus mapper pair, while
     * other data is reached through the repository provider.
     */
    @Bean
    PrivateBackupService privateBackupService() {
        return PrivateBackupServiceImpl.builder()
                                       .repositoryProvider(this.repoProvider)
                                       .backupDatabaseService(backupDatabaseService)
                                       .backupMapper(backupMapper)
                                       .dynamicBackupFilterDatabaseService(dynamicBackupFilterDatabaseService)
                                       .dynamicBackupFilterMapper(dynamicBackupFilterMapper)
                                       .build();
    }

    /**
     * The bean name comes from the method name ("commentService"), not the interface name. The
     * comment repository is resolved once here, so the service never goes through the provider at
     * call time.
     */
    @Bean
    PrivateCommentService commentService() {
        return PrivateCommentServiceImpl.builder()
                                        .eventPublisher(this.appContext)
                                        .commentRepo(this.repoProvider.lookup(CommentRepository.class))
                                        .build();
    }

    /**
     * The call to tagService() returns the container-managed tag service, not a separate copy.
     * Credential changes made here therefore go through the same instance that scheduleService and
     * direct injection points use.
     */
    @Bean
    PrivateCredentialService credentialService() {
        return PrivateCredentialServiceImpl.builder()
                                           .eventPublisher(this.appContext)
                                           .discoveryBackupService(discoveryBackupService)
                                           .privateTagService(tagService())
                                           .repositoryProvider(repoProvider)
                                           .deviceConnectionDatabaseService(deviceConnectionDatabaseService)
                                           .deviceDatabaseService(deviceDatabaseService)
                                           .deviceMapper(deviceMapper)
                                           .build();
    }

    /**
     * The widest bean in this class. Besides device, connection, backup, zone, tag, output-group
     * and schedule mappers, it alone receives the license operation lock and the composite backup
     * filter registry. deviceConnectorChangeResolver() resolves to the shared singleton.
     */
    @Bean
    PrivateDeviceService deviceService() {
        return PrivateDeviceServiceImpl.builder()
                                       .eventPublisher(this.appContext)
                                       .discoveryBackupService(discoveryBackupService)
                                       .licensingClient(licensingClient)
                                       .lock(lock)
                                       .coreApi(coreApi)
                                       .repositoryProvider(repoProvider)
                                       .deviceConnectorChangeResolver(deviceConnectorChangeResolver())
                                       .dynamicBackupFilterDatabaseService(dynamicBackupFilterDatabaseService)
                                       .dynamicBackupFilterMapper(dynamicBackupFilterMapper)
                                       .deviceConnectionDatabaseService(deviceConnectionDatabaseService)
                                       .deviceDatabaseService(deviceDatabaseService)
                                       .deviceMapper(deviceMapper)
                                       .backupDatabaseService(backupDatabaseService)
                                       .backupMapper(backupMapper)
                                       .outputGroupDeviceDatabaseService(outputGroupDeviceDatabaseService)
                                       .outputGroupDeviceMapper(outputGroupDeviceMapper)
                                       .zoneDatabaseService(zoneDatabaseService)
                                       .zoneMapper(zoneMapper)
                                       .tagDatabaseService(tagDatabaseService)
                                       .tagMapper(tagMapper)
                                       .scheduleMapper(scheduleMapper)
                                       .compositeBackupFilterRegistry(compositeBackupFilterRegistry)
                                       .build();
    }

    /**
     * The only service given the access key factory and the metrics service. Zones, tags and
     * devices are reached through their database services and mappers, while licensing and the
     * core API are passed as for the device service.
     */
    @Bean
    PrivateZoneService zoneService() {
        return PrivateZoneServiceImpl.builder()
                                     .eventPublisher(this.appContext)
                                     .licensingClient(licensingClient)
                                     .coreApi(coreApi)
                                     .accessKeyFactory(accessKeyFactory)
                                     .repositoryProvider(repoProvider)
                                     .privateMetricsService(privateMetricsService)
                                     .deviceConnectorChangeResolver(deviceConnectorChangeResolver())
                                     .tagDatabaseService(tagDatabaseService)
                                     .tagMapper(tagMapper)
                                     .deviceDatabaseService(deviceDatabaseService)
                                     .deviceMapper(deviceMapper)
                                     .zoneDatabaseService(zoneDatabaseService)
                                     .build();
    }

    /**
     * Takes no event publisher. Device history uses the database service plus mapper, while
     * import, scan and push history use repositories resolved once from the provider at creation.
     */
    @Bean
    PrivateHistoryService historyService() {
        return PrivateHistoryServiceImpl.builder()
                                        .deviceHistoryJobDatabaseService(deviceHistoryJobDatabaseService)
                                        .deviceHistoryJobMapper(deviceHistoryJobMapper)
                                        .importHistoryJobRepo(this.repoProvider.lookup(ImportHistoryJobRepository.class))
                                        .scanHistoryRepository(this.repoProvider.lookup(ScanHistoryJobRepository.class))
                                        .pushHistoryRepository(this.repoProvider.lookup(PushHistoryJobRepository.class))
                                        .build();
    }

    /**
     * Combines the scan target calculator, the device syncer and the internal scan service with
     * licensing and device data access. It is the only bean given the calculator and the syncer.
     */
    @Bean
    PrivateNetworkScanService networkScanService() {
        return PrivateNetworkScanServiceImpl.builder()
                                            .eventPublisher(this.appContext)
                                            .scanTargetsCalculator(this.scanTargetsCalculator)
                                            .devicesSyncer(this.devicesSyncer)
                                            .licensingClient(licensingClient)
                                            .internalNetworkScanService(this.internalNetworkScanService)
                                            .repositoryProvider(this.repoProvider)
                                            .deviceDatabaseService(deviceDatabaseService)
                                            .deviceMapper(deviceMapper)
                                            .build();
    }

    /**
     * Receives one sender per channel plus the shared event processor. Adding a channel means
     * adding a typed sender field above and a builder argument here.
     */
    @Bean
    PrivateNotificationService notificationsService() {
        return PrivateNotificationServiceImpl.builder()
                                             .emailNotificationSender(this.emailNotificationSender)
                                             .slackNotificationSender(this.slackNotificationSender)
                                             .pushoverNotificationSender(this.pushoverNotificationSender)
                                             .notificationEventProcessor(this.notificationEventProcessor)
                                             .repositoryProvider(this.repoProvider)
                                             .eventPublisher(this.appContext)
                                             .build();
    }

    /**
     * Gets every system job service (backup discovery, deletions, NMS sync, scan and push) plus
     * the shared tag service through tagService(). These are the actions a schedule can trigger.
     */
    @Bean
    PrivateScheduleService scheduleService() {
        return PrivateScheduleServiceImpl.builder()
                                         .eventPublisher(this.appContext)
                                         .deleteBackupService(this.deleteBackupService)
                                         .deleteHistoryJobService(this.deleteHistoryJobService)
                                         .deletePushJobService(this.deletePushJobService)
                                         .discoveryBackupService(this.discoveryBackupService)
                                         .nmsSyncService(this.nmsSyncService)
                                         .internalNetworkScanService(this.internalNetworkScanService)
                                         .internalPushService(this.internalPushService)
                                         .privateTagService(tagService())
                                         .repositoryProvider(this.repoProvider)
                                         .build();
    }

    /**
     * Unlike the other services, it receives the whole ApplicationContext under appContext, not
     * just an event publisher. It also gets the config file, the logging system and the raw
     * Database, the only bean here given them.
     */
    @Bean
    PrivateSettingsService settingsService() {
        return PrivateSettingsServiceImpl.builder()
                                         .appContext(this.appContext)
                                         .licensingClient(this.licensingClient)
                                         .dravevanConfigFile(this.dravevanConfigFile)
                                         .discoveryBackupService(this.discoveryBackupService)
                                         .deleteBackupService(this.deleteBackupService)
                                         .deleteHistoryJobService(this.deleteHistoryJobService)
                                         .coreApi(this.coreApi)
                                         .deviceConnectorChangeResolver(deviceConnectorChangeResolver())
                                         .repoProvider(this.repoProvider)
                                         .loggingSystem(this.loggingSystem)
                                         .deviceConnectionDatabaseService(deviceConnectionDatabaseService)
                                         .database(this.database)
                                         .deviceDatabaseService(deviceDatabaseService)
                                         .deviceMapper(deviceMapper)
                                         .build();
    }

    /**
     * Called directly by credentialService and scheduleService. The configuration proxy makes all
     * of them resolve to this one singleton, which itself depends on the shared connector change
     * resolver.
     */
    @Bean
    PrivateTagService tagService() {
        return PrivateTagServiceImpl.builder()
                                    .eventPublisher(this.appContext)
                                    .discoveryBackupService(discoveryBackupService)
                                    .deviceConnectorChangeResolver(deviceConnectorChangeResolver())
                                    .repositoryProvider(this.repoProvider)
                                    .deviceConnectionDatabaseService(deviceConnectionDatabaseService)
                                    .tagDatabaseService(tagDatabaseService)
                                    .tagMapper(tagMapper)
                                    .deviceDatabaseService(deviceDatabaseService)
                                    .deviceMapper(deviceMapper)
                                    .build();
    }

    /**
     * Authentication-related wiring: the RADIUS provider and the token module are given only to
     * this service.
     */
    @Bean
    PrivateUserManagementService userManagementService() {
        return PrivateUserManagementServiceImpl.builder()
                                               .eventPublisher(this.appContext)
                                               .radiusAAAProvider(this.radiusAAAProvider)
                                               .tokenModule(this.tokenModule)
                                               .repositoryProvider(this.repoProvider)
                                               .build();
    }

    /**
     * The system account and widget metadata repositories are looked up once at creation. The
     * object mapper is passed through for the implementation's JSON handling.
     */
    @Bean
    PrivateWidgetMetadataService privateWidgetMetadataService() {
        return PrivateWidgetMetadataServiceImpl.builder()
                                               .eventPublisher(this.appContext)
                                               .objectMapper(this.objectMapper)
                                               .systemAccountRepo(this.repoProvider.lookup(SystemAccountRepository.class))
                                               .widgetMetadataRepo(this.repoProvider.lookup(WidgetMetadataRepository.class))
                                               .build();
    }

    /**
     * A separate device service interface with a narrower dependency set: core API, repository
     * provider and device data access only. It does not use the shared connector change resolver.
     */
    @Bean
    PrivateDeviceServiceV2 privateDeviceServiceV2() {
        return PrivateDeviceServiceV2Impl.builder()
                .coreApi(this.coreApi)
                .repoProvider(this.repoProvider)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }
}
