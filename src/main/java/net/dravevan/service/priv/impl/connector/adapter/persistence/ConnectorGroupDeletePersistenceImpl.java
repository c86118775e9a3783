/*
 * Deletes connector config groups by id inside one transaction, together with the credential
 * usages, device connections and connector configs tied to them, and returns the devices to
 * re-discover. The system settings row with the earliest create time decides whether devices are
 * collected. When collection is on, each found group's tag is resolved to its devices before
 * anything is removed.
 */
package net.dravevan.service.priv.impl.connector.adapter.persistence;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfigDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Builder
public class ConnectorGroupDeletePersistenceImpl implements ConnectorGroupDeletePersistence {

    private static final Logger log = LoggerFactory.getLogger(ConnectorGroupDeletePersistenceImpl.class);

    @NonNull
    private final RepositoryProvider repoProvider;
    @NonNull
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;
    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;
    @NonNull
    private final ConnectorConfigDatabaseService connectorConfigDatabaseService;
    @NonNull
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;

    /**
     * Ids with no matching group are skipped without error, and an empty id set deletes nothing.
     * The result stays empty whenever re-discovery is off.
     */
    @Override
    @Transactional
    public Set<DeviceEntity> delete(@NonNull Set<Long> ids) {
        // Linked hash sets keep first-seen order and drop entries equal to ones already present,
        // so a device reached through several groups is returned once.
        Set<DeviceEntity> discoveryCandidates = Sets.newLinkedHashSet();
        Collection<ConnectorConfigGroupEntity> connectorConfigGroupsToDelete = Sets.newLinkedHashSet();
        Collection<ConnectorConfigEntity> connectorConfigs = Sets.newLinkedHashSet();

        final SystemSettings systemSettings = repoProvider.lookup(SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);
        // If no settings row exists, the flag is false and no devices are resolved.
        final boolean isDiscoverWhenChangeConnector = systemSettings != null && systemSettings.isReDiscoverAffectedWhenConnectorChange();

        for (Long id : ids) {
            Optional<ConnectorConfigGroupEntity> connectorConfigGroupOpt = repoProvider.lookup(ConnectorConfigGroupRepository.class).findById(id);

            if (connectorConfigGroupOpt.isPresent()) {
                final ConnectorConfigGroupEntity connectorConfigGroup = connectorConfigGroupOpt.get();
                connectorConfigGroupsToDelete.add(connectorConfigGroup);
                // These configs come from the group entity itself rather than a fresh query, and
                // later select which device connections are deleted.
                connectorConfigs.addAll(connectorConfigGroup.getConnectorConfigs());

                // add devices previously associated with the deleted per-tag connector group for discovery
                if (isDiscoverWhenChangeConnector) {
                    // This call comes before any delete in the same pass, so the group and its
                    // configs still exist when its tag is resolved.
                    List<DeviceEntity> devices =
                            deviceConnectorChangeResolver.resolveDevicesBeforePerTagConnectorGroupDeletion(connectorConfigGroup.getTag());
                    discoveryCandidates.addAll(devices);
                }
            }

            if (!connectorConfigGroupsToDelete.isEmpty()) {
                log.debug("Deleting '{}'", connectorConfigGroupsToDelete);

                // Deletes run in this order: credential usages by group identity, then device
                // connections by config identity, then configs by group id, and the group entities
                // last.
                deviceCredentialUsageDatabaseService.deleteAllByConnectorConfigGroupIdentityIn(connectorConfigGroupsToDelete.stream()
                        .map(connectorConfigGroup -> Identity.of(connectorConfigGroup.getId()))
                        .collect(Collectors.toList()));

                deviceConnectionDatabaseService.deleteAllByConnectorConfigIdentityIn(connectorConfigs.stream()
                        .map(connectorConfig -> Identity.of(connectorConfig.getId()))
                        .collect(Collectors.toList()));

                connectorConfigDatabaseService.deleteAllByConnectorConfigGroupIdIn(connectorConfigGroupsToDelete.stream()
                        .map(group -> Identity.of(group.getId()))
                        .collect(Collectors.toList()));

                repoProvider.lookup(ConnectorConfigGroupRepository.class).deleteAll(connectorConfigGroupsToDelete);
            }
        }

        // Callers receive the devices that were tied to the deleted groups, for re-discovery.
        return discoveryCandidates;
    }
}
