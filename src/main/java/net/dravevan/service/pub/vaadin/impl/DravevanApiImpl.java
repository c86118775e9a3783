/*
 * Implements DravevanApi as one access point from which the Vaadin UI layer reaches its services
 * and endpoints. The fourteen service getters resolve their service through the
 * PublicServiceProvider on every call and cache nothing. The eight endpoint getters return
 * instances fixed at construction. Instances come either from the Lombok-generated constructor or
 * from the builder.
 */
package net.dravevan.service.pub.vaadin.impl;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.web.vaadin.ApiTokenEndpoint;
import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupEndpoint;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.CliModeChangePasswordEndpoint;
import net.dravevan._new.application.credentials.adapter.web.vaadin.CredentialsEndpoint;
import net.dravevan._new.application.push.adapter.web.vaadin.PushEndpoint;
import net.dravevan._new.application.tag.adapter.web.vaadin.TagEndpoint;
import net.dravevan.service.cfg.PublicServiceProvider;
import net.dravevan.service.device.VaadinDeviceServiceV2;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.pub.vaadin.VaadinDashboardService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;
import net.dravevan.service.tag.VaadinTagService;
import net.dravevan.service.zone.VaadinZoneService;

import software.pritanor.dravevan.aaa.spi.use_case.ldap.LDAPConfigEndpoint;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.SyncEndpoint;

@RequiredArgsConstructor
@Builder
public class DravevanApiImpl implements DravevanApi {

    private final PublicServiceProvider serviceProvider;

    @NonNull
    private final SyncEndpoint syncEndpoint;

    @NonNull
    private final BackupEndpoint backupEndpoint;

    @NonNull
    private final PushEndpoint pushEndpoint;

    @NonNull
    private final CredentialsEndpoint credentialsEndpoint;

    @NonNull
    private final CliModeChangePasswordEndpoint cliModeChangePasswordEndpoint;

    @NonNull
    private final TagEndpoint tagEndpoint;

    @NonNull
    private final ApiTokenEndpoint apiTokenEndpoint;

    @NonNull
    private final LDAPConfigEndpoint ldapConfigEndpoint;

    @Override
    public VaadinDashboardService getDashboardService() {
        // Nothing is cached: each call asks the provider again, so a caller that keeps the result
        // holds whatever instance the provider handed out at that moment.
        return serviceProvider.lookup(VaadinDashboardService.class);
    }

    @Override
    public VaadinCommentService getCommentService() {
        return serviceProvider.lookup(VaadinCommentService.class);
    }

    @Override
    public VaadinDeviceService getDeviceService() {
        return serviceProvider.lookup(VaadinDeviceService.class);
    }

    @Override
    public VaadinDeviceServiceV2 getDeviceServiceV2() {
        // The V2 device service is looked up under its own interface, separately from the one
        // getDeviceService returns.
        return serviceProvider.lookup(VaadinDeviceServiceV2.class);
    }

    @Override
    public VaadinZoneService getZoneService() {
        return serviceProvider.lookup(VaadinZoneService.class);
    }

    @Override
    public VaadinTagService getTagService() {
        // Tags are reachable both as this looked-up service and as the injected TagEndpoint below;
        // the two come from different sources.
        return serviceProvider.lookup(VaadinTagService.class);
    }

    @Override
    public VaadinBackupService getBackupService() {
        // Backup has the same split: a service looked up here and the BackupEndpoint passed in at
        // construction.
        return serviceProvider.lookup(VaadinBackupService.class);
    }

    @Override
    public VaadinNetworkScanService getScanService() {
        return serviceProvider.lookup(VaadinNetworkScanService.class);
    }

    @Override
    public VaadinScheduleService getScheduleService() {
        return serviceProvider.lookup(VaadinScheduleService.class);
    }

    @Override
    public VaadinCredentialService getCredentialService() {
        return serviceProvider.lookup(VaadinCredentialService.class);
    }

    @Override
    public VaadinNotificationsService getNotificationService() {
        return serviceProvider.lookup(VaadinNotificationsService.class);
    }

    @Override
    public VaadinUserManagementService getUserManagementService() {
        return serviceProvider.lookup(VaadinUserManagementService.class);
    }

    @Override
    public VaadinSettingsService getSettingsService() {
        return serviceProvider.lookup(VaadinSettingsService.class);
    }

    @Override
    public VaadinWidgetMetadataService getWidgetMetadataService() {
        return serviceProvider.lookup(VaadinWidgetMetadataService.class);
    }

    @Override
    public SyncEndpoint getSyncEndpoint() {
        // From here to the end, each getter hands back a final field set at construction, so
        // repeated calls return the same instance.
        return syncEndpoint;
    }

    @Override
    public BackupEndpoint getBackupEndpoint() {
        return backupEndpoint;
    }

    @Override
    public PushEndpoint getPushEndpoint() {
        return pushEndpoint;
    }

    @Override
    public CredentialsEndpoint getCredentialsEndpoint() {
        return credentialsEndpoint;
    }

    @Override
    public CliModeChangePasswordEndpoint getCliModeChangePasswordEndpoint() {
        return cliModeChangePasswordEndpoint;
    }

    @Override
    public TagEndpoint getTagEndpoint() {
        return tagEndpoint;
    }

    @Override
    public ApiTokenEndpoint getApiTokenEndpoint() {
        return apiTokenEndpoint;
    }

    @Override
    public LDAPConfigEndpoint getLdapConfigEndpoint() {
        // The LDAP endpoint comes from a different package tree than the other endpoints but is
        // stored and returned in the same way.
        return ldapConfigEndpoint;
    }

}
