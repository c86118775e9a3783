/*
 * Declares the settings operations the Vaadin UI calls: license key handling, system settings,
 * per-zone debug logging and device output collection, connector config groups, backup and
 * job-history retention, and logging levels. Most methods take the acting DravevanUser as a
 * required argument. Only the four plain getters and updateLocalLoggingLevel go without one.
 * DravevanApiImpl.getSettingsService returns this interface by looking it up on each call.
 */
package net.dravevan.service.pub.vaadin;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.service.PublicService;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupCreateCommand;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupDeleteCommand;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;

import org.springframework.data.domain.Pageable;

import software.pritanor.core_api.other.logging.LogLevel;

/**
 * Settings operations for the Vaadin UI. As a PublicService it is obtained through a
 * PublicServiceProvider lookup rather than held directly. Methods that take a DravevanUser receive
 * the acting user.
 */
public interface VaadinSettingsService extends PublicService {

    /**
     * The license operations require the acting user and may fail with ServiceException; only
     * getLicenseKey reads the key without a user or checked exception.
     */
    void reloadLicenseKey(@NonNull DravevanUser dravevanUser) throws ServiceException;

    void changeLicenseKey(@NonNull String newKey, @NonNull GroupEntity group, @NonNull DravevanUser dravevanUser) throws ServiceException;

    ConnectorConfigGroupEntity getDefaultConnectorConfigGroup(@NonNull DravevanUser dravevanUser);

    String confirmPropertyLicenseKey(@NonNull String propertyLicenseKey, @NonNull DravevanUser dravevanUser) throws ServiceException;

    String discardPropertyLicenseKey(@NonNull DravevanUser dravevanUser) throws ServiceException;

    String getLicenseKey();

    SystemSettings getSystemSettings();

    /**
     * Unlike the license calls, saving system settings declares no checked exception, so any
     * failure can only surface as an unchecked exception.
     */
    void saveSystemSettings(@NonNull SystemSettings systemSettings, @NonNull DravevanUser dravevanUser);

    /**
     * Each debug-mode and device-output toggle returns a ZoneEntity, while deleteDeviceOutputFile
     * returns nothing; all seven zone methods take the zone and the acting user and may throw
     * ServiceException.
     */
    ZoneEntity enableDebugMode(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    ZoneEntity disableDebugMode(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    /**
     * The log comes back as one whole byte array rather than a stream, so its full content is held
     * in memory at once.
     */
    byte[] getLogFile(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    ZoneEntity enableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    ZoneEntity disableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    byte[] getDeviceOutputFile(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    void deleteDeviceOutputFile(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    void updateStripSensitiveData(@NonNull DravevanUser dravevanUser, boolean stripSensitiveData);

    /**
     * Create and delete take command objects and update takes a DTO; each reports failure through
     * its own checked exception type.
     */
    void createConnectorGroupConfigGroup(@NonNull DravevanUser dravevanUser, @NonNull ConnectorGroupCreateCommand command)
        throws ConnectorGroupCreateException;

    void deleteConnectorGroupConfig(@NonNull DravevanUser dravevanUser, @NonNull ConnectorGroupDeleteCommand command)
        throws ConnectorGroupDeleteException;

    void updateConnectorGroupConfig(@NonNull DravevanUser dravevanUser, ConnectorGroupUpdateDto updateDto)
        throws ConnectorGroupUpdateException;

    int getConnectorConfigGroupSize(@NonNull DravevanUser dravevanUser, String filter);

    List<ConnectorGroupInfoDto> pageConnectorConfigGroup(@NonNull DravevanUser dravevanUser, String filter, Pageable pageable);

    BackupsRetention updateBackupRetention(@NonNull BackupsRetention backupsRetention, @NonNull DravevanUser dravevanUser);

    HistoryJobsRetention updateHistoryJobRetention(@NonNull HistoryJobsRetention historyJobsRetention, @NonNull DravevanUser dravevanUser);

    HistoryJobsRetention getHistoryJobsRetention();

    BackupsRetention getBackupsRetention();

    /**
     * The two removal runs return Long and may throw ServiceException, whereas the retention
     * getters and updaters above declare no checked exception.
     */
    Long runHistoryJobRemoval(@NonNull DravevanUser dravevanUser) throws ServiceException;

    Long runBackupRemoval(@NonNull DravevanUser dravevanUser) throws ServiceException;

    /**
     * Takes no acting user, and its target is named by a plain String rather than a typed key.
     */
    void updateLocalLoggingLevel(String type, LogLevel logLevel);
}
