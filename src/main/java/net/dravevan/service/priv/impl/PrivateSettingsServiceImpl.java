/*
 * Manages settings for the application's license key, system settings, zone logging, device-output
 * collection, connector groups and data retention. License keys move between the config file and
 * the oldest group entity, and licensingClient validates each key before it is stored. Most
 * changes are saved through repositories that are looked up from repoProvider on each use. They
 * are then announced by publishing an application event that carries the acting user. Zone changes
 * also go through coreApi's operation management. Connector-group updates collect devices to
 * rediscover and hand them to deviceConnectorChangeResolver after the update event is published.
 */
package net.dravevan.service.priv.impl;

import ch.qos.logback.classic.Level;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.domain.NetxmsProxyState;
import net.dravevan._new.application.zone.domain.RemoteCoreProxyState;
import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.TxSynchronization;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.LogFile;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.utils.LogUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.retention.BackupDataCleaner;
import net.dravevan.data.database.retention.DataCleaner;
import net.dravevan.data.database.retention.HistoryJobDataCleaner;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupUpdatedEvent;
import net.dravevan.service.zone.event.ZoneUpdateEvent;
import net.dravevan.system.service.impl.DeleteBackupService;
import net.dravevan.system.service.impl.DeleteHistoryJobService;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.unsorted.event.BackupRetentionChangeEvent;
import net.dravevan.unsorted.event.HistoryJobRetentionChangedEvent;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;
import net.dravevan.unsorted.event.SystemSettingsEvent;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyErrorEvent;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Slf4j
@Builder
public class PrivateSettingsServiceImpl implements PrivateSettingsService {

    /**
     * Publishes every event sent by this service and supplies the environment property that
     * locates the local log directory.
     */
    @NonNull private final ApplicationContext appContext;
    /**
     * Checks each license key before it is stored or announced.
     */
    @NonNull private final LicensingClient licensingClient;
    /**
     * Holds the license key on file. Keys are read from it when reloading and written to it when
     * changing or discarding.
     */
    @NonNull private final DravevanConfigFile dravevanConfigFile;
    @NonNull private final DiscoveryBackupService discoveryBackupService;
    /**
     * Both retention services are stopped, given a new retention and restarted only when that
     * retention is enabled.
     */
    @NonNull private final DeleteBackupService deleteBackupService;
    @NonNull private final DeleteHistoryJobService deleteHistoryJobService;
    /**
     * Only its operation management is used here: zone connection state, log files, device output
     * files and pushing log levels.
     */
    @NonNull private final CoreApi coreApi;
    /**
     * Receives the device discovery candidates collected by updateConnectorGroupConfig, as its
     * last step.
     */
    @NonNull private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;
    /**
     * Repositories are fetched by class at each use instead of being held as fields.
     */
    @NonNull private final RepositoryProvider repoProvider;
    /**
     * Changes logger levels in this process only, unlike changeLogLevel, which changes zones.
     */
    @NonNull private final ConfigurableLogbackLoggingSystem loggingSystem;
    @NonNull private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;
    /**
     * Passed only to the backup data cleaner built in runBackupRemoval.
     */
    @NonNull private final Database database;
    @NonNull private final DeviceDatabaseService deviceDatabaseService;
    /**
     * Converts the device records returned by deviceDatabaseService into DeviceEntity objects, so
     * they can be gathered as discovery candidates.
     */
    @NonNull private final DeviceMapper deviceMapper;

