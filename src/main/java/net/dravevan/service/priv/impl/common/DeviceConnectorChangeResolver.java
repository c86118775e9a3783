/*
 * Works out which devices a tag, zone or connector-group change would affect, and triggers
 * discovery for such devices. Most resolvers turn the given entities into Identity values built
 * from their ids. They then ask DeviceDatabaseService for matching devices and map the results
 * back to DeviceEntity with DeviceMapper. resolveDevicesBeforeTaggingZone and the two
 * connector-group resolvers instead pass entities to a DeviceRepository obtained from
 * RepositoryProvider. discoverIfRequired takes a device collection, deletes its connections at
 * once, and defers job discarding and asynchronous discovery until the surrounding transaction
 * commits, when system settings enable it.
 */
package net.dravevan.service.priv.impl.common;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Slf4j
@Builder
public class DeviceConnectorChangeResolver {

    @NonNull
    private final RepositoryProvider repoProvider;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Resolves which of the {@code devices} are affected by tagging them with the given tag.
     *
     * @param devices devices that could be affected by changing their tags
     * @param tag     tag entity that is being added
     * @return {@code List} of devices that are affected by the tag change
     */
    public List<DeviceEntity> resolveDevicesBeforeTaggingDevices(Collection<DeviceEntity> devices, TagEntity tag) {

        // The result is a List, so any repeated devices from the query are kept, unlike the
        // zone-untag and zone-move resolvers, which collect into a Set.
        final List<Identity> deviceIdentities = devices.stream()
                .map(device -> Identity.of(device.getId()))
                .collect(Collectors.toList());

        log.debug("Looking for devices with affected connector group");

        return deviceDatabaseService
                .resolveDevicesBeforeTaggingDevicesByIdentityIn(deviceIdentities, Identity.of(tag.getId()))
                .getData()
                .stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toList());
    }

    /**
     * Same flow as tagging, but it calls the untagging query with the device identities and the
     * tag identity.
     */
    public List<DeviceEntity> resolveDevicesBeforeUnTaggingDevices(Collection<DeviceEntity> devices, TagEntity tag) {

        final List<Identity> deviceIdentities = devices.stream()
                .map(device -> Identity.of(device.getId()))
                .collect(Collectors.toList());

        return deviceDatabaseService
                .resolveDevicesBeforeUnTaggingDevicesByIdentityIn(deviceIdentities, Identity.of(tag.getId()))
                .getData()
                .stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toList());
    }

    /**
     * The Boolean data is unboxed to the primitive return, so a null data value raises a
     * NullPointerException here.
     */
    public boolean resolveDeviceBeforeUnTaggingMultipleDirectTags(DeviceEntity device, Collection<TagEntity> tags) {

        final List<Identity> tagIdentities = tags.stream()
                .map(tag -> Identity.of(tag.getId()))
                .collect(Collectors.toList());

        final OperationResult<Boolean> result = deviceDatabaseService.resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(
                Identity.of(device.getId()),
                tagIdentities
        );

        return result.getData();
    }

    /**
     * Unlike the identity-based resolvers, this passes the zone and tag entities straight to
     * DeviceRepository and returns its list as is.
     */
    public List<DeviceEntity> resolveDevicesBeforeTaggingZone(ZoneEntity zone, TagEntity tag) {
        return repoProvider.lookup(DeviceRepository.class).resolveDevicesBeforeTaggingZone(zone, tag);
    }

    /**
     * Collecting into a Set merges devices that are equal under DeviceEntity's equals.
     */
    public Set<DeviceEntity> resolveDevicesBeforeUnTaggingZone(ZoneEntity zone, Collection<TagEntity> tags) {

        final List<Identity> tagIdentities = tags.stream()
                .map(tag -> Identity.of(tag.getId()))
                .collect(Collectors.toList());

        return deviceDatabaseService
                .resolveDevicesBeforeUnTaggingZoneByIdentityIn(Identity.of(zone.getId()), tagIdentities)
                .getData()
                .stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toSet());
    }

    public Set<DeviceEntity> resolveDevicesBeforeMovingToAnotherZone(Collection<DeviceEntity> devices, ZoneEntity newZone) {

        // The nonNull filter runs on the Identity objects produced by Identity.of, not on the raw
        // device ids.
        final List<Identity> deviceIdentities = devices.stream()
                .map(device -> Identity.of(device.getId()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        return deviceDatabaseService
                .resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(deviceIdentities, Identity.of(newZone.getId()))
                .getData()
                .stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toSet());
    }

    /**
     * Resolves devices before per tag connector group deletion
     *
     * @param tag provided tag
     * @return a list of devices affected by the change
     */
    public List<DeviceEntity> resolveDevicesBeforePerTagConnectorGroupDeletion(TagEntity tag) {
        return repoProvider.lookup(DeviceRepository.class).resolveAffectedDevicesByConnectorGroupCountChange(tag, 1L, 2L);
    }

    /**
     * Resolves devices before per tag connector group creation
     *
     * @param tag provided tag
     * @return a list of devices affected by the change
     */
    public List<DeviceEntity> resolveDevicesBeforePerTagConnectorGroupCreation(TagEntity tag) {
        // Deletion and creation differ only in the pair of counts passed to the same repository
        // query (1 and 2 versus 0 and 1).
        return repoProvider.lookup(DeviceRepository.class).resolveAffectedDevicesByConnectorGroupCountChange(tag, 0L, 1L);
    }

    /**
     * Deletes the device connections of {@code devices} and, if enabled in system settings, discards their jobs
     * and starts discovery on them after the transaction commits
     *
     * @param devices devices to trigger discovery on
     */
    public void discoverIfRequired(Collection<DeviceEntity> devices) {

        // An empty collection returns at once, with no connection deletion and no settings lookup.
        if (!devices.isEmpty()) {
            deviceConnectionDatabaseService.deleteAllByDeviceIdentityIn(devices.stream()
                    .map(device -> Identity.of(device.getId()))
                    .collect(Collectors.toList()));

            // The earliest-created settings row is used; with no row, settings is null and
            // discovery is not triggered, although connections were already deleted.
            SystemSettings settings = this.repoProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

            // Either flag enables discovery for all given devices; for example,
            // discoverUnDiscovered false and reDiscoverAffected true gives true.
            boolean shouldTriggerDiscovery = settings != null && (settings.isDiscoverUnDiscoveredWhenConnectorChange() || settings.isReDiscoverAffectedWhenConnectorChange());

            if (shouldTriggerDiscovery) {
                // Registering needs active transaction synchronization, or Spring throws
                // IllegalStateException; deferring to afterCommit means nothing runs on rollback
                // and discovery sees the committed connection deletions.
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {

                    @Override
                    public void afterCommit() {
                        // Jobs are discarded before discovery starts; the devices collection is
                        // captured by reference, so later changes to it before commit alter which
                        // devices are processed.
                        discoveryBackupService.getCoreApi().getOpManagement().discardDeviceJob(Sets.newHashSet(devices));
                        discoveryBackupService.discoveryAsync(devices);
                    }
                });
            }
        }
    }

}
