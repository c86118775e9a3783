/*
 * Stores zones and their links to devices, output groups and tags. It saves zone models as
 * entities, deletes a zone while either moving its devices to another zone or deleting them, pages
 * filtered zone lists, and adds or removes tags on several zones at once. Models become entities
 * through ModelMapper, and repositories are looked up from the provider on each call. Bulk fetches
 * go through the zone, device and tag database services, whose results their mappers turn into
 * entities. Lookup failures come back as failed Result values with an entity-not-found code, and
 * save, delete, tag and untag are each declared transactional.
 */
package net.dravevan._new.application.zone.adapter.persistence.impl;

import static net.dravevan.common.lang.DataErrorCodes.ENTITY_NOT_FOUND;
import static net.dravevan.common.lang.DataMessages.TAG_NOT_FOUND;
import static net.dravevan.common.lang.DataMessages.TARGET_ZONE_NOT_FOUND;
import static net.dravevan.common.lang.DataMessages.ZONE_NOT_FOUND;
import static net.dravevan.common.lang.Error.error;
import static net.dravevan.common.lang.Identity.of;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.DatabaseExceptionToResultConversionHandler;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistenceDeleteResponse;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListCommand;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.output_group_device.OutputGroupDeviceRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.modelmapper.ModelMapper;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

