package net.dravevan.business.core.specific.operation.push.persistence;

import com.google.common.collect.Sets;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.job.push.settings.PushAdvancedSettingsRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDeviceDatabaseService;

/**
 * Operation persistence, used any time an operation needs to fetch some data.
 */
@Slf4j
@RequiredArgsConstructor
public class PushOpPersistence {

    /**
     * The generated constructor rejects null for every collaborator.
     */
    @NonNull
    private final RepositoryProvider repoProvider;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    @NonNull
    private final OutputGroupDeviceDatabaseService outputGroupDeviceDatabaseService;

    /**
     * Fetch all data required to execute an operation. Runs in a new read-only transaction.
     *
     * @param entityDevices {@link Set} of {@link DeviceEntity}s targeted by this operation. The devices are fetched again from the database.
     * @param pushPresetId  ID of the {@link PushPresetEntity} used to configure this operation.
     * @return A data wrapping class {@link PushData}
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
    public PushData fetchPushData(final Set<DeviceEntity> entityDevices, final Long pushPresetId) {
        // REQUIRES_NEW suspends any caller transaction, so devices and preset are read in a fresh
        // read-only transaction of their own.
        log.debug("Fetching '{}' device(s)", entityDevices.size());
        // Only devices returned by the lookup go into this set. The passed-in entities themselves
        // are never added.
        final Set<DeviceEntity> devices = Sets.newHashSetWithExpectedSize(entityDevices.size());

        // With empty input the lookup is skipped and the returned device set stays empty.
        if (!entityDevices.isEmpty()) {
            // database call needed to set dc, zone and proxy data on the device entity for job creation purposes
            devices.addAll(
                    deviceDatabaseService.findAllByIdentityInAndFetchDcAndZoneAndProxyData(
                                    entityDevices.stream()
                                            .map(d -> Identity.of(d.getId()))
                                            .collect(Collectors.toList())
                            ).getData()
                            .map(deviceMapper::toEntity)
                            .toSet()
            );
        }
        log.debug("Fetched '{}' device(s)", entityDevices.size());

        log.debug("Fetching push preset with id '{}'", pushPresetId);
        final Optional<PushPresetEntity> optionalPreset = repoProvider.lookup(PushPresetRepository.class).findById(pushPresetId);

        // A missing preset aborts with IllegalArgumentException before advanced settings are read
        // or any PushData is built.
        if (!optionalPreset.isPresent()) {
            log.warn("Push preset not found in database");
            throw new IllegalArgumentException("Push preset with id '" + pushPresetId + "' not found in database");
        }

        log.debug("Fetching push advanced settings for preset with id '{}'", pushPresetId);
        // This lookup takes the loaded preset entity, so it has to follow the presence check
        // above.
        final PushAdvancedSettingsEntity pushAdvancedSettings = repoProvider.lookup(PushAdvancedSettingsRepository.class).getByPushPreset(optionalPreset.get());

        // A null result aborts the fetch, so PushData never carries null advanced settings.
        if (pushAdvancedSettings == null) {
            log.warn("Push advanced settings not found in database");
            throw new IllegalArgumentException("Push advanced settings for preset with id '" + pushPresetId + "' not found in database");
        }

        return PushData.builder()
                .devices(devices)
                .pushPreset(optionalPreset.get())
                .pushAdvancedSettings(pushAdvancedSettings)
                .build();
    }

    /**
     * Delete all output group devices and output groups for a push preset.
     *
     * @param preset {@link PushPresetEntity}
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void deleteOutputGroupDevicesAndOutputGroups(final PushPresetEntity preset) {
        log.debug("Deleting output group device(s) and output group(s) for push preset '{}'", preset);
        // REQUIRES_NEW commits these deletions on their own, separately from any surrounding
        // transaction.
        final PushOutputGroupRepository pushOutputGroupRepository = repoProvider.lookup(PushOutputGroupRepository.class);
        final Iterable<PushOutputGroupEntity> allByPushPresetId = pushOutputGroupRepository.findAllByPushPreset(preset);
        final Iterator<PushOutputGroupEntity> iterator = allByPushPresetId.iterator();
        // hasNext and forEach each start their own traversal, so the returned Iterable must
        // support being iterated twice. With no groups, the device deletion is skipped.
        if (iterator.hasNext()) {
            List<Identity> identities = new ArrayList<>();
            allByPushPresetId.forEach(pushOutputGroupEntity -> identities.add(Identity.of(pushOutputGroupEntity.getId())));
            // The groups' device rows are deleted before the groups themselves.
            outputGroupDeviceDatabaseService.deleteAllByPushOutputGroupIdentityIn(identities);
        }
        // This runs even when no groups were found.
        pushOutputGroupRepository.deleteAllByPushPreset(preset);
    }

    /**
     * Updates state of the given devices to PREPARING or, when there are no devices, sets the last execution time of the
     * preset; then persists all output groups.
     *
     * @param devices      {@link Set} of {@link DeviceEntity}s targeted by this operation
     * @param outputGroups {@link Collection} of {@link PushOutputGroupEntity}s to persist
     * @param preset       {@link PushPresetEntity}
     */
    @Transactional
    public void save(final Set<DeviceEntity> devices, final Collection<PushOutputGroupEntity> outputGroups, final PushPresetEntity preset) {
        // With no devices, only the preset's last execution time is updated. With devices, their
        // state becomes PREPARING and the preset itself is left unchanged.
        if (devices.isEmpty()) {
            log.trace("Updating last time execution to now for push preset '{}'", preset.getName());
            // Stored as whole epoch seconds, not milliseconds. For example, 1000.7 s after the
            // epoch is stored as 1000.
            preset.setLastTimeExecution(Instant.now().getEpochSecond());
            repoProvider.lookup(PushPresetRepository.class).save(preset); // this updates the push preset with the new last time execution
        } else {
            log.debug("Saving '{}' updated device(s) for which a push is running", devices);
            deviceDatabaseService.updateDeviceStateToPreparingByIdentityIn(
                    devices.stream().map(deviceEntity -> Identity.of(deviceEntity.getId())).collect(Collectors.toList())
            );
        }
        // Groups are saved one by one in the same transaction as the update above. Under Spring's
        // default rules, a runtime failure in any save rolls back the device or preset change too.
        if (!outputGroups.isEmpty()) {
            log.debug("Saving '{}' output group(s) for devices that has been filtered", outputGroups.size());
            outputGroups.forEach(this::saveOutputGroup);
        }
    }

    /**
     * Saves an output group to the database.
     *
     * @param pushOutputGroup {@link PushOutputGroupEntity}
     */
    private void saveOutputGroup(PushOutputGroupEntity pushOutputGroup) {
        log.debug("Saving push output group '{}'", pushOutputGroup);
        repoProvider.lookup(PushOutputGroupRepository.class).save(pushOutputGroup);
    }
}
