/*
 * Declares system settings operations: license key handling, per-zone debug logging and device
 * output collection with file download, the strip-sensitive-data flag, connector config groups,
 * retention settings for backups and history jobs with on-demand removal runs, and logger level
 * changes. Most writes take the acting DravevanUser.
 */
package net.dravevan.service.priv;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.service.PrivateService;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;

import org.springframework.data.domain.Pageable;

import software.pritanor.core_api.other.logging.LogLevel;

public interface PrivateSettingsService extends PrivateService {

    void reloadLicenseKey(@NonNull DravevanUser user) throws ServiceException;

    /**
     * Changing the key also takes a GroupEntity to which local tags are mapped, so a caller must
     * resolve that group first.
     */
    void changeLicenseKey(@NonNull String licenseKey,
                          @NonNull GroupEntity mappedLocalTagsGroup,
                          @NonNull DravevanUser user) throws ServiceException;

    /**
     * Sets down the property licenseKey in ServerSettings.
     */
    String confirmPropertyLicenseKey(@NonNull String licenseKey,
                                     @NonNull DravevanUser user) throws ServiceException;

    /**
     * Removes the property licenseKey from ServerSettings.
     */
    String discardPropertyLicenseKey(@NonNull DravevanUser user) throws ServiceException;

    /**
     * The current license key is constructed of: properties' licenseKey, db's prop custom.license
     * In case multiple licenses are found the property one has priority.
     */
    String getLicenseKey();

    SystemSettings getSystemSettings();

    void saveSystemSettings(@NonNull SystemSettings settings, @NonNull DravevanUser user);

    /**
     * Debug mode and device output collection are toggled per ZoneEntity and the methods return a
     * ZoneEntity, so callers can use the returned zone instead of the argument.
     */
    ZoneEntity enableDebugMode(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    ZoneEntity disableDebugMode(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    byte[] getLogFile(ZoneEntity zone) throws ServiceException;

    ZoneEntity enableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    ZoneEntity disableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser user) throws ServiceException;

    byte[] getDeviceOutputFile(ZoneEntity zone) throws ServiceException;

    /**
     * Deleting the output file is separate from disabling collection, so disabling alone does not
     * remove the file.
     */
    void deleteDeviceOutputFile(ZoneEntity zone) throws ServiceException;

    void updateStripSensitiveData(boolean stripSensitiveData);

    ConnectorConfigGroupEntity getDefaultConnectorConfigGroup();

    void updateConnectorGroupConfig(@NonNull DravevanUser user, ConnectorGroupUpdateDto updateDto) throws ConnectorGroupUpdateException;

    /**
     * The size is an int and, like the page method, takes the same search term and account so the
     * count matches the paged groups.
     */
    int getConnectorConfigGroupSize(String search, @NonNull SystemAccountEntity accountUser);

    List<ConnectorGroupInfoDto> pageConnectorConfigGroup(String search,
                                                         @NonNull Pageable page,
                                                         @NonNull SystemAccountEntity accountUser);

    /**
     * Both retention updates return the retention object, which callers can use in place of the
     * one they passed in.
     */
    BackupsRetention updateBackupsRetention(@NonNull BackupsRetention backupsRetention, @NonNull DravevanUser user);

    HistoryJobsRetention updateHistoryJobsRetention(@NonNull HistoryJobsRetention jobsRetention, @NonNull DravevanUser user);

    HistoryJobsRetention getHistoryJobsRetention();

    BackupsRetention getBackupsRetention();

    /**
     * The removal runs return a Long and declare ServiceException.
     */
    Long runHistoryJobRemoval() throws ServiceException;

    Long runBackupRemoval() throws ServiceException;

    /**
     * The level uses LogLevel from the core API library, and the logger is named by a string.
     */
    void updateLoggingLevel(String loggerName, LogLevel logLevel);
}
