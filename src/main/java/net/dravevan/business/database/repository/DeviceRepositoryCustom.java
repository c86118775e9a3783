package net.dravevan.business.database.repository;

import com.querydsl.core.Tuple;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.business.database.repository.impl.DeviceDeletionSummary;
import net.dravevan.schema.Device;
import net.dravevan.schema.PushPreset;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.schema.Zone;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.service.device.dto.DevicesUpdateRequest;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.DeviceReduction;
import net.dravevan.data.repository.device.ProjectDeviceCommand;
import net.dravevan.data.repository.device.DeviceProjection;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Custom queries (JPQL and SQL) related to {@link Device} entity.
 */
@Repository
@Transactional(readOnly = true)
public interface DeviceRepositoryCustom {

    /**
     * Overrides the interface-wide read-only default, so deletion runs in a writable transaction
     * and joins the caller's transaction if one is open.
     */
    @Transactional
    DeviceDeletionSummary delete(Collection<Device> device);

    /**
     * Results are narrowed by allowedZones; findById, findByAddress and findByDescription take the
     * same parameter for the same purpose.
     */
    Page<Device> findAll(Collection<String> allowedZones, Pageable pageable);

    Device findById(Long id, Collection<String> allowedZones);

    Device findByAddress(String address, Collection<String> allowedZones);

    Device findByRemoteUuid(@NonNull String remoteUuid);

    Page<Device> findByDescription(String description, Collection<String> allowedZones, Pageable pageable);

    Set<Device> findAllByPushPreset(@Param("pushPreset") PushPreset preset);

    /**
     * Devices are grouped by their zone, with each map value holding that zone's devices.
     */
    Map<Zone, Set<Device>> findAllByZoneIds(@NonNull Set<Long> zoneIds);

    Set<String> findAllDeviceUuidByZone(Identity zone);

    Iterable<Device> findAllByTagUuidIsIn(Set<String> uuids);

    List<Long> findDevicesInZoneMissingTagUsingDefaultConnector(@NonNull Long zoneId, @NonNull Long tagId);

    List<Long> findDevicesInZoneMissingTagUsingSinglePerTagConnector(@NonNull Long zoneId, @NonNull Long tagId);

    List<Long> findDevicesInZoneUsingTagAndDefaultConnector(@NonNull Long zoneId, @NonNull Long tagId);

    List<Long> findDevicesInZoneUsingTagAndSinglePerTagConnector(@NonNull Long zoneId, @NonNull Long tagId);

    Set<Device> findDevicesForDiscoveryCustom(@NonNull Set<Long> zoneIds);

    Set<Device> findDiscoveredDevicesCustom(@NonNull Set<Long> discoveredScanIds);

    Set<Device> findByIds(@NonNull Collection<Long> ids);

    DeviceDeletionSummary deleteCustom(@NonNull Set<Long> ids);

    /**
     * Writable transaction, unlike the read-only default; the ids are push job ids, not device
     * ids.
     */
    @Transactional
    void updateDeviceStateToPreparing(@NonNull Set<Long> executedDevicePushJobsIDs);

    List<Device> findAllDevicesIn(Collection<Device> devices);

    List<DeviceProjection> getProjection(@NonNull ProjectDeviceCommand command);

    /**
     * Give this the same command as getProjection so the count agrees with the projected rows.
     */
    int countProjection(@NonNull ProjectDeviceCommand command);
    Page<Device> findAllDevicesWithChangedBackupWithin(long start, long end, Pageable pageable);

    void delete(Long id);

    /**
     * Java picks the delete overload by static type: a Set<Long> lands here, a Collection<Device>
     * in delete(Collection), and a single Long in delete(Long).
     */
    @Transactional
    DeviceDeletionSummary delete(Set<Long> zoneIds);

    List<Device> getDevicesForUpdate(@NonNull DevicesUpdateRequest request, boolean allDevicesFromAllZonesSelected);

    /**
     * Each bulk update below opens a writable transaction unless the caller already holds one, and
     * is given the device ids it may touch.
     */
    @Transactional
    long updateZone(@NonNull DevicesUpdateRequest request, @NonNull Set<Long> filteredDeviceIds);

    @Transactional
    long updateManaged(@NonNull DevicesUpdateRequest request, @NonNull Set<Long> filteredDeviceIds);

    /**
     * The schedule id travels separately from the request and must not be null.
     */
    @Transactional
    long updateSchedule(@NonNull DevicesUpdateRequest request, @NonNull Long newScheduleId, @NonNull Set<Long> filteredDeviceIds);

    @Transactional
    long updateDeviceCredentials(@NonNull DevicesUpdateRequest request, @NonNull Set<Long> filteredDeviceIds);

