package net.dravevan.data.schema.notification;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;

/**
 * Which events are notified, and how the notification text is formatted. The first row is used.
 */
@Entity
@Table(name = "notification_config")
@Getter
@Setter
@ToString(callSuper = true)
public class NotificationConfigEntity extends AbstractEntity implements Copyable {

    private static final long serialVersionUID = -6436205563377421467L;

    @Column(name = "notify_on_successful_backups", nullable = false)
    private Boolean notifyOnSuccessfulBackups = Boolean.FALSE;

    @Column(name = "notify_on_failed_backups", nullable = false)
    private Boolean notifyOnFailedBackups = Boolean.FALSE;

    @Column(name = "notify_on_changed_backups", nullable = false)
    private Boolean notifyOnChangedBackups = Boolean.FALSE;

    @Column(name = "notify_on_successful_discoveries", nullable = false)
    private Boolean notifyOnSuccessfulDiscoveries = Boolean.FALSE;

    @Column(name = "notify_on_failed_discoveries", nullable = false)
    private Boolean notifyOnFailedDiscoveries = Boolean.FALSE;

    @Column(name = "notify_on_successful_import", nullable = false)
    private Boolean notifyOnSuccessfulImport = Boolean.FALSE;

    @Column(name = "notify_on_failed_import", nullable = false)
    private Boolean notifyOnFailedImport = Boolean.FALSE;

    @Column(name = "notify_on_successful_user_login", nullable = false)
    private Boolean notifyOnSuccessfulUserLogin = Boolean.FALSE;

    @Column(name = "notify_on_failed_user_login", nullable = false)
    private Boolean notifyOnFailedUserLogin = Boolean.FALSE;

    @Column(name = "notify_on_user_logout", nullable = false)
    private Boolean notifyOnUserLogout = Boolean.FALSE;

    @Column(name = "notify_with_configuration_diff", nullable = false)
    private Boolean notifyWithConfigurationDiff = Boolean.FALSE;

    @Column(name = "fqdn_in_notification_title", nullable = false)
    private Boolean fqdnInNotificationTitle = Boolean.FALSE;

    @Column(name = "fqdn_in_notification_text", nullable = false)
    private Boolean fqdnInNotificationText = Boolean.FALSE;

    @Column(name = "filtered_devices_list", nullable = false)
    private Boolean filteredDevicesList = Boolean.FALSE;

    @Column(name = "failed_devices_list", nullable = false)
    private Boolean failedDevicesList = Boolean.FALSE;

    @Column(name = "notify_on_scan_history_job_created", nullable = false)
    private boolean notifyOnScanHistoryJobCreated;

    @Column(name = "notify_on_push_history_job_created", nullable = false)
    private boolean notifyOnPushHistoryJobCreated;

    @Column(name = "notify_on_zone_online", nullable = false)
    private boolean notifyOnZoneOnline;

    @Column(name = "notify_on_zone_offline", nullable = false)
    private boolean notifyOnZoneOffline;

    @Column(name = "notify_on_zone_invalid", nullable = false)
    private boolean notifyOnZoneInvalid;

    /**
     * Lines of context around each change in the configuration diff; null leaves the default.
     */
    @Column(name = "diff_context_size")
    private Integer diffContextSize;

    /**
     * Keeps id and createTime, so saving the copy updates the same row.
     */
    @Override
    public NotificationConfigEntity copy() {
        NotificationConfigEntity copy = new NotificationConfigEntity();
        copy.setId(this.id);
        copy.setCreateTime(this.createTime);
        copy.setNotifyOnSuccessfulBackups(this.notifyOnSuccessfulBackups);
        copy.setNotifyOnFailedBackups(this.notifyOnFailedBackups);
        copy.setNotifyOnChangedBackups(this.notifyOnChangedBackups);
        copy.setNotifyOnSuccessfulDiscoveries(this.notifyOnSuccessfulDiscoveries);
        copy.setNotifyOnFailedDiscoveries(this.notifyOnFailedDiscoveries);
        copy.setNotifyOnSuccessfulImport(this.notifyOnSuccessfulImport);
        copy.setNotifyOnFailedImport(this.notifyOnFailedImport);
        copy.setNotifyOnSuccessfulUserLogin(this.notifyOnSuccessfulUserLogin);
        copy.setNotifyOnFailedUserLogin(this.notifyOnFailedUserLogin);
        copy.setNotifyOnUserLogout(this.notifyOnUserLogout);
        copy.setNotifyWithConfigurationDiff(this.notifyWithConfigurationDiff);
        copy.setFqdnInNotificationTitle(this.fqdnInNotificationTitle);
        copy.setFqdnInNotificationText(this.fqdnInNotificationText);
        copy.setFilteredDevicesList(this.filteredDevicesList);
        copy.setFailedDevicesList(this.failedDevicesList);
        copy.setNotifyOnScanHistoryJobCreated(this.notifyOnScanHistoryJobCreated);
        copy.setNotifyOnPushHistoryJobCreated(this.notifyOnPushHistoryJobCreated);
        copy.setNotifyOnZoneOnline(this.notifyOnZoneOnline);
        copy.setNotifyOnZoneOffline(this.notifyOnZoneOffline);
        copy.setNotifyOnZoneInvalid(this.notifyOnZoneInvalid);
        copy.setDiffContextSize(this.diffContextSize);
        return copy;
    }
}
