/*
 * Answers device queries by combining repository lookups from the provider with live state from
 * the core API and with a separate database service. For paged lookups, each device's current
 * state is written onto its entity before the page is rebuilt. The detail view turns the stored
 * device into a DeviceInfo from its bound credentials and passwords, its newest backup, and one
 * connection entry each for the SSH and Telnet connectors. The multi-edit analysis reloads the
 * given devices by identity. For each setting it reports how many distinct values the devices
 * hold, and the shared value when there is exactly one.
 */
package net.dravevan.service.device;

import com.google.common.collect.Sets;
import com.google.common.collect.Streams;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.device.dto.MultiDeviceEditAnalyse;
import net.dravevan.service.device.dto.info.CliModeChangePassword;
import net.dravevan.service.device.dto.info.Credential;
import net.dravevan.service.device.dto.info.DeviceConnection;
import net.dravevan.service.device.dto.info.DeviceInfo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

/**
 * Built through the Lombok builder or the package-private all-args constructor; each of the four
 * collaborators is checked for null at construction.
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "PrivateDeviceServiceV2ImplBuilder")
public class PrivateDeviceServiceV2Impl implements PrivateDeviceServiceV2 {

    /**
     * Resolves repositories by class on each call; every repository query here goes through it
     * instead of a held repository field.
     */
    @NonNull
    private final RepositoryProvider repoProvider;
    /**
     * Supplies the live operational state that is set on each device of a returned page.
     */
    @NonNull
    private final CoreApi coreApi;
    /**
     * Loads devices for the multi-edit analysis only; its records are turned into entities by the
     * mapper below.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    /**
     * Converts the database service's records into DeviceEntity objects so the analysis can read
     * them like repository results.
     */
    @NonNull
    private final DeviceMapper deviceMapper;


    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> getDevices(@NonNull DeviceFilter filter) {
        // The repository runs the filtered query; the page it returns is then decorated with live
        // device states.
        Page<DeviceEntity> projection = repoProvider.lookup(DeviceRepository.class).getDevicesByDeviceFilter(filter);
        // A filter without a Pageable passes null, which makes decoratePagedDevices build an
        // unpaged result.
        return decoratePagedDevices(projection, filter.getPageable().orElse(null));
    }

    @Override
    @Transactional(readOnly = true)
    public int countDevices(@NonNull DeviceFilter filter) {
        // Uses the same filter as getDevices but fetches no rows and asks the core API for
        // nothing.
        return repoProvider.lookup(DeviceRepository.class).countDevicesByDeviceFilter(filter);
    }

    @Override
    @Transactional(readOnly = true)
    public DeviceInfo getDeviceInfo(String uuid) {

        // Returns null rather than throwing when no device has this UUID, so callers must check
        // the result.
        DeviceEntity device = repoProvider.lookup(DeviceRepository.class).findByUuidForDeviceInfo(uuid).orElse(null);
        if (device == null) {
            return null;
        }

        // A device without an owner is shown with the literal owner name None.
        String owner = device.getOwner() == null ? "None" : device.getOwner().getUsername();

        // Each bound value stays null when the device has none bound, and DeviceInfo receives that
        // null.
        Credential boundCredentials = null;
        if (device.getBoundDeviceCredential() != null) {
            boundCredentials = convertCredentials(device.getBoundDeviceCredential());
        }

        CliModeChangePassword boundEnPassword = null;
        if (device.getBoundEnablePassword() != null) {
            boundEnPassword = convertCliModeChangePassword(device.getBoundEnablePassword());
        }

        CliModeChangePassword boundConfPassword = null;
        if (device.getBoundConfigurePassword() != null) {
            boundConfPassword = convertCliModeChangePassword(device.getBoundConfigurePassword());
        }

        // The result is -1 when the device has no backup at all.
        long lastSuccessfulBackup = getLastSuccessfulBackup(device);

        // One entry is built for SSH and one for Telnet, in that order.
        Set<DeviceConnection> connections = getConnections(device);


        // The schedule name is read without a null check, so the device is expected to have a
        // schedule.
        return DeviceInfo.builder()
                .deviceId(device.getId())
                .createTime(device.getCreateTime())
                .address(device.getAddress())
                .schedule(device.getSchedule().getName())
                .description(device.getDescription())
                .owner(owner)
                .boundCredentials(boundCredentials)
                .boundEnablePassword(boundEnPassword)
                .boundConfigurePassword(boundConfPassword)
                .lastSuccessfulBackup(lastSuccessfulBackup)
                .connections(connections)
                .build();
    }

    /**
     * Converts the credentials that the repository reports as used for this device with this
     * connector config, keeping the repository's order and dropping entries that compare equal as
     * Credential.
     */
    private Set<Credential> getUsedCredentials(DeviceEntity device,
                                               ConnectorConfigEntity connectorConfig) {

        return Streams.stream(repoProvider.lookup(DeviceCredentialRepository.class)
                .getUsedCredentialsForDevice(device.getId(), connectorConfig.getId()))
                .map(this::convertCredentials)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    @Transactional(readOnly = true)
    public MultiDeviceEditAnalyse getMultiDeviceEditAnalyse(@NonNull Collection<DeviceEntity> devices) {

        // Only the IDs of the passed devices are used; their other fields are ignored, and fresh
        // copies are loaded from the database service.
        List<Identity> deviceIdentities = devices.stream()
                .map(device -> Identity.of(device.getId()))
                .collect(Collectors.toList());

        List<DeviceEntity> dbDevices =
                deviceDatabaseService.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(deviceIdentities)
                        .getData().stream()
                        .map(deviceMapper::toEntity)
                        .collect(Collectors.toList());

        if (devices.size() != dbDevices.size()) {
        }

        // Each set collects the distinct values across the reloaded devices; a device with no
        // owner, credential or password adds null, which counts as one distinct value.
        Set<SystemAccountEntity> systemAccounts = dbDevices.stream().map(DeviceEntity::getOwner).collect(Collectors.toSet());
        Set<ScheduleEntity> schedules = dbDevices.stream().map(DeviceEntity::getSchedule).collect(Collectors.toSet());
        // True when no devices were loaded, since allMatch holds on an empty stream.
        boolean allDevicesTrackDefaultSchedule = dbDevices.stream().allMatch(DeviceEntity::getTrackDefaultSchedule);
        Set<DeviceCredentialEntity> deviceCredentials = dbDevices.stream().map(DeviceEntity::getBoundDeviceCredential).collect(Collectors.toSet());
        Set<CliModeChangePasswordEntity> enablePasswords = dbDevices.stream().map(DeviceEntity::getBoundEnablePassword).collect(Collectors.toSet());
        Set<CliModeChangePasswordEntity> configurePasswords = dbDevices.stream().map(DeviceEntity::getBoundConfigurePassword).collect(Collectors.toSet());
        // Null zones are dropped first, so devices without a zone are not counted: with some
        // devices in zone A and the rest without a zone, zonesCount is 1 and commonZone is A.
        Set<ZoneEntity> zones = dbDevices.stream().map(DeviceEntity::getZone).filter(Objects::nonNull).collect(Collectors.toSet());

        // managed plus unmanaged always equals the number of reloaded devices.
        long managed = dbDevices.stream().filter(DeviceEntity::isManaged).count();
        long unmanaged = dbDevices.stream().filter(device -> !device.isManaged()).count();

        // A common value is set only when exactly one distinct value exists: three devices owned
        // by two accounts give ownersCount 2 and commonOwner null, while a single null value gives
        // count 1 and a null common value. The devices field carries the caller's collection, not
        // the reloaded copies.
        return MultiDeviceEditAnalyse.builder()
                .devices(devices)
                .commonOwner(systemAccounts.size() == 1 ? systemAccounts.iterator().next() : null)
                .ownersCount(systemAccounts.size())
                .commonSchedule(schedules.size() == 1 ? schedules.iterator().next() : null)
                .schedulesCount(schedules.size())
                .allTrackDefault(allDevicesTrackDefaultSchedule)
                .commonCredentials(deviceCredentials.size() == 1 ? deviceCredentials.iterator().next() : null)
                .credentialsCount(deviceCredentials.size())
                .commonEnablePassword(enablePasswords.size() == 1 ? enablePasswords.iterator().next() : null)
                .enablePasswordsCount(enablePasswords.size())
                .commonConfigurePassword(configurePasswords.size() == 1 ? configurePasswords.iterator().next() : null)
                .configurePasswordsCount(configurePasswords.size())
                .commonZone(zones.size() == 1 ? zones.iterator().next() : null)
                .zonesCount(zones.size())
                .managed(managed)
                .unmanaged(unmanaged)
                .build();
    }

    /**
     * Mutates each entity on the page by setting its current state from the core API, with one
     * call per device, then wraps the same content in a new page.
     */
    private Page<DeviceEntity> decoratePagedDevices(final Page<DeviceEntity> devices, final Pageable pageable) {
        for (DeviceEntity deviceEntity : devices) {
            deviceEntity.setDeviceState(coreApi.getOpManagement().getDeviceState(deviceEntity.getUuid()));
        }

        // Without a Pageable, the new page holds only the content, so its total equals the content
        // size; otherwise the Pageable and the repository's total count are kept so page
        // navigation still works.
        if (Objects.isNull(pageable)) {
            return new PageImpl<>(devices.getContent());
        } else {
            return new PageImpl<>(devices.getContent(), pageable, devices.getTotalElements());
        }
    }

    /**
     * Looks only at the newest backup by create time and returns its last valid time if set, else
     * its create time. Older backups are never consulted, even when the newest one lacks a valid
     * time.
     */
    private long getLastSuccessfulBackup(DeviceEntity device) {
        BackupEntity lastBackup = repoProvider.lookup(BackupRepository.class).findFirstByDevice_IdOrderByCreateTimeDesc(device.getId());
        long lastSuccessfulBackup = -1;
        if (lastBackup != null) {
            if (lastBackup.getLastValidTime() != null) {
                lastSuccessfulBackup = lastBackup.getLastValidTime();
            } else {
                lastSuccessfulBackup = lastBackup.getCreateTime();
            }
        }
        return lastSuccessfulBackup;
    }

    private Set<DeviceConnection> getConnections(DeviceEntity device) {
        // A device without its own connector group falls back to the default group. The SSH and
        // Telnet configs are both read from that group, and getConnection expects each to be
        // present.
        ConnectorConfigGroupEntity configGroup = device.getTaggedConnectorConfigGroup();
        if (configGroup == null) {
            configGroup = repoProvider.lookup(ConnectorConfigGroupRepository.class).findDefaultConnectorGroup();
        }
        ConnectorConfigEntity sshConnectorConfig = configGroup.getConnectorConfig(ConnectorType.SSH);
        DeviceConnection sshConnection = getConnection(device, sshConnectorConfig);

        ConnectorConfigEntity telnetConnectorConfig = configGroup.getConnectorConfig(ConnectorType.TELNET);
        DeviceConnection telnetConnection = getConnection(device, telnetConnectorConfig);

        // Insertion order keeps SSH before Telnet in the returned set.
        Set<DeviceConnection> connections = Sets.newLinkedHashSetWithExpectedSize(2);
        connections.add(sshConnection);
        connections.add(telnetConnection);

        return connections;
    }

    /**
     * Checks run in a fixed order and the first match wins. A config explicitly disabled gives
     * disabled, a device with no history jobs gives notDiscovered, and no stored connection of
     * this type gives notAvailable. Only after all three is the full connection built with port,
     * credentials and passwords.
     */
    private DeviceConnection getConnection(DeviceEntity device,
                                           ConnectorConfigEntity connectorConfig) {

        // Boolean.FALSE.equals treats a null enabled flag as enabled.
        if (Boolean.FALSE.equals(connectorConfig.getEnabled())) {
            return DeviceConnection.disabled(connectorConfig.getType());
        }

        // Counts all history jobs of the device regardless of connector type, so this check gives
        // the same answer for SSH and Telnet.
        if (repoProvider.lookup(DeviceHistoryJobRepository.class).countAllByDevice(device) == 0) {
            return DeviceConnection.notDiscovered(connectorConfig.getType());
        }

        if (!isConnectionAvailable(device, connectorConfig.getType())) {
            return DeviceConnection.notAvailable(connectorConfig.getType());
        }

        return createAvailableConnection(device, connectorConfig);
    }

    /**
     * True when any stored connection of the device uses a connector config of this type.
     */
    private boolean isConnectionAvailable(DeviceEntity device,
                                          ConnectorType type) {
        return device.getDeviceConnections().stream()
                .anyMatch(c -> c.getConnectorConfig().getType() == type);
    }

    private DeviceConnection createAvailableConnection(DeviceEntity device,
                                                       ConnectorConfigEntity connectorConfig) {
        ConnectorType type = connectorConfig.getType();

        // The port and the enable and configure passwords come from the device's stored connection
        // of this type; the credentials come from a separate repository query.
        int port = getPort(device.getDeviceConnections(), type);

        Set<Credential> usedCredentials = getUsedCredentials(device, connectorConfig);

        CliModeChangePassword enPassword = getEnablePassword(device.getDeviceConnections(), type);

        CliModeChangePassword confPassword = getConfigurePassword(device.getDeviceConnections(), type);

        return DeviceConnection.available(type, port, usedCredentials, enPassword, confPassword);
    }

    /**
     * Considers only connections of this type that have a configure-mode auth method; findAny
     * picks one of them if several match, and null is returned when none does.
     */
    private CliModeChangePassword getConfigurePassword(List<DeviceConnectionEntity> deviceConnections,
                                                       ConnectorType type) {
        return deviceConnections.stream()
                .filter(c -> c.getConnectorConfig().getType() == type)
                .filter(c -> c.getConfigureModeChangeAuthMethod() != null)
                .map(this::convertConfigurePassword)
                .findAny()
                .orElse(null);
    }

    /**
     * Same selection as getConfigurePassword, but keyed on the enable-mode auth method and
     * converted with the enable password.
     */
    private CliModeChangePassword getEnablePassword(List<DeviceConnectionEntity> deviceConnections,
                                                    ConnectorType type) {
        return deviceConnections.stream()
                .filter(c -> c.getConnectorConfig().getType() == type)
                .filter(c -> c.getEnableModeChangeAuthMethod() != null)
                .map(this::convertEnablePassword)
                .findAny()
                .orElse(null);
    }

    /**
     * Returns -1 when the device has no stored connection of this type; createAvailableConnection
     * is reached only after isConnectionAvailable has found one.
     */
    private int getPort(List<DeviceConnectionEntity> deviceConnections, ConnectorType type) {
        return deviceConnections.stream()
                .filter(c -> c.getConnectorConfig().getType() == type)
                .map(c -> c.getPort().getPort())
                .findAny()
                .orElse(-1);
    }

    /**
     * Copies the credential fields into the DTO, including the password and SSH key as stored.
     */
    private Credential convertCredentials(DeviceCredentialEntity deviceCredentials) {

        return Credential.builder()
                .id(deviceCredentials.getId())
                .username(deviceCredentials.getUsername())
                .password(deviceCredentials.getPassword())
                .credentialsType(deviceCredentials.getType())
                .sshKey(deviceCredentials.getSshKey())
                .secured(deviceCredentials.isHighSecurityMode())
                .build();
    }

    /**
     * The auth method is always copied, while id and password stay null and highSecurityMode stays
     * false when no configure password entity is linked.
     */
    private CliModeChangePassword convertConfigurePassword(DeviceConnectionEntity deviceConnection) {
        String enPassword = deviceConnection.getConfigurePassword() != null ? deviceConnection.getConfigurePassword().getPassword() : null;
        boolean highSecurityMode = deviceConnection.getConfigurePassword() != null && deviceConnection.getConfigurePassword().isHighSecurityMode();
        return CliModeChangePassword.builder()
                .id(deviceConnection.getConfigurePassword() == null ? null : deviceConnection.getConfigurePassword().getId())
                .authMethod(deviceConnection.getConfigureModeChangeAuthMethod())
                .password(enPassword)
                .highSecurityMode(highSecurityMode)
                .build();
    }

    /**
     * Mirrors convertConfigurePassword for the enable-mode auth method and enable password.
     */
    private CliModeChangePassword convertEnablePassword(DeviceConnectionEntity deviceConnection) {
        String enPassword = deviceConnection.getEnablePassword() != null ? deviceConnection.getEnablePassword().getPassword() : null;
        boolean highSecurityMode = deviceConnection.getEnablePassword() != null && deviceConnection.getEnablePassword().isHighSecurityMode();
        return CliModeChangePassword.builder()
                .id(deviceConnection.getEnablePassword() == null ? null : deviceConnection.getEnablePassword().getId())
                .authMethod(deviceConnection.getEnableModeChangeAuthMethod())
                .password(enPassword)
                .highSecurityMode(highSecurityMode)
                .build();
    }

    /**
     * Unlike the two connection-based converters, this one sets no auth method and copies only the
     * id, password and security flag.
     */
    private CliModeChangePassword convertCliModeChangePassword(CliModeChangePasswordEntity cliModeChangePassword) {
        return CliModeChangePassword.builder()
                .id(cliModeChangePassword.getId())
                .password(cliModeChangePassword.getPassword())
                .highSecurityMode(cliModeChangePassword.isHighSecurityMode())
                .build();
    }

}