    @Override
    public void reloadLicenseKey(@NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("Validating license key");

        String licenseKey = dravevanConfigFile.getLicenseKey();
        // A null key is reported as the certificate-loading error, both in the published error
        // event and in the thrown exception's code.
        if (licenseKey == null) {
            log.warn("License key file not found");

            appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_CERTIFICATE_LOADING_ERROR).withUserInfo(dravevanUser));
            throw new ServiceException("File not found.", ErrorCode.LICENSE_CERTIFICATE_LOADING_ERROR);
        }

        try {
            licensingClient.validateLicenseKey(licenseKey);
        } catch (LicenseKeyException e) {
            log.warn(e.getMessage());

            // Key errors publish a LicenseKeyErrorEvent with the client's own error code before
            // rethrowing, so listeners learn why the key was rejected.
            appContext.publishEvent(new LicenseKeyErrorEvent(e.getLicenseKeyErrorCode()).withUserInfo(dravevanUser));
            throw new ServiceException(e.getMessage(), e.getErrorCode());
        } catch (CommunicationException | ServerUnreachableException e) {
            throw new ServiceException(e.getMessage(), e.getErrorCode());
        }

        appContext.publishEvent(new NewLicenseKeyEvent(licenseKey).withUserInfo(dravevanUser));
    }

    @Override
    public void changeLicenseKey(@NonNull String newLicenseKey, @NonNull GroupEntity group, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("Changing license key");

        try {
            licensingClient.validateLicenseKey(newLicenseKey);
        } catch (LicensingException e) {
            log.warn(e.getMessage());
            throw new ServiceException(e.getMessage(), e.getErrorCode());
        }

        try {
            dravevanConfigFile.saveLicenseKey(newLicenseKey);
        } catch (ConfigFileException e) {
            log.warn(e.getMessage());
            throw new ServiceException(e.getMessage(), e.getErrorCode());
        }

        group.setLicenseKey(newLicenseKey);
        repoProvider.lookup(GroupRepository.class).save(group);

        appContext.publishEvent(new NewLicenseKeyEvent(newLicenseKey).withUserInfo(dravevanUser));
    }

    @Override
    @Transactional
    public String confirmPropertyLicenseKey(@NonNull String propertyLicenseKey, @NonNull DravevanUser dravevanUser) throws ServiceException {
        GroupEntity group = repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        try {
            licensingClient.validateLicenseKey(propertyLicenseKey);
        } catch (LicensingException e) {
            throw new ServiceException(e.getMessage());
        }

        group.setLicenseKey(propertyLicenseKey);
        repoProvider.lookup(GroupRepository.class).save(group);

        appContext.publishEvent(new NewLicenseKeyEvent(propertyLicenseKey).withUserInfo(dravevanUser));
        return propertyLicenseKey;
    }

    @Override
    public String discardPropertyLicenseKey(@NonNull DravevanUser dravevanUser) throws ServiceException {
        try {
            GroupEntity group = repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

            dravevanConfigFile.saveLicenseKey(group.getLicenseKey());
            appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group, group.getLicenseKey()).withUserInfo(dravevanUser));
            return group.getLicenseKey();
        } catch (ConfigFileException e) {
            log.error("Failed to save license key into properties file. {}", e.getMessage());
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public String getLicenseKey() {
        return repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc().getLicenseKey();
    }

    @Override
    public SystemSettings getSystemSettings() {
        repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        return repoProvider
                .lookup(SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);
    }

    @Override
    @Transactional
    public void saveSystemSettings(@NonNull SystemSettings systemSettings, @NonNull DravevanUser dravevanUser) {

        SystemSettings savedSettings = repoProvider.lookup(SystemSettingsRepository.class).save(systemSettings);

        // The lambda captures the instance returned by save, so the event carries the saved
        // settings.
        TxSynchronization.afterCommit(() -> appContext.publishEvent(new SystemSettingsEvent(savedSettings).withUserInfo(dravevanUser)));

        systemSettings.applyIpv6Settings();
    }

    @Override
    @Transactional
    public ZoneEntity enableDebugMode(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        return changeLogLevel(zone, LogLevel.TRACE, dravevanUser);
    }

    @Override
    @Transactional
    public ZoneEntity disableDebugMode(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        return changeLogLevel(zone, LogLevel.INFO, dravevanUser);
    }

    /**
     * EMBEDDED zones share one log level. For an embedded zone, every zone of that proxy type gets
     * the new level, and all of them go into the event. Any other zone is saved alone and has its
     * proxy state refreshed from core. Counts are then filled in, core receives the zone, and
     * ZoneUpdateEvent is published.
     */
    private ZoneEntity changeLogLevel(ZoneEntity zone, LogLevel newLogLevel, DravevanUser dravevanUser) throws ServiceException {

        Set<ZoneEntity> updatedZones;
        // The level is set before branching because, in the embedded branch, this same argument
        // object is the one later passed to updateLogLevel and returned.
        zone.setLogLevel(newLogLevel);

        try {
            if (zone.getProxyType() == ProxyType.EMBEDDED) {
                // The set is reported in the event as it stands. The embedded branch has no
                // explicit save call.
                Set<ZoneEntity> zones = repoProvider.lookup(ZoneRepository.class).findAllByProxyType(ProxyType.EMBEDDED);
                zones.forEach(z -> z.setLogLevel(newLogLevel));
                updatedZones = zones;
            } else {
                // Reassigning the variable makes the saved instance the one used for the proxy
                // state, the count queries, updateLogLevel and the return value.
                zone = repoProvider.lookup(ZoneRepository.class).save(zone);
                updateZoneProxyState(zone, coreApi.getOpManagement().getZoneConnectionState(zone.getUuid()));
                updatedZones = Collections.singleton(zone);
            }
        } catch (Exception e) {
            log.warn("Failed to change log level", e);
            String cause = LogUtils.getExceptionMessageChain(e);

            throw new ServiceException("Database operation failed. " + cause);
        }

        updatedZones.forEach(z -> {
            // Two count queries run for each zone by id. An embedded change across three zones
            // therefore issues six queries.
            z.setDevicesCount(repoProvider.lookup(ZoneRepository.class).fetchDevicesCountForZone(z.getId()));
            z.setTagsCount(repoProvider.lookup(ZoneRepository.class).fetchTagsCountForZone(z.getId()));
        });
        // Core is told about the new level only after the database step succeeded, so a database
        // failure never reaches core.
        coreApi.getOpManagement().updateLogLevel(zone);

        appContext.publishEvent(new ZoneUpdateEvent(updatedZones).withUserInfo(dravevanUser));
        return zone;
    }

    @Override
    public byte[] getLogFile(@NonNull ZoneEntity zone) throws ServiceException {
        // Only EMBEDDED and REMOTE_CORE zones have log files. NETXMS_AGENT and any other type
        // raise ServiceException naming the type.
        switch (zone.getProxyType()) {
            case EMBEDDED:
                return getDravevanLogFile();
            case REMOTE_CORE:
                return getRemoteCoreLogFile(zone);
            default:
                throw new ServiceException("Unsupported proxy type " + zone.getProxyType());
        }
    }

    private byte[] getRemoteCoreLogFile(@NonNull ZoneEntity zone) throws ServiceException {

        // LogFile reports either bytes or an error. Null bytes are treated as failure, and the
        // error text becomes the exception message.
        LogFile logFile = coreApi.getOpManagement().getLogFile(zone);
        if (logFile.getFileBytes() != null) {
            return logFile.getFileBytes();
        } else {
            throw new ServiceException(logFile.getError());
        }
    }

    /**
     * Reads dravevan.log from the directory in the logging.file.path property, fully into memory. If
     * the property is unset, Paths.get throws NullPointerException, which ends up as a
     * ServiceException.
     */
    private byte[] getDravevanLogFile() throws ServiceException {
        try {
            String logFileDirPath = appContext.getEnvironment().getProperty("logging.file.path");
            return Files.readAllBytes(Paths.get(logFileDirPath, "dravevan.log"));
        } catch (Exception e) {
            log.warn("Failed to get local log file", e);
            String cause = LogUtils.getExceptionMessageChain(e);

            // The exception keeps the original as its cause and uses the whole message chain as
            // its text.
            throw new ServiceException(cause, e);
        }
    }

    @Override
    public ZoneEntity enableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {

        try {
            coreApi.getOpManagement().createDeviceOutputFile(zone);
        } catch (IOException e) {
            log.warn("Failed to create device output log file", e);
            String cause = LogUtils.getExceptionMessageChain(e);
            throw new ServiceException("Failed to create device output log file. " + cause);
        }

        return changeDeviceOutputCollection(dravevanUser, zone, true);
    }

    @Override
    public ZoneEntity disableDeviceOutputCollection(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        // Only the flag is cleared. An existing output file stays until deleteDeviceOutputFile is
        // called.
        return changeDeviceOutputCollection(dravevanUser, zone, false);
    }

    /**
     * Sets and saves the collection flag, then refreshes counts and proxy state and publishes
     * ZoneUpdateEvent for this zone only. Unlike changeLogLevel, only the save is wrapped:
     * exceptions from updateZoneProxyState propagate as they are.
     */
    private ZoneEntity changeDeviceOutputCollection(DravevanUser dravevanUser, ZoneEntity zone, boolean collectDeviceOutput) throws ServiceException {

        zone.setCollectDeviceOutput(collectDeviceOutput);
        try {
            zone = repoProvider.lookup(ZoneRepository.class).save(zone);
        } catch (Exception e) {
            log.warn("Failed to change device output collection to '{}'", collectDeviceOutput, e);
            String cause = LogUtils.getExceptionMessageChain(e);

            throw new ServiceException("Failed to change device output logging. " + cause);
        }

        // The counts use the id of the saved instance returned by the repository.
        zone.setDevicesCount(repoProvider.lookup(ZoneRepository.class).fetchDevicesCountForZone(zone.getId()));
        zone.setTagsCount(repoProvider.lookup(ZoneRepository.class).fetchTagsCountForZone(zone.getId()));

        updateZoneProxyState(zone, coreApi.getOpManagement().getZoneConnectionState(zone.getUuid()));

        appContext.publishEvent(new ZoneUpdateEvent(zone).withUserInfo(dravevanUser));
        return zone;
    }

    @Override
    public byte[] getDeviceOutputFile(@NonNull ZoneEntity zone) throws ServiceException {
        try {
            // IOException is wrapped with the message chain as text and the original as cause.
            // Other exceptions pass through unchanged.
            return coreApi.getOpManagement().getDeviceOutputFile(zone);
        } catch (IOException e) {
            log.warn("Failed to get device output file", e);
            String cause = LogUtils.getExceptionMessageChain(e);
            throw new ServiceException(cause, e);
        }
    }

    @Override
    public void deleteDeviceOutputFile(@NonNull ZoneEntity zone) throws ServiceException {
        try {
            coreApi.getOpManagement().deleteDeviceOutputFile(zone);
        } catch (IOException e) {
            log.warn("Failed to delete device output file", e);
            String cause = LogUtils.getExceptionMessageChain(e);
            // Unlike getDeviceOutputFile, this exception carries only the message chain, not the
            // original exception as cause.
            throw new ServiceException("Failed to delete file. " + cause);
        }
    }

    @Override
    @Transactional
    public void updateStripSensitiveData(boolean stripSensitiveData) {
        SystemSettings settings = repoProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

        // true maps to ALWAYS_STRIP_DATA and false maps to NEVER_STRIP_DATA. No other policy can
        // be set through this method.
        BackupStrippingPolicy newPolicy = stripSensitiveData ? BackupStrippingPolicy.ALWAYS_STRIP_DATA : BackupStrippingPolicy.NEVER_STRIP_DATA;

        settings.setStripSensitiveDataPolicy(newPolicy);
    }

    @Override
    public ConnectorConfigGroupEntity getDefaultConnectorConfigGroup() {

        // The default group is identified purely by the name "dravevan". If no group has that name,
        // the lookup throws IllegalStateException.
        return repoProvider.lookup(ConnectorConfigGroupRepository.class)
                .findByName("dravevan")
                .orElseThrow(() -> new IllegalStateException("Default connector not found!"));
    }

    @Transactional(rollbackFor = ConnectorGroupUpdateException.class)
    @Override
    public void updateConnectorGroupConfig(@NonNull DravevanUser dravevanUser, ConnectorGroupUpdateDto connectorUpdate) throws ConnectorGroupUpdateException {

        // every connector in the update must have at least one port
        if (CollectionUtils.isEmpty(connectorUpdate.getConnectorUpdateDtoCollection())
                || connectorUpdate.getConnectorUpdateDtoCollection().stream().mapToInt(connectorUpdateDto -> CollectionUtils.isEmpty(connectorUpdateDto.getPortCollection()) ? 1 : 0).sum() > 0) {
            // The sum counts connectors with empty port lists. Three connectors where one has no
            // ports give 1, which rejects the whole update. A null or empty connector collection
            // is rejected before the stream runs.
            throw ConnectorGroupUpdateException.builder().message("Connector group must have configured at least one connector that has at least one port").build();
        }

        // An unknown group id fails before anything is modified.
        ConnectorConfigGroupEntity connectorGroup = repoProvider.lookup(ConnectorConfigGroupRepository.class).findById(connectorUpdate.getId()).orElseThrow(() -> ConnectorGroupUpdateException.builder().message("Connector group does not exists").build());

        // The uniqueness check runs only when the name actually changes, so resubmitting the
        // current name never collides with the group itself. The default-group checks further on
        // read the updated name, so renaming to or from "dravevan" switches which device query is
        // used during this same call.
        if (!Objects.equals(connectorGroup.getName(), connectorUpdate.getName())) {
            if (repoProvider.lookup(ConnectorConfigGroupRepository.class).existsByName(connectorUpdate.getName())) {
                throw ConnectorGroupUpdateException.builder().message("Connector with given name already exists").build();
            }

            log.debug("Updating name from '{}' to '{}'", connectorGroup.getName(), connectorUpdate.getName());
            connectorGroup.setName(connectorUpdate.getName());
        }

        if (!Objects.equals(connectorGroup.getDescription(), connectorUpdate.getDescription())) {
            log.debug("Updating description from '{}' to '{}'", connectorGroup.getDescription(), connectorUpdate.getDescription());
            connectorGroup.setDescription(connectorUpdate.getDescription());
        }

        // When no settings row exists, both settings-driven behaviours are skipped: discovery on
        // enable and rediscovery of affected devices. Discovery for newly added ports does not
        // depend on settings.
        SystemSettings systemSettings = repoProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

        // A LinkedHashSet keeps first-added order and drops devices added twice, as judged by
        // DeviceEntity equality. The same device can be added both by the enable step and by the
        // added-ports step, or by several connectors.
        Collection<DeviceEntity> deviceDiscoveryCandidateList = Sets.newLinkedHashSet();

        for (ConnectorUpdateDto connectorDto : connectorUpdate.getConnectorUpdateDtoCollection()) {
            // HTTP and HTTPS configs are never matched, so an update entry of either type, or of
            // any type the group lacks, fails the whole update and rolls back.
            ConnectorConfigEntity connectorConfig = connectorGroup.getConnectorConfigs().stream()
                    .filter(c -> c.getType() != ConnectorType.HTTP)
                    .filter(c -> c.getType() != ConnectorType.HTTPS)
                    .filter(c -> c.getType() == connectorDto.getType())
                    .findAny().orElseThrow(() -> {
                        log.warn("Failed to find '{}' connector type for connector group '{}'", connectorDto.getType(), connectorGroup);
                        return ConnectorGroupUpdateException.builder().message(String.format("Failed to update connector group, connector with '%s' type not found", connectorDto.getType())).build();
                    });
            log.debug("Updating {} connector type", connectorConfig.getType());

            // Objects.equals also handles null Boolean values on either side.
            if (!Objects.equals(connectorConfig.getEnabled(), connectorDto.getEnabled())) {
                log.debug("Updating enabled from '{}' to '{}'", connectorConfig.getEnabled(), connectorDto.getEnabled());

                connectorConfig.setEnabled(connectorDto.getEnabled());

                // Discovery runs only on a change to true: an unchanged or disabled connector adds
                // nothing here.
                if (Boolean.TRUE.equals(connectorConfig.getEnabled()) && systemSettings != null && systemSettings.isDiscoverUnDiscoveredWhenConnectorChange()) {

                    // The group named "dravevan" is the default group, which
                    // getDefaultConnectorConfigGroup also looks up. Every other group is tied to a
                    // tag, and its devices are looked up through that tag's id.
                    if ("dravevan".equals(connectorGroup.getName())) {
                        deviceDiscoveryCandidateList.addAll(
                                deviceDatabaseService.findAllUndiscoveredDevicesUsingDefaultConnectorGroup().getData()
                                        .stream()
                                        .map(deviceMapper::toEntity)
                                        .collect(Collectors.toList())
                        );
                    } else {
                        deviceDiscoveryCandidateList.addAll(
                                deviceDatabaseService.findAllUndiscoveredDevicesUsingPerTagConnectorGroup(Identity.of(connectorGroup.getTag().getId())).getData()
                                        .stream()
                                        .map(deviceMapper::toEntity)
                                        .collect(Collectors.toList())
                        );
                    }
                }
            }

            // Both port lists are sorted so that order is ignored. Stored [22, 2222] and submitted
            // [2222, 22] compare equal, and no port handling runs.
            List<Integer> currentConfigPortNumbers = (List) connectorConfig.getPorts().stream().map(PortEntity::getPort).sorted().collect(Collectors.toList());
            // Copying into a new list lets it be sorted without touching the collection held by
            // the update DTO.
            List<Integer> newConfigPortNumbers = Lists.newArrayList(connectorDto.getPortCollection());
            Collections.sort(newConfigPortNumbers);

            if (!Objects.equals(currentConfigPortNumbers, newConfigPortNumbers)) {
                log.debug("Updating connector ports from '{}' to '{}'", currentConfigPortNumbers, newConfigPortNumbers);

                // With current [22, 23] and new [23, 2222], the added ports are [2222] and the
                // removed ports are [22].
                List<Integer> addedPortNumbers = Lists.newArrayList(newConfigPortNumbers);
                addedPortNumbers.removeAll(currentConfigPortNumbers);

                // Added ports trigger discovery of undiscovered devices only when the connector is
                // enabled after this update, using the same default-group or per-tag choice as the
                // enable step.
                if (!addedPortNumbers.isEmpty() && Boolean.TRUE.equals(connectorConfig.getEnabled())) {

                    if ("dravevan".equals(connectorGroup.getName())) {
                        deviceDiscoveryCandidateList.addAll(
                                deviceDatabaseService.findAllUndiscoveredDevicesUsingDefaultConnectorGroup().getData()
                                        .stream()
                                        .map(deviceMapper::toEntity)
                                        .collect(Collectors.toList())
                        );
                    } else {
                        deviceDiscoveryCandidateList.addAll(
                                deviceDatabaseService.findAllUndiscoveredDevicesUsingPerTagConnectorGroup(Identity.of(connectorGroup.getTag().getId())).getData()
                                        .stream()
                                        .map(deviceMapper::toEntity)
                                        .collect(Collectors.toList())
                        );
                    }
                }

                List<Integer> removedPortNumbers = Lists.newArrayList(currentConfigPortNumbers);
                removedPortNumbers.removeAll(newConfigPortNumbers);

                if (!removedPortNumbers.isEmpty()) {
                    // Finds devices tied to this connector config through the removed port
                    // numbers. Their connections must be dropped, because those ports will no
                    // longer be attached.
                    Collection<DeviceEntity> affectedDevices = deviceDatabaseService.findAllByConnectorConfigAndPortNumbers(
                            Identity.of(connectorConfig.getId()),
                            removedPortNumbers).getData()
                            .stream()
                            .map(deviceMapper::toEntity)
                            .collect(Collectors.toList());

                    if (!affectedDevices.isEmpty()) {

                        // Connection ids are fetched and deleted only when affected devices were
                        // found. Null ids are filtered out before they are wrapped in Identity.
                        Collection<Long> deviceConnectionIds = deviceConnectionDatabaseService.getDeviceConnectionIds(connectorConfig, removedPortNumbers).getData();

                        if (!deviceConnectionIds.isEmpty()) {
                            deviceConnectionDatabaseService.deleteAllByIdentityIn(
                                    deviceConnectionIds.stream()
                                            .filter(Objects::nonNull)
                                            .map(Identity::of)
                                            .collect(Collectors.toList())
                            );
                        }

                        // Affected devices are queued for rediscovery only when the settings ask
                        // for it and the connector is still enabled. Otherwise their connections
                        // are just removed.
                        if (systemSettings != null && systemSettings.isReDiscoverAffectedWhenConnectorChange() && Boolean.TRUE.equals(connectorConfig.getEnabled())) {
                            deviceDiscoveryCandidateList.addAll(affectedDevices);
                        }
                    }
                }
            }

            // The port set is rebuilt from the new list even when the ports did not change.
            // Existing port rows are reused by number, and a row is created only for a number with
            // no PortEntity yet.
            connectorConfig.getPorts().clear();

            newConfigPortNumbers
                    .forEach(portNumber
                            -> connectorConfig.getPorts()
                            .add(repoProvider.lookup(PortRepository.class)
                                    .findByPort(portNumber)
                                    .orElseGet(() -> {
                                                PortEntity newPort = repoProvider.lookup(PortRepository.class).save(new PortEntity(portNumber));
                                                log.info("New port created '{}'", newPort);
                                                return newPort;
                                            }
                                    )
                            )
                    );

            // Each connector config is saved in turn within the same transaction, so a later
            // failure rolls back earlier saves.
            repoProvider.lookup(ConnectorConfigRepository.class).save(connectorConfig);
        }

        AbstractBaseEvent<DravevanUser> event = ConnectorGroupUpdatedEvent.builder().ccg(connectorGroup).build().withUserInfo(dravevanUser);
        event.setIgnoreUserInfo(true);
        // The update event is published before discovery starts, so listeners see the new
        // configuration first.
        appContext.publishEvent(event);

        // The candidate collection may be empty.
        deviceConnectorChangeResolver.discoverIfRequired(deviceDiscoveryCandidateList);
    }

    @Transactional(readOnly = true)
    @Override
    public int getConnectorConfigGroupSize(String searchText, @NonNull SystemAccountEntity account) {
        // A null or empty search counts every group visible to the account. The long count is
        // narrowed to int.
        if (searchText == null || searchText.isEmpty()) {
            return (int) repoProvider.lookup(ConnectorConfigGroupRepository.class).count(account);
        } else {
            return (int) repoProvider.lookup(ConnectorConfigGroupRepository.class).count(searchText, account);
        }
    }

    @Transactional(readOnly = true)
    @Override
    public List<ConnectorGroupInfoDto> pageConnectorConfigGroup(String searchText, @NonNull Pageable pageable, @NonNull SystemAccountEntity account) {

        // The UI sorts by "tagName", which is mapped onto the entity path "tag.name". In that case
        // only this order is kept: a sort of tagName desc plus name asc becomes tag.name desc
        // alone.
        Sort.Order order = pageable.getSort().getOrderFor("tagName");
        if (order != null) {
            pageable = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), Sort.by(order.withProperty("tag.name")));
        }

        if (searchText == null || searchText.isEmpty()) {
            // Only the page content is returned. The total for paging comes from
            // getConnectorConfigGroupSize with the same search text and account.
            return repoProvider.lookup(ConnectorConfigGroupRepository.class).pageAll(pageable, account).map(this::convert).getContent();
        } else {
            return repoProvider.lookup(ConnectorConfigGroupRepository.class).pageAll(searchText, pageable, account).map(this::convert).getContent();
        }
    }

    @Transactional
    @Override
    public Long runHistoryJobRemoval() throws ServiceException {

        // Removal runs only while the stored retention is enabled. A disabled retention raises
        // ServiceException instead of returning zero.
        HistoryJobsRetention retention = repoProvider.lookup(HistoryJobsRetentionRepository.class).getRetention();

        if (retention.isEnabled()) {
            // A fresh cleaner is built on each call from the four history-job repositories. The
            // method returns whatever cleanUpData returns.
            DataCleaner<HistoryJobsRetention> dataCleaner = HistoryJobDataCleaner.builder().deviceHistoryJobRepo(repoProvider.lookup(DeviceHistoryJobRepository.class)).importHistoryJobRepo(repoProvider.lookup(ImportHistoryJobRepository.class)).scanHistoryRepo(repoProvider.lookup(ScanHistoryJobRepository.class)).pushHistoryRepo(repoProvider.lookup(PushHistoryJobRepository.class)).build();
            return dataCleaner.cleanUpData(retention);
        } else {
            throw new ServiceException("History jobs removal is not allowed !");
        }
    }

    @Transactional
    @Override
    public Long runBackupRemoval() throws ServiceException {

        BackupsRetention retention = repoProvider.lookup(BackupsRetentionRepository.class).getRetention();

        if (retention.isEnabled()) {
            // Mirrors runHistoryJobRemoval for backups. The cleaner is given the device and backup
            // repositories plus the database.
            DataCleaner<BackupsRetention> dataCleaner = BackupDataCleaner.builder().deviceRepo(repoProvider.lookup(DeviceRepository.class)).backupRepo(repoProvider.lookup(BackupRepository.class)).database(database).build();
            return dataCleaner.cleanUpData(retention);
        } else {
            throw new ServiceException("Backups removal is not allowed !");
        }
    }

    @Override
    public BackupsRetention updateBackupsRetention(@NonNull BackupsRetention retention, @NonNull DravevanUser dravevanUser) {
        // The service is always stopped before the new retention is set, so saving a disabled
        // retention leaves deletion stopped. The enabled check reads the stored copy, while the
        // event and the service receive the argument.
        BackupsRetention storedRetention = repoProvider.lookup(BackupsRetentionRepository.class).save(retention);
        appContext.publishEvent(new BackupRetentionChangeEvent(retention).withUserInfo(dravevanUser));

        deleteBackupService.stop();
        deleteBackupService.setRetention(retention);

        if (storedRetention.isEnabled()) {
            deleteBackupService.start();
        }

        return storedRetention;
    }

    @Override
    public HistoryJobsRetention updateHistoryJobsRetention(@NonNull HistoryJobsRetention retention, @NonNull DravevanUser dravevanUser) {
        // Same stop, reconfigure and conditional start sequence as for backups, applied to the
        // history-job deletion service.
        HistoryJobsRetention storedRetention = repoProvider.lookup(HistoryJobsRetentionRepository.class).save(retention);
        appContext.publishEvent(new HistoryJobRetentionChangedEvent(retention).withUserInfo(dravevanUser));

        deleteHistoryJobService.stop();
        deleteHistoryJobService.setRetention(retention);

        if (storedRetention.isEnabled()) {
            deleteHistoryJobService.start();
        }

        return storedRetention;
    }

    @Override
    public HistoryJobsRetention getHistoryJobsRetention() {
        // Returns the repository's current retention as stored. Both getters read it fresh on each
        // call.
        return repoProvider.lookup(HistoryJobsRetentionRepository.class).getRetention();
    }

    @Override
    public BackupsRetention getBackupsRetention() {
        return repoProvider.lookup(BackupsRetentionRepository.class).getRetention();
    }

    @Override
    public void updateLoggingLevel(String loggerName, LogLevel logLevel) {
        // Changes a named local logger only. Zones and core are not affected.
        Level level = convert(logLevel);
        loggingSystem.setLoggerLevel(loggerName, level);
    }

    /**
     * Only TRACE maps to Level.TRACE. Any other LogLevel value becomes Level.INFO.
     */
    private Level convert(LogLevel logLevel) {
        if (logLevel == LogLevel.TRACE) {
            return Level.TRACE;
        } else {
            return Level.INFO;
        }
    }

    /**
     * Builds the list-view DTO for a group. The group must have a tag, since the tag name is read
     * directly. Only SSH and TELNET ports are copied, and other connector types are left out of
     * the DTO.
     */
    private ConnectorGroupInfoDto convert(ConnectorConfigGroupEntity ccg) {
        ConnectorGroupInfoDto.ConnectorGroupInfoDtoBuilder connectorGroupInfoDtoBuilder = ConnectorGroupInfoDto.builder().connectorconfigGroup(ccg).name(ccg.getName()).description(ccg.getDescription()).tagName(ccg.getTag().getName());

        for (ConnectorConfigEntity connector : ccg.getConnectorConfigs()) {
            if (ConnectorType.SSH == connector.getType()) {
                connectorGroupInfoDtoBuilder.sshPorts((List) connector.getPorts().stream().map(PortEntity::getPort).collect(Collectors.toList()));
            } else if (ConnectorType.TELNET == connector.getType()) {
                connectorGroupInfoDtoBuilder.telnetPorts((List) connector.getPorts().stream().map(PortEntity::getPort).collect(Collectors.toList()));
            }
        }

        return connectorGroupInfoDtoBuilder.build();
    }

    /**
     * Replaces the zone's proxy state with a fresh one built from the core-reported state. The
     * state is cast to the class matching the zone's proxy type, so a mismatched state raises
     * ClassCastException. EMBEDDED zones ignore the state and are always marked connected. Any
     * other type raises IllegalStateException.
     */
    private void updateZoneProxyState(@NonNull ZoneEntity zone, ZoneProxyState state) {
        ZoneEntity.ProxyState zoneProxyState = new ZoneEntity.ProxyState();

        switch (zone.getProxyType()) {
            case REMOTE_CORE: {
                RemoteCoreProxyState remoteZoneProxyState = (RemoteCoreProxyState) state;

                zoneProxyState.setProxyAddress(remoteZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(remoteZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(remoteZoneProxyState.isConnected());
                // Only remote-core states carry version information. The NetXMS branch supplies an
                // invalid-state reason instead.
                zoneProxyState.setRemoteCoreVersion(remoteZoneProxyState.getRemoteCoreVersion());
                zoneProxyState.setRemoteCoreVersionDifferent(remoteZoneProxyState.isRemoteCoreVersionDifferent());

                break;
            }
            case NETXMS_AGENT:
                NetxmsProxyState netxmsZoneProxyState = (NetxmsProxyState) state;

                zoneProxyState.setProxyAddress(netxmsZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(netxmsZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(netxmsZoneProxyState.isConnected());
                zoneProxyState.setInvalidStateReason(netxmsZoneProxyState.getInvalidStateReason());

                break;
            case EMBEDDED:
                zoneProxyState.setProxyConnected(true);
                break;
            default:
                throw new IllegalStateException("proxy type do not exists {}" + zone.getProxyType());
        }

        // The new state is always assigned, so fields not set by the matching branch are left at
        // their defaults rather than kept from the old state.
        zone.setProxyState(zoneProxyState);
    }
}
