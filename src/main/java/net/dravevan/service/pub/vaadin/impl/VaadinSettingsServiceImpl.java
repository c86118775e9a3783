/*
 * Exposes settings operations to the Vaadin layer. Each method logs the acting user's username,
 * then delegates to PrivateSettingsService, except connector group creation and deletion, which go
 * to their own use cases. The class keeps no state beyond three collaborators fixed at build time,
 * so calls need no ordering and results come straight from the delegate. Many methods take the
 * user only for the log line and do not pass it on.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateUseCase;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeleteUseCase;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupCreateCommand;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupDeleteCommand;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;

import org.springframework.data.domain.Pageable;

import software.pritanor.core_api.other.logging.LogLevel;

@Slf4j
@Builder
public class VaadinSettingsServiceImpl implements VaadinSettingsService {

    /**
     * If any of the three collaborators is left unset, build() fails with a NullPointerException
     * rather than producing an instance that fails on first use.
     */
    @NonNull
    private final PrivateSettingsService privateSettingsService;
    @NonNull
    private final ConnectorGroupCreateUseCase connectorGroupCreateUseCase;
    @NonNull
    private final ConnectorGroupDeleteUseCase connectorGroupDeleteUseCase;

    @Override
    public void reloadLicenseKey(@NonNull DravevanUser dravevanUser) throws ServiceException {
        // The log line comes before delegation, so the request is recorded even when the delegate
        // throws ServiceException.
        log.info("User '{}' reloading license key", dravevanUser.getUsername());
        privateSettingsService.reloadLicenseKey(dravevanUser);
    }

    @Override
    public void changeLicenseKey(@NonNull String newLicenseKey, @NonNull GroupEntity group,
                                 @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' changing license key", dravevanUser.getUsername());
        privateSettingsService.changeLicenseKey(newLicenseKey, group, dravevanUser);
    }

    /**
     * The user is used only for the debug log; the returned group is the same for every caller.
     */
    @Override
    public ConnectorConfigGroupEntity getDefaultConnectorConfigGroup(@NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' getting default connector settings", dravevanUser.getUsername());
        return privateSettingsService.getDefaultConnectorConfigGroup();
    }

    @Override
    public String confirmPropertyLicenseKey(@NonNull String propertyLicenseKey, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' confirming new license key in property file",
                dravevanUser.getUsername()
        );
        return privateSettingsService.confirmPropertyLicenseKey(propertyLicenseKey, dravevanUser);
    }

    @Override
    public String discardPropertyLicenseKey(@NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' discarding new license key in property file", dravevanUser.getUsername());
        return privateSettingsService.discardPropertyLicenseKey(dravevanUser);
    }

    /**
     * Unlike the mutating methods, the read-only getters take no user and log nothing.
     */
    @Override
    public String getLicenseKey() {
        return privateSettingsService.getLicenseKey();
    }

    @Override
    public SystemSettings getSystemSettings() {
        return privateSettingsService.getSystemSettings();
    }

    @Override
    public void saveSystemSettings(@NonNull SystemSettings systemSettings, @NonNull DravevanUser dravevanUser) {
        // The settings object is logged in its string form at info level. What appears depends on
        // SystemSettings.toString().
        log.info("User '{}' saving '{}'", dravevanUser.getUsername(), systemSettings);
        privateSettingsService.saveSystemSettings(systemSettings, dravevanUser);
    }

    @Override
    public ZoneEntity enableDebugMode(@NonNull final ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' enabling debug mode", dravevanUser.getUsername());
        return privateSettingsService.enableDebugMode(zone, dravevanUser);
    }

    @Override
    public ZoneEntity disableDebugMode(@NonNull final ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' disabling debug mode", dravevanUser.getUsername());
        return privateSettingsService.disableDebugMode(zone, dravevanUser);
    }

    /**
     * The user is logged but not forwarded; the delegate receives only the zone.
     */
    @Override
    public byte[] getLogFile(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' getting log file, zone '{}' proxy '{}'", dravevanUser.getUsername(), zone.getName(), zone.getProxyType());
        return privateSettingsService.getLogFile(zone);
    }

    @Override
    public ZoneEntity enableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' enabling device output logging, zone '{}' proxy '{}'", dravevanUser.getUsername(), zone.getName(), zone.getProxyType());
        return privateSettingsService.enableDeviceOutputCollection(zone, dravevanUser);
    }

    @Override
    public ZoneEntity disableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' disabling device output logging, zone '{}' proxy '{}'", dravevanUser.getUsername(), zone.getName(), zone.getProxyType());
        return privateSettingsService.disableDeviceOutputCollection(zone, dravevanUser);
    }

    /**
     * As with getLogFile, only the zone reaches the delegate, and the file bytes are returned
     * unchanged.
     */
    @Override
    public byte[] getDeviceOutputFile(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' getting device output file, zone '{}'", dravevanUser.getUsername(), zone.getName());
        return privateSettingsService.getDeviceOutputFile(zone);
    }

    /**
     * The deletion itself receives only the zone; the user exists here for the audit log line.
     */
    @Override
    public void deleteDeviceOutputFile(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' deleting device output file, zone '{}'", dravevanUser.getUsername(), zone.getName());
        privateSettingsService.deleteDeviceOutputFile(zone);
    }

    /**
     * The flag is a primitive, so it cannot be null. It is logged and forwarded as-is, and the
     * user is not passed on.
     */
    @Override
    public void updateStripSensitiveData(@NonNull DravevanUser dravevanUser, boolean stripSensitiveData) {
        log.info("User '{}' setting global strip sensitive data from backups to '{}'",
                dravevanUser.getUsername(),
                stripSensitiveData
        );

        privateSettingsService.updateStripSensitiveData(stripSensitiveData);
    }

    @Override
    public void createConnectorGroupConfigGroup(@NonNull DravevanUser dravevanUser,
                                                ConnectorGroupCreateCommand command) throws ConnectorGroupCreateException {

        log.info("User '{}' creating new connector group, command '{}'", dravevanUser.getUsername(), command);
        connectorGroupCreateUseCase.createConnectorGroupConfigGroup(command);
    }

    /**
     * The delete use case's ConnectorGroupDeleteException propagates to the caller unchanged,
     * after the intent has already been logged.
     */
    @Override
    public void deleteConnectorGroupConfig(@NonNull DravevanUser dravevanUser,
                                           ConnectorGroupDeleteCommand command) throws ConnectorGroupDeleteException {

        log.info("User '{}' deleting connector config groups, '{}'", dravevanUser.getUsername(), command);
        connectorGroupDeleteUseCase.delete(command);
    }

    @Override
    public void updateConnectorGroupConfig(@NonNull final DravevanUser dravevanUser,
                                           final ConnectorGroupUpdateDto dto) throws ConnectorGroupUpdateException {

        // Logging both before and after the update means a "updating" line without a matching
        // "updated" line marks a call that threw ConnectorGroupUpdateException.
        log.info("User '{}' updating connector config group '{}'", dravevanUser.getUsername(), dto);
        privateSettingsService.updateConnectorGroupConfig(dravevanUser, dto);
        // Reached only when the delegate returns normally.
        log.info("User '{}' updated connector config group '{}'", dravevanUser.getUsername(), dto);
    }

    /**
     * The count is scoped to the user's account rather than the user. The search text is passed
     * first, in a different argument order than this method's.
     */
    @Override
    public int getConnectorConfigGroupSize(@NonNull final DravevanUser dravevanUser, String searchText) {
        return privateSettingsService.getConnectorConfigGroupSize(searchText, dravevanUser.getAccount());
    }

    /**
     * Uses the same search text and account scoping as getConnectorConfigGroupSize. A caller that
     * pairs the two therefore gets a total and pages drawn from the same filter. Neither
     * searchText nor pageable is null-checked here.
     */
    @Override
    public List<ConnectorGroupInfoDto> pageConnectorConfigGroup(@NonNull final DravevanUser dravevanUser,
                                                                String searchText,
                                                                Pageable pageable) {

        return privateSettingsService.pageConnectorConfigGroup(searchText, pageable, dravevanUser.getAccount());
    }

    /**
     * The updated retention returned by the delegate is passed back, so callers should use it
     * rather than the object they sent in.
     */
    @Override
    public BackupsRetention updateBackupRetention(@NonNull BackupsRetention retention,
                                                  @NonNull DravevanUser dravevanUser) {
        log.info("User '{}' updating backups retention", dravevanUser.getUsername());
        return privateSettingsService.updateBackupsRetention(retention, dravevanUser);
    }

    /**
     * Mirrors updateBackupRetention for job history: log, delegate with the user, return the
     * delegate's result.
     */
    @Override
    public HistoryJobsRetention updateHistoryJobRetention(@NonNull HistoryJobsRetention retention,
                                                          @NonNull DravevanUser dravevanUser) {
        log.info("User '{}' updating history jobs retention", dravevanUser.getUsername());
        return privateSettingsService.updateHistoryJobsRetention(retention, dravevanUser);
    }

    @Override
    public BackupsRetention getBackupsRetention() {
        return privateSettingsService.getBackupsRetention();
    }

    @Override
    public HistoryJobsRetention getHistoryJobsRetention() {
        return privateSettingsService.getHistoryJobsRetention();
    }

    /**
     * The user appears only in the log; the removal runs without it. The Long the delegate
     * produces is returned as-is.
     */
    @Override
    public Long runHistoryJobRemoval(@NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' running history job removal", dravevanUser.getUsername());
        return privateSettingsService.runHistoryJobRemoval();
    }

    /**
     * Same shape as runHistoryJobRemoval: the user is logged, not forwarded, and the delegate's
     * Long result or ServiceException passes through.
     */
    @Override
    public Long runBackupRemoval(@NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' running backup removal", dravevanUser.getUsername());
        return privateSettingsService.runBackupRemoval();
    }

    /**
     * Takes no user and has no null checks, so the log line carries no username and the arguments
     * go to updateLoggingLevel unchanged.
     */
    @Override
    public void updateLocalLoggingLevel(String loggerName, LogLevel logLevel) {
        log.info("Updating logging level, logger '{}', log level '{}'", loggerName, logLevel);
        privateSettingsService.updateLoggingLevel(loggerName, logLevel);
    }

}
