/*
 * Builds the Vaadin-facing service beans for the Spring context. Each bean wraps a private service
 * fetched by class from the injected PrivateServiceProvider, and some also receive use-case
 * objects injected into this class. A separate pair of beans gathers the PublicService beans into
 * a PublicServiceProvider. That provider is handed, with the injected web endpoints, to the
 * DravevanApi builder. Lookups run when Spring calls each bean method, not when this class is
 * constructed.
 */
package net.dravevan.service.cfg;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.web.vaadin.ApiTokenEndpoint;
import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupEndpoint;
import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateUseCase;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.CliModeChangePasswordEndpoint;
import net.dravevan._new.application.credentials.adapter.web.vaadin.CredentialsEndpoint;
import net.dravevan._new.application.push.adapter.web.vaadin.PushEndpoint;
import net.dravevan._new.application.tag.adapter.web.vaadin.TagEndpoint;
import net.dravevan.business.metrics.PrivateMetricsService;
import net.dravevan.service.PublicService;
import net.dravevan.service.device.PrivateDeviceServiceV2;
import net.dravevan.service.device.VaadinDeviceServiceV2;
import net.dravevan.service.device.VaadinDeviceServiceV2Impl;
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
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateUseCase;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeleteUseCase;
import net.dravevan.service.priv.impl.device.access.account.domain.DeviceAccessibleAccountsGetUseCase;
import net.dravevan.service.priv.impl.device.domain.DeviceProjectionUseCase;
import net.dravevan.service.priv.impl.device.history.domain.DeviceHistoryJobGetUseCase;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.pub.vaadin.VaadinDashboardService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinHistoryService;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;
import net.dravevan.service.pub.vaadin.impl.DravevanApiImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinBackupServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinCommentServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinCredentialServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinDashboardServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinDeviceServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinHistoryServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinNetworkScanServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinNotificationsServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinScheduleServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinSettingsServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinUserManagementServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinWidgetMetadataServiceImpl;
import net.dravevan.service.tag.PrivateTagService;
import net.dravevan.service.tag.VaadinTagService;
import net.dravevan.service.tag.VaadinTagServiceImpl;
import net.dravevan.service.zone.PrivateZoneService;
import net.dravevan.service.zone.VaadinZoneService;
import net.dravevan.service.zone.VaadinZoneServiceImpl;
import net.dravevan.system.Dravevan;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.aaa.spi.use_case.ldap.LDAPConfigEndpoint;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.SyncEndpoint;

@Configuration
@RequiredArgsConstructor
public class VaadinServiceConfiguration {

    /**
     * Shared source of private services. Every bean method except vaadinApi and
     * publicServiceProvider fetches its backing service from it by class.
     */
    @NonNull
    private final PrivateServiceProvider serviceProvider;

    /**
     * Read only by vaadinDashboardService.
     */
    @NonNull
    private final Dravevan dravevan;

    /**
     * The two connector-group use cases are passed only to the settings service bean.
     */
    @NonNull
    private final ConnectorGroupCreateUseCase connectorGroupCreateUseCase;

    @NonNull
    private final ConnectorGroupDeleteUseCase connectorGroupDeleteUseCase;

    /**
     * These three device use cases go only to the V2 device service, next to the V2 private device
     * service.
     */
    @NonNull
    private final DeviceAccessibleAccountsGetUseCase deviceAccessibleAccountsGetUseCase;

    @NonNull
    private final DeviceHistoryJobGetUseCase deviceHistoryJobGetUseCase;

    /**
     * The five dynamic backup filter use cases feed only the backup service bean.
     */
    @NonNull
    private final DynamicBackupFiltersCreateUseCase dynamicBackupFiltersCreateUseCase;

    @NonNull
    private final DynamicBackupFiltersUpdateUseCase dynamicBackupFiltersUpdateUseCase;

    @NonNull
    private final DynamicBackupFiltersDeleteUseCase dynamicBackupFiltersDeleteUseCase;

    @NonNull
    private final DynamicBackupFiltersGetUseCase dynamicBackupFiltersGetUseCase;

