/*
 * Getters for the Vaadin services and for the endpoint adapters of the application and platform
 * modules, gathered behind one interface so a UI caller needs a single reference to reach any of
 * them. No shared state or call order is declared here.
 */
package net.dravevan.service.pub.vaadin;

import net.dravevan._new.application.api_token.adapter.web.vaadin.ApiTokenEndpoint;
import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupEndpoint;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin.CliModeChangePasswordEndpoint;
import net.dravevan._new.application.credentials.adapter.web.vaadin.CredentialsEndpoint;
import net.dravevan._new.application.push.adapter.web.vaadin.PushEndpoint;
import net.dravevan._new.application.tag.adapter.web.vaadin.TagEndpoint;
import net.dravevan.service.device.VaadinDeviceServiceV2;
import net.dravevan.service.tag.VaadinTagService;
import net.dravevan.service.zone.VaadinZoneService;

import software.pritanor.dravevan.aaa.spi.use_case.ldap.LDAPConfigEndpoint;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.SyncEndpoint;

public interface DravevanApi {

    /**
     * This first group returns service interfaces from this package and from the device, zone and
     * tag service packages.
     */
    VaadinDashboardService getDashboardService();

    VaadinCommentService getCommentService();

    VaadinDeviceService getDeviceService();

    VaadinDeviceServiceV2 getDeviceServiceV2();

    VaadinZoneService getZoneService();

    VaadinTagService getTagService();

    VaadinBackupService getBackupService();

    VaadinNetworkScanService getScanService();

    VaadinScheduleService getScheduleService();

    VaadinCredentialService getCredentialService();

    VaadinNotificationsService getNotificationService();

    VaadinUserManagementService getUserManagementService();

    VaadinSettingsService getSettingsService();

    VaadinWidgetMetadataService getWidgetMetadataService();

    /**
     * From here on the getters return endpoint types. Backup, tag and credentials each have a
     * service getter above and an endpoint getter here, so a change in one of those areas may
     * touch both.
     */
    SyncEndpoint getSyncEndpoint();

    BackupEndpoint getBackupEndpoint();

    PushEndpoint getPushEndpoint();

    CredentialsEndpoint getCredentialsEndpoint();

    CliModeChangePasswordEndpoint getCliModeChangePasswordEndpoint();

    TagEndpoint getTagEndpoint();

    ApiTokenEndpoint getApiTokenEndpoint();

    LDAPConfigEndpoint getLdapConfigEndpoint();

}