    @Transactional
    long updateEnablePassword(@NonNull DevicesUpdateRequest request, @NonNull Set<Long> filteredDeviceIds);

    @Transactional
    long updateConfigurePassword(@NonNull DevicesUpdateRequest request, @NonNull Set<Long> filteredDeviceIds);

    @Transactional
    long updateOwner(@NonNull DevicesUpdateRequest request, @NonNull Set<Long> filteredDeviceIds);

    boolean isAddressPresentInZone(@NonNull String address, @NonNull Long zoneId);

    /**
     * Filters out Devices that are already using this Tag - tagging won't have any effect since they already are a member of this tag channel.
     *
     * @param devices list of devices to filter, in transient state
     * @param tag     Tag that is going to be assigned to filtered devices
     * @return list of devices that will be affected by changes
     */
    List<Device> resolveDevicesBeforeTaggingDevices(@NonNull Collection<Device> devices, @NonNull Tag tag);

    /**
     * Filters out Devices that are not using Tag that is about to be removed - UnTagging tag from an unrelated Device doesn't have any effect.
     *
     * @param devices list of devices to filter, in transient state
     * @param tag     Tag that is going to be removed from filtered devices
     * @return list of devices that will be affected by changes
     */
    List<Device> resolveDevicesBeforeUnTaggingDevices(@NonNull Collection<Device> devices, @NonNull Tag tag);

    /**
     * Returns a raw QueryDSL Tuple, so callers read it by the expressions the implementation
     * selects; changing that select affects every reader.
     */
    Tuple resolveDeviceBeforeUnTaggingMultipleDirectTags(@NonNull Device device, @NonNull Collection<Tag> tagIds);

    /**
     * Filters out Devices that are already using this Tag, assigning it won't have any effect since tag was already inherited from zone.
     *
     * @param zone   Zone tagged in this scenario
     * @param tag    Tag that is going to be assigned to filtered devices from given zone
     * @return list of devices that will be affected by changes
     */
    List<Device> resolveDevicesBeforeTaggingZone(@NonNull Zone zone, @NonNull Tag tag);

    /**
     * Filters out Devices that are not using Tag that is about to be removed from a zone, UnTagging won't have any effect on these devices.
     *
     * @param zone   Zone tagged in this scenario
     * @param tags   Tags that are about to be removed from filtered devices from given zone
     * @return list of devices that will be affected by changes
     */
    List<Tuple> resolveDevicesBeforeUnTaggingZone(@NonNull Zone zone, @NonNull Collection<Tag> tags);

    /**
     * Tuple rows rather than entities, with the same coupling to the implementation's selected
     * expressions.
     */
    List<Tuple> resolveDevicesBeforeMovingToAnotherZone(@NonNull Collection<Device> devices, @NonNull Zone zone);

    /**
     * Retrieves additionally resolved {@link Device} instances that were not present in the passed in device list, but are
     * affected (their state must be reconciled fully or partially) by the passed in devices and their update to a different
     * zone.
     *
     * @param remainingDevices devices that were affected by the zone change
     * @return list of <b>other</b> devices that were affected by the zone change
     */
    List<Device> getAdditionalResolvedDevicesBeforeMovingToAnotherZone(@NonNull Set<Device> remainingDevices);

    /**
     * Varargs: a call with only the tag passes an empty id array, not null.
     */
    List<Device> resolveAffectedDevicesByConnectorGroupCountChange(Tag tag, Long... connectorGroupId);

    @Transactional(readOnly = true)
    boolean isScannedDevicePresentInDefaultZone(@NonNull String address);

    @Transactional(readOnly = true)
    List<Device> getDevicesForMultiEdit(@NonNull Set<Long> filteredDevicesIds);;

    @Transactional(readOnly = true)
    Page<Device> getDevicesByDeviceFilter(@NonNull DeviceFilter filter);

    @Transactional(readOnly = true)
    int countDevicesByDeviceFilter(@NonNull DeviceFilter filter);

    /**
     * Writable transaction, unlike the surrounding read-only queries.
     */
    @Transactional
    long deleteAll(@NonNull Set<Device> zoneDevices);

    /**
     * A result of zero means no device matched both the uuid and the account's access.
     */
    @Transactional(readOnly = true)
    long countByUuidAndAccess(@NonNull String deviceUuid, @NonNull Long systemAccountId);

    /**
     * Negated predicate: true signals the failing case, so a caller must not read it as "has
     * access".
     */
    @Transactional(readOnly = true)
    boolean noAccess(@NonNull DeviceReduction reduction, @NonNull SystemAccount systemAccount);

    /**
     * Also negated: true means the device does not exist.
     */
    @Transactional(readOnly = true)
    boolean notExists(@NonNull DeviceReduction reduction);

}