/**
 * @see ZonePersistence
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ZonePersistenceImpl implements ZonePersistence {

    /**
     * Converts ZoneModel to ZoneEntity and back in save and in the finders; Lombok's NonNull makes
     * the generated constructor and builder reject a null here and on every field below.
     */
    @NonNull
    private final ModelMapper mapper;
    /**
     * Source of every repository used here; each method looks repositories up per call instead of
     * holding them in fields.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;
    /**
     * Fetches zones in bulk for tag and untag, and is told afterwards which tag ids were applied
     * to or removed from each zone.
     */
    @NonNull
    private final ZoneDatabaseService zoneDatabaseService;
    /**
     * Turns the zone service's results into ZoneEntity instances that can be changed and saved
     * through the zone repository.
     */
    @NonNull
    private final ZoneMapper zoneMapper;
    /**
     * Finds the devices of a zone being deleted, and deletes them by identity when no target zone
     * is given.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    /**
     * Turns the device service's results into DeviceEntity instances so that they can be
     * re-pointed and saved with saveAll.
     */
    @NonNull
    private final DeviceMapper deviceMapper;
    /**
     * Fetches the requested tags in bulk for tag and untag.
     */
    @NonNull
    private final TagDatabaseService tagDatabaseService;
    /**
     * Turns the tag service's page content into TagEntity instances.
     */
    @NonNull
    private final TagMapper tagMapper;

    /**
     * Maps the model to a new entity, grafts the stored proxy row ids onto it, saves it, then maps
     * the saved entity back to the model's own runtime class.
     */
    @Override
    @Transactional
    public ZoneModel save(@NonNull ZoneModel zoneModel) {
        log.debug("[save] zone model = '{}'", zoneModel);

        // map to entity and persist
        ZoneEntity zone = mapper.map(zoneModel, ZoneEntity.class);
        // The proxy models carry no row id: a proxy of the kind the stored zone already has keeps
        // its row, rather than a second row being inserted beside it.
        repositoryProvider.lookup(ZoneRepository.class).findByIdentity(zoneModel.getIdentity()).ifPresent(stored -> {
            // Both sides must carry remote core data; if the stored zone has none, the incoming
            // data keeps no id and create time and is saved as a new row.
            if (Objects.nonNull(zone.getRemoteCoreData()) && Objects.nonNull(stored.getRemoteCoreData())) {
                zone.getRemoteCoreData().setId(stored.getRemoteCoreData().getId());
                zone.getRemoteCoreData().setCreateTime(stored.getRemoteCoreData().getCreateTime());
            }
            // Same grafting as above for the netxms proxy data, checked independently, so either
            // proxy kind can be carried over on its own.
            if (Objects.nonNull(zone.getNetxmsProxyData()) && Objects.nonNull(stored.getNetxmsProxyData())) {
                zone.getNetxmsProxyData().setId(stored.getNetxmsProxyData().getId());
                zone.getNetxmsProxyData().setCreateTime(stored.getNetxmsProxyData().getCreateTime());
            }
        });
        // Saved only after the ids are copied, so the repository sees the existing proxy rows
        // instead of new ones.
        repositoryProvider.lookup(ZoneRepository.class).save(zone);

        // update zone number of devices and output group devices
        if (zoneModel.isNumberUpdated()) {
            // Runs only when the model flags its number as changed; devices and output group
            // devices referencing this zone id then receive the new number in the same
            // transaction.
            repositoryProvider.lookup(DeviceRepository.class)
                .updateDevicesZoneNumber(zoneModel.getIdentity().getId(),
                    zoneModel.getNumber());
            repositoryProvider.lookup(OutputGroupDeviceRepository.class)
                .update(zoneModel.getIdentity().getId(), zoneModel.getNumber());
        }

        // map back the entity to a model
        ZoneModel savedZoneModel = mapper.map(zone, zoneModel.getClass());

        log.debug("[save] returning '{}'", savedZoneModel);
        return savedZoneModel;
    }

    /**
     * Deletes a zone; a non-null target receives its devices, while a null target means those
     * devices are deleted along with the zone.
     */
    @Override
    @Transactional
    public Result<ZonePersistenceDeleteResponse> delete(@NonNull Identity zoneToRemoveIdentity,
                                                        Identity targetZoneIdentity) {
        log.debug("[delete] zone identity = '{}', target zone = '{}'",
            zoneToRemoveIdentity, targetZoneIdentity);

        // Both repositories are fetched once here because several steps below use them.
        ZoneRepository zoneRepository = repositoryProvider.lookup(ZoneRepository.class);
        DeviceRepository deviceRepository = repositoryProvider.lookup(DeviceRepository.class);

        // An unknown zone ends the call with a failure before anything is read or written for its
        // devices.
        Optional<ZoneEntity> zoneToRemove = zoneRepository.findByIdentity(zoneToRemoveIdentity);
        if (!zoneToRemove.isPresent()) {
            Result<ZonePersistenceDeleteResponse>
                result = Result.failure(error(ENTITY_NOT_FOUND, ZONE_NOT_FOUND.toString()));

            log.debug("[delete] returning = '{}'", result);
            return result;
        }

        //  check target zone is present
        Optional<ZoneEntity> targetZone = Optional.empty();
        // A missing target identity is allowed and chooses the device-deleting branch below.
        if (targetZoneIdentity != null) {
            targetZone = zoneRepository.findByIdentity(targetZoneIdentity);
            // A target identity that is given but not found is a failure, not a fallback to
            // deleting the devices.
            if (!targetZone.isPresent()) {
                Result<ZonePersistenceDeleteResponse>
                    result = Result.failure(error(ENTITY_NOT_FOUND, TARGET_ZONE_NOT_FOUND.toString()));

                log.debug("[delete] returning = '{}'", result);
                return result;
            }
        }

        // collect devices of the zone to remove
        Set<DeviceEntity> zoneDevices = deviceDatabaseService
            .findAllByZoneIdentityIn(Collections.singletonList(Identity.of(zoneToRemove.get().getUuid())))
            .getData()
            .stream()
            .map(deviceMapper::toEntity)
            .collect(Collectors.toSet());

        // Move branch: every device of the removed zone is pointed at the target, saved, and the
        // target's id and number are pushed to its output group devices.
        if (targetZone.isPresent()) {
            log.debug("[delete] Moving '{}' devices from zone '{}' to zone '{}'",
                zoneDevices.size(), zoneToRemove.get().getUuid(), targetZone.get().getUuid());

            // move devices to target zone
            for (DeviceEntity device : zoneDevices) {
                // Only the entity is changed here; the saveAll call after the loop writes all the
                // changed devices at once.
                device.setZone(targetZone.get());
            }

            // save modified devices
            deviceRepository.saveAll(zoneDevices);

            // update output groups assigned to devices
            repositoryProvider.lookup(OutputGroupDeviceRepository.class)
                .update(targetZone.get().getId(), targetZone.get().getNumber());
        } else {
            // Delete branch, taken only when no target identity was given.
            log.debug("[delete] Removing '{}' zone '{}' devices",
                zoneDevices.size(), zoneToRemove.get().getUuid());

            // there are devices in zone, but no target zone selected to move them into
            // we have to explicitly delete them now
            if (!zoneDevices.isEmpty()) {
                // Builds each identity from the device's numeric id and skips the call entirely
                // when the zone had no devices.
                deviceDatabaseService
                    .deleteAllByIdentityIn(zoneDevices.stream()
                        .map(device -> of(device.getId()))
                        .collect(Collectors.toList()));
            }
        }

        // perform zone delete
        zoneRepository.delete(zoneToRemove.get());

        // get sync presets affected by the zone deletion
        Set<Long> affectedSyncPresets = zoneRepository
            .getSyncPresetsAffectedByZoneDeletion(zoneToRemove.get().getId());

        // result
        Result<ZonePersistenceDeleteResponse> result = Result.success(ZonePersistenceDeleteResponse.builder()
            .zoneToRemove(of(zoneToRemove.get().getId(), zoneToRemove.get().getUuid()))
            .targetZone(targetZone
                .map(zone -> of(zone.getId(), zone.getUuid()))
                .orElse(null))
            .zoneDevices(zoneDevices
                .stream()
                .collect(Collectors.toMap(
                    net.dravevan.data.schema.AbstractEntity::getId,
                    net.dravevan.data.schema.device.DeviceEntity::getUuid
                )))
            .affectedSyncPresets(affectedSyncPresets)
            .build());

        // The success value carries the removed zone's id and uuid, the target's id and uuid or
        // null, a device id to uuid map built from the collected devices, and the sync presets
        // looked up by the removed zone's id after its row was deleted.
        log.debug("[delete] returning = '{}'", result);
        return result;
    }

    /**
     * Returns the license key of the group with the earliest create time, read-only.
     */
    @Override
    @Transactional(readOnly = true)
    public String findLicenseKey() {
        return repositoryProvider.lookup(GroupRepository.class)
            .findFirstByOrderByCreateTimeAsc().getLicenseKey();
    }

    /**
     * Runs without its own transaction; a found zone is mapped to a plain ZoneModel, otherwise a
     * ZONE_NOT_FOUND failure is returned.
     */
    @Override
    public Result<ZoneModel> findByIdentity(@NonNull Identity zoneIdentity) {
        log.debug("[findByIdentity] identity = '{}'", zoneIdentity);

        Result<ZoneModel>
            result = repositoryProvider.lookup(ZoneRepository.class)
            .findByIdentity(zoneIdentity)
            .map(zone -> Result.success(mapper.map(zone, ZoneModel.class)))
            .orElseGet(() -> Result.failure(error(ENTITY_NOT_FOUND, ZONE_NOT_FOUND.toString())));

        log.debug("[findByIdentity] returning = '{}'", result);
        return result;
    }

    /**
     * Runs two queries with the same filters, one limited by the pageable for the content and one
     * without it for the total count.
     */
    @Override
    public Result<Page<ZoneModel>> findZonesByFilter(@NonNull ZoneListCommand command) {
        log.debug("[findZonesByFilter] filter = '{}'", command);

        // The content query alone applies the pageable, so with 45 matching zones and page size 20
        // the list holds at most 20 zones while the count stays 45.
        java.util.List<ZoneModel> zones = repositoryProvider.lookup(ZoneRepository.class)
            .getZonesByFilters(command.getNames(), command.getNumbers(), command.getDescriptions(),
                command.getIsDefault(), command.getProxyTypes(), command.getPageable()).stream()
            .map(zone -> mapper.map(zone, ZoneModel.class))
            .collect(Collectors.toCollection(LinkedList::new));

        long countZones = repositoryProvider.lookup(ZoneRepository.class)
            .getZonesCountByFilters(command.getNames(), command.getNumbers(), command.getDescriptions(),
                command.getIsDefault(), command.getProxyTypes());

        // The Paginator takes the total count plus the page number and size exactly as given in
        // the command's pageable.
        Result<Page<ZoneModel>>
            result = Result.success(new Page<>(zones, new Paginator(countZones,
            command.getPageable().getPageNumber(),
            command.getPageable().getPageSize())));

        log.debug("[findZonesByFilter] returning '{}'", result);
        return result;
    }

    /**
     * Returns device uuid strings straight from the repository, without mapping or a Result
     * wrapper.
     */
    @Override
    public Set<String> findAllDevicesByZone(@NonNull Identity identity) {
        log.debug("[findAllDevicesByZone] identity = '{}'", identity);

        Set<String> devices = repositoryProvider.lookup(DeviceRepository.class)
            .findAllDeviceUuidByZone(identity);

        log.debug("[findAllDevicesByZone] returning set of device uuids = '{}'", devices);
        return devices;
    }

    /**
     * Adds the requested tags to each zone, skips zones that already have all of them, and reports
     * the devices whose connector choice may change together with the zones that were updated.
     */
    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<DevicesWithAffectedConnector> tag(@NonNull List<Identity> zoneIdentities,
                                                    @NonNull List<Identity> tagIdentities) {
        log.debug("[tag] zoneIdentity = '{}', tagIdentities = '{}'", zoneIdentities, tagIdentities);
        // Fetched once because the loop saves every changed zone and recounts its devices through
        // it.
        ZoneRepository zoneRepository = repositoryProvider.lookup(ZoneRepository.class);

        // find zones
        Set<ZoneEntity> zones = zoneDatabaseService.findAllByIdentityIn(zoneIdentities)
            .getData().stream()
            .map(zoneMapper::toEntity)
            .collect(Collectors.toSet());

        //  check zones are found
        if (!Objects.equals(zones.size(), zoneIdentities.size())) {
            // The check is by count only: asking for three zones when two are found fails the
            // whole call before any change; two empty input lists pass and give an empty success.
            Result<DevicesWithAffectedConnector>
                result = Result.failure(error(ENTITY_NOT_FOUND, ZONE_NOT_FOUND.toString()));

            log.debug("[zone] returning = '{}'", result);
            return result;
        }

        // find tags
        List<TagEntity> tags = tagDatabaseService.findAllByIdentityIn(tagIdentities)
            .getData().map(tagMapper::toEntity).getContent();

        //  check all tags are found
        if (!Objects.equals(tags.size(), tagIdentities.size())) {
            // The same count check for tags: any requested tag the service does not return fails
            // the call before any zone is changed.
            Result<DevicesWithAffectedConnector>
                result = Result.failure(error(ENTITY_NOT_FOUND, TAG_NOT_FOUND.toString()));

            log.debug("[tag] returning = '{}'", result);
            return result;
        }

        // Device ids gathered across all zones; being sets, a device found for several tags or
        // zones appears once.
        Set<Long> devicesUsingDefaultConnector = new HashSet<>();
        Set<Long> devicesUsingSinglePerTagConnector = new HashSet<>();
        // Starts with every requested zone; zones that gain no new tag are removed below, so only
        // updated zones are reported.
        Set<ZoneEntity> affectedZones = new HashSet<>(zones);

        for (ZoneEntity zone : zones) {
            // The zone's tags as stored now, read before any change is made in this loop.
            Collection<TagEntity> zoneTags = repositoryProvider.lookup(TagRepository.class).findAllByZone(zone);
            // Existing zone tags whose name has a connector config group; the default-connector
            // check below needs to know whether this set is empty.
            Set<TagEntity> zonePerTagConnectorTags = zoneTags.stream()
                .filter(tag -> repositoryProvider.lookup(ConnectorConfigGroupRepository.class).existsByTagName(tag.getName()))
                .collect(Collectors.toSet());

            // collect not existing tags for zone
            Set<TagEntity> newTagsForZone = new HashSet<>(tags);
            // Leaves only tags the zone lacks; this set difference relies on TagEntity equality.
            newTagsForZone.removeAll(zoneTags);

            // if there are no new tags skip
            if (newTagsForZone.isEmpty()) {
                // A zone that already has every requested tag is neither changed, saved nor
                // reported.
                affectedZones.remove(zone);
                continue;
            }

            // Among the new tags, those whose name has a connector config group; only they trigger
            // the device queries below.
            Set<TagEntity> tagsWithConnectors = newTagsForZone.stream()
                .filter(tag -> repositoryProvider.lookup(ConnectorConfigGroupRepository.class).existsByTagName(tag.getName()))
                .collect(Collectors.toSet());

            for (TagEntity tag : tagsWithConnectors) {
                // Devices in this zone lacking the tag that use a single per-tag connector are
                // collected for every connector tag added.
                devicesUsingSinglePerTagConnector.addAll(repositoryProvider.lookup(DeviceRepository.class)
                    .findDevicesInZoneMissingTagUsingSinglePerTagConnector(zone.getId(), tag.getId()));
                // at most one new tag has a per tag connector group and the zone has no such tag yet
                if (tagsWithConnectors.size() < 2 && zonePerTagConnectorTags.isEmpty()) {
                    // Example: adding t1, which has a connector group, and t2, which has none, to
                    // a zone with no connector-group tags gives a set of size 1 and an empty set,
                    // so default-connector devices lacking t1 are collected.
                    devicesUsingDefaultConnector.addAll(repositoryProvider.lookup(DeviceRepository.class)
                        .findDevicesInZoneMissingTagUsingDefaultConnector(zone.getId(), tag.getId()));
                }
            }

            // save zone with new tag
            zone.setTagsCount(zone.getTags().size());
            // The new tags are attached after tagsCount is set on the line above.
            newTagsForZone.forEach(zone::addTag);
            // The device count is read fresh from the repository before saving.
            zone.setDevicesCount(zoneRepository.fetchDevicesCountForZone(zone.getId()));
            zoneRepository.save(zone);

            // notify database service
            List<Identity> tagIds = tags.stream().map(AbstractEntity::getId)
                .map(Identity::of).collect(Collectors.toList());
            // The service is told all requested tag ids, not only those new to this zone.
            zoneDatabaseService.tag(of(zone.getId()), tagIds);
        }

        // Built from the sets filled in the loop; an empty input or zones that already had every
        // tag yield empty sets.
        DevicesWithAffectedConnector affectedDevices = DevicesWithAffectedConnector.builder()
            .devicesUsingDefaultConnector(devicesUsingDefaultConnector)
            .devicesUsingSinglePerTagConnector(devicesUsingSinglePerTagConnector)
            .updatedZones(affectedZones)
            .build();
        log.debug("[tag] returning affected devices = '{}'", affectedDevices);
        return Result.success(affectedDevices);
    }

    /**
     * Removes the requested tags from each zone, skips zones holding none of them, and reports the
     * affected devices and updated zones as tag does.
     */
    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<DevicesWithAffectedConnector> untag(@NonNull List<Identity> zoneIdentities,
                                                      @NonNull List<Identity> tagIdentities) {
        log.debug("[untag] zoneIdentity = '{}', tagIdentities = '{}'", zoneIdentities, tagIdentities);
        // Fetched once because the loop saves every changed zone and recounts its devices through
        // it.
        ZoneRepository zoneRepository = repositoryProvider.lookup(ZoneRepository.class);

        // find zones
        Set<ZoneEntity> zones = zoneDatabaseService.findAllByIdentityIn(zoneIdentities)
            .getData().stream()
            .map(zoneMapper::toEntity)
            .collect(Collectors.toSet());

        //  check zones are found
        if (!Objects.equals(zones.size(), zoneIdentities.size())) {
            // Fails before any change when the service returns fewer zones than identities were
            // requested.
            Result<DevicesWithAffectedConnector>
                result = Result.failure(error(ENTITY_NOT_FOUND, ZONE_NOT_FOUND.toString()));

            log.debug("[zone] returning = '{}'", result);
            return result;
        }

        // find tags
        List<TagEntity> tags = tagDatabaseService.findAllByIdentityIn(tagIdentities)
            .getData().map(tagMapper::toEntity).getContent();

        //  check all tags are found
        if (!Objects.equals(tags.size(), tagIdentities.size())) {
            // Fails before any change when any requested tag is not returned.
            Result<DevicesWithAffectedConnector>
                result = Result.failure(error(ENTITY_NOT_FOUND, TAG_NOT_FOUND.toString()));

            log.debug("[tag] returning = '{}'", result);
            return result;
        }

        Set<Long> devicesUsingDefaultConnector = new HashSet<>();
        Set<Long> devicesUsingSinglePerTagConnector = new HashSet<>();
        // Zones holding none of the requested tags are removed from this set in the loop, leaving
        // only updated zones.
        Set<ZoneEntity> affectedZones = new HashSet<>(zones);

        for (ZoneEntity zone : zones) {
            Collection<TagEntity> zoneTags = repositoryProvider.lookup(TagRepository.class).findAllByZone(zone);
            // Counted before removal; the default-connector check below needs the zone to hold at
            // least two such tags.
            Set<TagEntity> zoneTagsWithPerTagConnector = zoneTags.stream()
                .filter(tag -> repositoryProvider.lookup(ConnectorConfigGroupRepository.class).existsByTagName(tag.getName()))
                .collect(Collectors.toSet());
            // collect tags to remove from zone
            Set<TagEntity> removeTagsFromZone = new HashSet<>(tags);
            // Requested tags the zone does not hold, found by equality against its current tags.
            Set<TagEntity> zoneDoesNotUsingThisTags = tags.stream()
                .filter(tag -> zoneTags.stream().noneMatch(zoneTag -> zoneTag.equals(tag)))
                .collect(Collectors.toSet());

            // if there are no tags in the zone to delete skip
            if (Objects.equals(removeTagsFromZone.size(), zoneDoesNotUsingThisTags.size())) {
                // Example: requesting t1 and t2 from a zone holding t2 and t3 leaves one unheld
                // tag against two requested, so the zone is processed; had it held neither, both
                // sizes would be 2 and the zone would be skipped.
                affectedZones.remove(zone);
                continue;
            }

            // Leaves only requested tags the zone actually holds, t2 in the example above.
            removeTagsFromZone.removeAll(zoneDoesNotUsingThisTags);

            // Removed tags whose name has a connector config group; only these trigger the device
            // queries.
            Set<TagEntity> tagsWithConnectors = removeTagsFromZone.stream()
                .filter(tag -> repositoryProvider.lookup(ConnectorConfigGroupRepository.class).existsByTagName(tag.getName()))
                .collect(Collectors.toSet());

            for (TagEntity tag : tagsWithConnectors) {
                // Devices in this zone carrying the tag and using a single per-tag connector are
                // collected for each connector tag removed.
                devicesUsingSinglePerTagConnector.addAll(repositoryProvider.lookup(DeviceRepository.class)
                    .findDevicesInZoneUsingTagAndSinglePerTagConnector(zone.getId(), tag.getId()));
                // at most one removed tag has a per tag connector group and the zone has at least 2 such tags
                if (tagsWithConnectors.size() < 2
                    && zoneTagsWithPerTagConnector.size() >= 2) {
                    // Example: a zone holding two connector-group tags that loses one of them
                    // gives sizes 1 and 2, so default-connector devices carrying that tag are
                    // collected.
                    devicesUsingDefaultConnector.addAll(repositoryProvider.lookup(DeviceRepository.class)
                        .findDevicesInZoneUsingTagAndDefaultConnector(zone.getId(), tag.getId()));
                }
            }

            // save zone without removed tags
            removeTagsFromZone.forEach(zone::removeTag);
            // Set after removal, so the saved count reflects the tags left on the zone.
            zone.setTagsCount(zone.getTags().size());
            // The device count is read fresh from the repository before saving.
            zone.setDevicesCount(zoneRepository.fetchDevicesCountForZone(zone.getId()));
            // Each changed zone is saved inside the loop, so later zones are processed after
            // earlier ones were written.
            zoneRepository.save(zone);

            // notify database service
            List<Identity> tagIds = tags.stream().map(AbstractEntity::getId)
                .map(Identity::of).collect(Collectors.toList());
            // The service receives all requested tag ids, including any this zone did not hold.
            zoneDatabaseService.unTag(of(zone.getId()), tagIds);
        }

        // Built from the sets filled in the loop, in the same shape tag returns.
        DevicesWithAffectedConnector affectedDevices = DevicesWithAffectedConnector.builder()
            .devicesUsingDefaultConnector(devicesUsingDefaultConnector)
            .devicesUsingSinglePerTagConnector(devicesUsingSinglePerTagConnector)
            .updatedZones(affectedZones)
            .build();
        log.debug("[untag] returning affected devices = '{}'", affectedDevices);
        return Result.success(affectedDevices);
    }
}
