/*
 * Device repository for MS SQL that overrides the default repository's bulk reads, updates and
 * deletes. Each list argument is split with Guava's Lists.partition into consecutive chunks no
 * larger than the configured maximum parameter count. The superclass method then runs once per
 * chunk, one chunk after another. The per-chunk results are recombined by kind: pages are merged
 * and re-sorted by id, lists are concatenated, update counts are summed, booleans are combined
 * with an all-match or any-match rule, and deletion summaries are added into one. The only state
 * is the injected DataProperties, which supplies the chunk size on every call.
 */
package net.dravevan.data.repository.device;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.util.Streamable;
import org.springframework.stereotype.Repository;

/**
 * Every override keeps the superclass signature, so callers get the same contract whatever the
 * size of the list they pass.
 */
@Repository
@RequiredArgsConstructor
public class DeviceRepositoryMssqlImpl extends DeviceRepositoryDefaultImpl {

    /**
     * Lombok's constructor injects this and rejects null. Lists.partition throws
     * IllegalArgumentException for a size below 1, so the configured maximum parameter count must
     * be positive.
     */
    @NonNull
    private final DataProperties dataProperties;

    /**
     * Returns a single unpaged page; a PageImpl built from a plain list reports a total equal to
     * that list's size, so its paging metadata describes only the merged content.
     */
    @Override
    public Page<DeviceEntity> findAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        // With 5000 identities and a limit of 2000, partition gives views of 2000, 2000 and 1000,
        // so three superclass queries run in turn. Their pages are flattened and re-sorted by
        // ascending id, which makes the output order independent of where the splits fell. An
        // empty list runs no query and yields an empty page.
        return new PageImpl<>(Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                        .map(partition -> super.findAllByIdentityIn(partition))
                        .flatMap(Streamable::stream)
                        .sorted(Comparator.comparingLong(DeviceEntity::getId))
                        .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchZone(@NonNull List<Identity> deviceIdentities) {
        // Same chunk, merge and id sort as findAllByIdentityIn; only the delegated superclass
        // query differs.
        return new PageImpl<>(Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByIdentityInAndFetchZone(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(DeviceEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(@NonNull List<Identity> deviceIdentities) {
        // Chunked like the methods above, so each superclass query binds at most the configured
        // number of identities.
        return new PageImpl<>(Lists.partition(deviceIdentities,
                        dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(DeviceEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByConnectorConfigAndPortNumbers(@NonNull Identity connectorConfigIdentity,
                                                                     @NonNull List<Integer> portNumbers) {
        // Only the port list is chunked; the connector config identity goes unchanged to every
        // chunk query, and the merged devices are sorted by id.
        return new PageImpl<>(
                Lists.partition(portNumbers, dataProperties.getMssqlMaxParameterCount()).stream()
                        .map(portsPartition -> super.findAllByConnectorConfigAndPortNumbers(connectorConfigIdentity, portsPartition))
                        .flatMap(Streamable::stream)
                        .sorted(Comparator.comparingLong(DeviceEntity::getId))
                        .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByCliModeChangePasswordIdentityIn(@NonNull List<Identity> cliPasswordIdentities) {
        // The password identities are split the same way; the merged page is sorted by device id,
        // not by the order of the input identities.
        return new PageImpl<>(Lists.partition(cliPasswordIdentities,
                        dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByCliModeChangePasswordIdentityIn(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(DeviceEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(@NonNull List<Identity> deviceIdentities) {
        // Same split and id-sorted merge; each chunk's fetches are done inside its own superclass
        // call.
        return new PageImpl<>(Lists.partition(deviceIdentities,
                        dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(DeviceEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(@NonNull List<Identity> deviceIdentities) {
        // Same chunking pattern; an empty identity list returns an empty page without touching the
        // superclass.
        return new PageImpl<>(Lists.partition(deviceIdentities,
                        dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(DeviceEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyData(@NonNull List<Identity> deviceIdentities) {
        // Merged and id-sorted exactly as in findAllByIdentityIn.
        return new PageImpl<>(Lists.partition(deviceIdentities,
                        dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByIdentityInAndFetchDcAndZoneAndProxyData(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(DeviceEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(@NonNull List<Identity> deviceIdentities) {
        return new PageImpl<>(Lists.partition(deviceIdentities,
                        dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(partition))
                .flatMap(Streamable::stream)
                .sorted(Comparator.comparingLong(DeviceEntity::getId))
                .collect(Collectors.toList()));
    }

    @Override
    public List<Long> findAllIdsByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        // Returns a plain list, so the ids are concatenated in chunk order with no re-sorting,
        // unlike the Page-returning methods above.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllIdsByIdentityIn(partition))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> findAllByAddressIn(List<String> addresses) {
        // Addresses are chunked just like identities; the results stay in chunk order and are not
        // sorted.
        return Lists.partition(addresses, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByAddressIn(partition))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities) {
        // Tag identities are split and the resulting device lists are appended in chunk order.
        return Lists.partition(tagIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByTagIdentityIn(partition))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> findAllByZoneIdentityIn(@NonNull List<Identity> zoneIdentities) {
        // Concatenation only, no sort.
        return Lists.partition(zoneIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByZoneIdentityIn(partition))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> findAllByZoneIdentityInAndFetchZone(@NonNull List<Identity> zoneIdentities) {
        return Lists.partition(zoneIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByZoneIdentityInAndFetchZone(partition))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public boolean noAccess(@NonNull List<Identity> deviceIdentities, @NonNull Identity accountIdentity) {
        // allMatch stops at the first chunk that reports false, so later chunks are not queried.
        // The result is true only when every chunk reports true, and an empty list yields true
        // without any query.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.noAccess(partition, accountIdentity))
                .allMatch(value -> value.equals(Boolean.TRUE));
    }

    @Override
    public boolean notExists(@NonNull List<Identity> identities) {
        // Follows the same all-chunks rule as noAccess: an empty list returns true with no query,
        // and the first chunk that reports false ends the scan.
        return Lists.partition(identities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.notExists(partition))
                .allMatch(value -> value.equals(Boolean.TRUE));
    }

    @Override
    public boolean resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(@NonNull Identity deviceIdentity,
                                                                      @NonNull List<Identity> tagIdentities) {
        // The tag list is chunked while the device identity stays fixed. Because the stream is
        // lazy, chunks after the first true result are never queried.
        return Lists.partition(tagIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(tags -> super.resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(deviceIdentity, tags))
                .filter(BooleanUtils::isTrue) //return true as soon as found, or false by default
                .findAny().orElse(false);
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities,
                                                                             @NonNull Identity tagIdentity) {
        // Device identities are chunked, the tag identity is shared by every chunk, and the
        // resolved devices are appended in chunk order.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(identities -> super.resolveDevicesBeforeTaggingDevicesByIdentityIn(identities, tagIdentity))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeUnTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities,
                                                                               @NonNull Identity tagIdentity) {
        // Same shape as the tagging variant above, with the untagging query run per chunk.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(identities -> super.resolveDevicesBeforeUnTaggingDevicesByIdentityIn(identities, tagIdentity))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeUnTaggingZoneByIdentityIn(@NonNull Identity zoneIdentity,
                                                                            @NonNull List<Identity> tagIdentities) {
        // Here the tag list is the chunked one, and the zone identity is reused for each chunk.
        return Lists.partition(tagIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(tags -> super.resolveDevicesBeforeUnTaggingZoneByIdentityIn(zoneIdentity, tags))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity newZoneIdentity) {
        // The new zone identity is passed to each chunk call, and the results are concatenated
        // without sorting.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(devices -> super.resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(devices, newZoneIdentity))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(@NonNull DevicesUpdateRequest updateRequest, boolean updateOwner) {
        // One builder carries every non-device field of the request and is reused for every chunk.
        // This relies on the stream running sequentially; a parallel stream would let chunks
        // overwrite each other's device lists.
        DevicesUpdateRequest.DevicesUpdateRequestBuilder devicesUpdateRequestBuilderPartition = DevicesUpdateRequest.builder()
                .ownerUpdate(updateRequest.getOwnerUpdate())
                .enablePasswordUpdate(updateRequest.getEnablePasswordUpdate())
                .configurePasswordUpdate(updateRequest.getConfigurePasswordUpdate())
                .credentialUpdate(updateRequest.getCredentialUpdate())
                .scheduleUpdate(updateRequest.getScheduleUpdate())
                .manageDeviceUpdate(updateRequest.getManageDeviceUpdate())
                .zoneUpdate(updateRequest.getZoneUpdate());

        // The request's devices are copied into an ArrayList so that Lists.partition, which takes
        // a List, can split them. With 3 devices and a limit of 2, requests with 2 devices and
        // then 1 device are built.
        return Lists.partition(Lists.newArrayList(updateRequest.getDevices()), dataProperties.getMssqlMaxParameterCount()).stream()
                .map(devices -> {
                    //reset update's devices to create new update request
                    devicesUpdateRequestBuilderPartition.clearDevices();
                    // build() runs after devices(...) is set, so each superclass call sees a
                    // request holding only this chunk plus the update fields copied above.
                    // updateOwner is passed through unchanged.
                    return super.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(
                            devicesUpdateRequestBuilderPartition.devices(devices).build(), updateOwner);
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(@NonNull List<Identity> deviceIdentities) {
        // Plain per-chunk delegation with results appended in chunk order.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(partition))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public long updateDeviceStateToPreparingByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        // Each chunk runs its own update and the returned counts are summed: chunks updating 2000
        // and 500 rows give 2500, and an empty list gives 0.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(partition -> super.updateDeviceStateToPreparingByIdentityIn(partition))
                .sum();
    }

    @Override
    public long updateZoneByIdentityIn(@NonNull DevicesUpdateRequest updateRequest,
                                       @NonNull List<Identity> deviceIdentities) {
        // The whole update request goes to every chunk; only the identity list is split, and the
        // per-chunk counts are added.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(identities -> super.updateZoneByIdentityIn(updateRequest, identities))
                .sum();
    }

    @Override
    public long updateManagedByIdentityIn(@NonNull DevicesUpdateRequest updateRequest,
                                          @NonNull List<Identity> deviceIdentities) {
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(identities -> super.updateManagedByIdentityIn(updateRequest, identities))
                .sum();
    }

    @Override
    public long updateScheduleByIdentityIn(@NonNull ScheduleEntity scheduleEntity,
                                           boolean trackDefaultSchedule,
                                           @NonNull List<Identity> deviceIdentities) {
        // The schedule entity and the trackDefaultSchedule flag are shared by all chunk updates,
        // and the counts add up as above.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(identities -> super.updateScheduleByIdentityIn(scheduleEntity, trackDefaultSchedule, identities))
                .sum();
    }

    @Override
    public long updateDeviceCredentialByIdentityIn(@NonNull DevicesUpdateRequest updateRequest,
                                                   @NonNull List<Identity> deviceIdentities) {
        // Same per-chunk update with summed counts.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(identities -> super.updateDeviceCredentialByIdentityIn(updateRequest, identities))
                .sum();
    }

    @Override
    public long updateEnablePasswordByIdentityIn(@NonNull DevicesUpdateRequest updateRequest,
                                                 @NonNull List<Identity> deviceIdentities) {
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(identities -> super.updateEnablePasswordByIdentityIn(updateRequest, identities))
                .sum();
    }

    @Override
    public long updateConfigurePasswordByIdentityIn(@NonNull DevicesUpdateRequest updateRequest,
                                                    @NonNull List<Identity> deviceIdentities) {
        // The updates run chunk by chunk in list order, and each call reports its own row count.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(identities -> super.updateConfigurePasswordByIdentityIn(updateRequest, identities))
                .sum();
    }

    @Override
    public long updateOwnerByIdentityIn(@NonNull DevicesUpdateRequest updateRequest,
                                        @NonNull List<Identity> deviceIdentities) {
        // Summed the same way as the other updates; the result is the total across all chunks.
        return Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .mapToLong(identities -> super.updateOwnerByIdentityIn(updateRequest, identities))
                .sum();
    }

    @Override
    public DeviceDeletionSummary deleteAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        // Starts from a summary built with no fields set; an empty identity list returns it as is.
        DeviceDeletionSummary deletionSummary = DeviceDeletionSummary.builder().build();

        // All chunk deletions run and are collected before any merging. Each chunk's summary is
        // then passed, in chunk order, to add on the one summary that is returned.
        Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount()).stream()
                .map(partition -> super.deleteAllByIdentityIn(partition))
                .collect(Collectors.toList())
                .forEach(deletionSummary::add);

        return deletionSummary;
    }
}