    @NonNull
    private final DeviceDynamicBackupFiltersGetUseCase deviceDynamicBackupFiltersGetUseCase;

    @NonNull
    private final DeviceProjectionUseCase deviceProjectionUseCase;

    /**
     * The endpoint fields are consumed only by vaadinApi, which hands each one to the DravevanApi
     * builder unchanged.
     */
    @NonNull
    private final TagEndpoint tagEndpoint;

    @NonNull
    private final PushEndpoint pushEndpoint;

    @NonNull
    private final SyncEndpoint syncEndpoint;

    @NonNull
    private final BackupEndpoint backupEndpoint;

    @NonNull
    private final CredentialsEndpoint credentialsEndpoint;

    @NonNull
    private final CliModeChangePasswordEndpoint cliModeChangePasswordEndpoint;

    @NonNull
    private final ApiTokenEndpoint apiTokenEndpoint;

    @NonNull
    private final LDAPConfigEndpoint ldapConfigEndpoint;

    @Bean
    VaadinDashboardService vaadinDashboardService() {
        // The dashboard needs the Dravevan system object as well as metrics, which is why dravevan is
        // a constructor dependency here.
        return VaadinDashboardServiceImpl
                .builder()
                .dravevan(this.dravevan)
                .privateMetricsService(this.serviceProvider.lookup(PrivateMetricsService.class))
                .build();
    }

    /**
     * Combines the private backup service with all five filter use cases. The mix of
     * this-qualified and bare field names refers to the same final fields, so the order of the
     * builder calls does not matter.
     */
    @Bean
    VaadinBackupService vaadinBackupService() {
        return VaadinBackupServiceImpl
                .builder()
                .privateBackupService(this.serviceProvider.lookup(PrivateBackupService.class))
                .dynamicBackupFiltersCreateUseCase(this.dynamicBackupFiltersCreateUseCase)
                .dynamicBackupFiltersUpdateUseCase(this.dynamicBackupFiltersUpdateUseCase)
                .dynamicBackupFiltersGetUseCase(dynamicBackupFiltersGetUseCase)
                .dynamicBackupFiltersDeleteUseCase(dynamicBackupFiltersDeleteUseCase)
                .deviceDynamicBackupFiltersGetUseCase(deviceDynamicBackupFiltersGetUseCase)
                .build();
    }

    /**
     * A one-dependency adapter, like most beans below: the builder receives only the private
     * service looked up for its area.
     */
    @Bean
    VaadinCommentService vaadinCommentService() {
        return VaadinCommentServiceImpl
                .builder()
                .privateCommentService(this.serviceProvider.lookup(PrivateCommentService.class))
                .build();
    }

    /**
     * The bean name comes from the method name, so this credential service is registered as
     * vaadinDeviceCredentialService rather than vaadinCredentialService. Any lookup or qualifier
     * by name must use that.
     */
    @Bean
    VaadinCredentialService vaadinDeviceCredentialService() {
        return VaadinCredentialServiceImpl
                .builder()
                .privateCredentialService(this.serviceProvider.lookup(PrivateCredentialService.class))
                .build();
    }

    /**
     * Built from PrivateDeviceService alone. The V2 device service below is a separate bean with
     * its own interface, so both exist side by side.
     */
    @Bean
    VaadinDeviceService vaadinDeviceService() {
        return VaadinDeviceServiceImpl
                .builder()
                .privateDeviceService(this.serviceProvider.lookup(PrivateDeviceService.class))
                .build();
    }

    /**
     * Unlike the first device service, this one is assembled mostly from use cases. Its private
     * service is looked up as PrivateDeviceServiceV2 and set through the builder property
     * deviceServiceV2, without the private prefix the other builders use.
     */
    @Bean
    VaadinDeviceServiceV2 vaadinDeviceServiceV2() {
        return VaadinDeviceServiceV2Impl
                .builder()
                .deviceAccessibleAccountsGetUseCase(this.deviceAccessibleAccountsGetUseCase)
                .deviceHistoryJobGetUseCase(this.deviceHistoryJobGetUseCase)
                .deviceProjectionUseCase(this.deviceProjectionUseCase)
                .deviceServiceV2(this.serviceProvider.lookup(PrivateDeviceServiceV2.class))
                .build();
    }

