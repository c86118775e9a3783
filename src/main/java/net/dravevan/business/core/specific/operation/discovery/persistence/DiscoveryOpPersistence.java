package net.dravevan.business.core.specific.operation.discovery.persistence;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

/**
 * This class is the main entry point to all database persistence operations related to discovery. The data is fetched in a single call to
 * {@link #fetchDiscoveryData(Set)}. Persisting data is done in a single call to {@link #save(Set, Set)}.
 */
@RequiredArgsConstructor
public class DiscoveryOpPersistence {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryOpPersistence.class);

    @NonNull
    private final RepositoryProvider repoProvider;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * This method will fetch all data necessary to discovery. It will fetch entities related to credentials, connector config groups and the
     * devices itself with all necessary data. The whole operation is wrapped in a read-only transaction.
     *
     * @param devices the devices that will be discovered in this operation
     * @return all necessary data for the device discovery operation
     */
    @Transactional(readOnly = true)
    public DiscoveryData fetchDiscoveryData(Set<DeviceEntity> devices) {
        // devices must not be null, because it is dereferenced before any check.
        log.debug("Fetching '{}' device(s)", devices.size());
        final Set<DeviceEntity> fetchedDevices = Sets.newHashSetWithExpectedSize(devices.size());
        // With empty input the query is skipped, so the database is never asked for an empty id
        // list and the result stays empty.
        if (!devices.isEmpty()) {
            // Only the ids of the input devices are used. The result holds entities mapped from
            // the query, not the instances passed in.
            fetchedDevices.addAll(deviceDatabaseService
                    .findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(devices.stream()
                            .map(device -> Identity.of(device.getId()))
                            .collect(Collectors.toList())).getData()
                    .map(deviceMapper::toEntity)
                    .toSet());
        }
        log.debug("Fetched '{}' device(s)", fetchedDevices.size());

        log.debug("Fetching default connector group");
        // DiscoveryData requires this group to be non-null, so a null result here makes build()
        // throw.
        final var defaultConnectorGroup = repoProvider.lookup(ConnectorConfigGroupRepository.class).findDefaultConnectorGroup();
        log.debug("Fetching device credentials");
        // All credentials and passwords are loaded regardless of how many devices are requested,
        // even when the device set is empty.
        final var deviceCredentials = repoProvider.lookup(DeviceCredentialRepository.class).findAll();
        log.debug("Fetched '{}' device credentials", deviceCredentials.size());
        log.debug("Fetching cli mode change passwords");
        final var cliModeChangePasswords = repoProvider.lookup(CliModeChangePasswordRepository.class).findAll();
        log.debug("Fetched '{}' cli mode change passwords", cliModeChangePasswords.size());

        // Every value passed here must be non-null, or the builder throws.
        return DiscoveryData.builder()
                .devices(fetchedDevices)
                .defaultConnectorGroup(defaultConnectorGroup)
                .deviceCredentials(deviceCredentials)
                .cliModeChangePasswords(cliModeChangePasswords)
                .build();
    }

    /**
     * Save all changes at once: the updated devices and the new history jobs. All saving is performed in a single transaction.
     *
     * @param devices     updated devices
     * @param historyJobs new history jobs for device operations
     */
    @Transactional
    public void save(Set<DeviceEntity> devices, Set<DeviceHistoryJobEntity> historyJobs) {
        // Empty sets skip the repository call. Both saves share one transaction, so a runtime
        // failure while saving history jobs also rolls back the device updates.
        if (!devices.isEmpty()) {
            log.debug("Saving '{}' updated device(s) for which a discovery is running", devices.size());
            repoProvider.lookup(DeviceRepository.class).saveAll(devices);
        }

        // historyJobs must not be null, just like devices, because isEmpty() is called without a
        // check.
        if (!historyJobs.isEmpty()) {
            log.debug("Saving '{}' history job(s) for device(s) that has been filtered", historyJobs.size());
            repoProvider.lookup(DeviceHistoryJobRepository.class).saveAll(historyJobs);
        }
    }
}
