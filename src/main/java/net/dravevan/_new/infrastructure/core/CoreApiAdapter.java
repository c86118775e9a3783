/*
 * Re-runs core discovery on the devices whose zone connectors changed, but only when the
 * earliest-created system settings record enables one of two connector-change options. The device
 * ids from both connector groups are merged, loaded through the device database service, mapped to
 * entities and handed to the core API in one call. All four collaborators come from the builder
 * and must be set before the method runs.
 */
package net.dravevan._new.infrastructure.core;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

/**
 * [Adapter]
 * Adapts the core API calls.
 */
@Builder
public class CoreApiAdapter implements CoreAdapter {

    RepositoryProvider repositoryProvider;
    CoreApi coreApi;
    DeviceDatabaseService deviceDatabaseService;
    DeviceMapper deviceMapper;

    @Override
    public void zone_devices_connectors_changed(@NonNull DevicesWithAffectedConnector devicesWithAffectedConnector) {
        // The oldest settings row by creation time is the only one consulted; with no row the
        // value is null and discovery is skipped.
        SystemSettings systemSettings = repositoryProvider
                .lookup(SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);

        // Either flag is enough, and both lead to the same discovery over the whole merged set.
        boolean runDiscoveryIfConnectorChanged = systemSettings != null
                && (systemSettings.isDiscoverUnDiscoveredWhenConnectorChange() || systemSettings.isReDiscoverAffectedWhenConnectorChange());

        if (runDiscoveryIfConnectorChanged) {
            // A set merges the two groups, so an id listed in both, say 7, is looked up only once.
            Set<Long> devices = new HashSet<>();
            devices.addAll(devicesWithAffectedConnector.getDevicesUsingDefaultConnector());
            devices.addAll(devicesWithAffectedConnector.getDevicesUsingSinglePerTagConnector());

            Set<DeviceEntity> affectedDevices = deviceDatabaseService
                    .findAllByIdentityIn(devices.stream().map(Identity::of).collect(Collectors.toList()))
                    .getData()
                    .stream()
                    .map(deviceMapper::toEntity)
                    .collect(Collectors.toSet());

            if (!affectedDevices.isEmpty()) {
                coreApi.runDiscoveryOp(affectedDevices);
            }
        }
    }
}