    @Bean
    VaadinZoneService vaadinZoneService() {
        return VaadinZoneServiceImpl
                .builder()
                .privateZoneService(this.serviceProvider.lookup(PrivateZoneService.class))
                .build();
    }

    @Bean
    VaadinHistoryService vaadinHistoryService() {
        return VaadinHistoryServiceImpl
                .builder()
                .privateHistoryService(this.serviceProvider.lookup(PrivateHistoryService.class))
                .build();
    }

    @Bean
    VaadinNetworkScanService vaadinNetworkScanService() {
        return VaadinNetworkScanServiceImpl
                .builder()
                .privateNetworkScanService(this.serviceProvider.lookup(PrivateNetworkScanService.class))
                .build();
    }

    @Bean
    VaadinNotificationsService vaadinNotificationsService() {
        return VaadinNotificationsServiceImpl
                .builder()
                .privateNotificationService(this.serviceProvider.lookup(PrivateNotificationService.class))
                .build();
    }

    @Bean
    VaadinScheduleService vaadinScheduleService() {
        return VaadinScheduleServiceImpl
                .builder()
                .privateScheduleService(this.serviceProvider.lookup(PrivateScheduleService.class))
                .build();
    }

    /**
     * Settings is the only bean besides backup and V2 device that mixes a looked-up private
     * service with injected use cases, here the connector-group create and delete pair.
     */
    @Bean
    VaadinSettingsService vaadinSettingsService() {
        return VaadinSettingsServiceImpl
                .builder()
                .privateSettingsService(this.serviceProvider.lookup(PrivateSettingsService.class))
                .connectorGroupCreateUseCase(this.connectorGroupCreateUseCase)
                .connectorGroupDeleteUseCase(this.connectorGroupDeleteUseCase)
                .build();
    }

    @Bean
    VaadinTagService vaadinTagService() {
        return VaadinTagServiceImpl
                .builder()
                .privateTagService(this.serviceProvider.lookup(PrivateTagService.class))
                .build();
    }

    @Bean
    VaadinUserManagementService vaadinUserManagementService() {
        return VaadinUserManagementServiceImpl
                .builder()
                .privateUserManagementService(this.serviceProvider.lookup(PrivateUserManagementService.class))
                .build();
    }

    /**
     * Registered under the name widgetMetadataService, without the vaadin prefix the other beans
     * carry. The builder property privateWidgetMetadataServiceImpl receives whatever the provider
     * returns for the PrivateWidgetMetadataService interface.
     */
    @Bean
    VaadinWidgetMetadataService widgetMetadataService() {
        return VaadinWidgetMetadataServiceImpl
                .builder()
                .privateWidgetMetadataServiceImpl(this.serviceProvider.lookup(PrivateWidgetMetadataService.class))
                .build();
    }

    @Bean
    DravevanApi vaadinApi(Collection<PublicService> publicServices) {
        return DravevanApiImpl
                .builder()
                .syncEndpoint(this.syncEndpoint)
                .backupEndpoint(this.backupEndpoint)
                .pushEndpoint(this.pushEndpoint)
                .credentialsEndpoint(this.credentialsEndpoint)
                .cliModeChangePasswordEndpoint(this.cliModeChangePasswordEndpoint)
                .tagEndpoint(this.tagEndpoint)
                .apiTokenEndpoint(this.apiTokenEndpoint)
                .serviceProvider(publicServiceProvider(publicServices))
                .ldapConfigEndpoint(this.ldapConfigEndpoint)
                .build();
    }

    /**
     * Wraps the collection of PublicService beans in a provider. It is also declared as its own
     * bean, so other components can inject the same provider type that DravevanApi receives.
     */
    @Bean
    PublicServiceProvider publicServiceProvider(Collection<PublicService> publicServices) {
        return PublicServiceProvider.builder().publicServices(publicServices).build();
    }
}
