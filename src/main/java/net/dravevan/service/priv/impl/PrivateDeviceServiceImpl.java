/*
 * Implements the device service: it adds, deletes, edits and queries devices, starts discovery and
 * backups, and stores uploaded backups. Writes that add, remove or move a device, or change its
 * address, are first sent to the licensing client. The licensing lock is keyed by the license key
 * of the first-created group. Changes are then stored through repositories or the identity-based
 * database services with their mappers. Follow-up work such as change events, schedule
 * registration and discovery is registered with TxSynchronization.afterCommit instead of being run
 * inline. Both updateDevice overloads use changeDevice for address and zone changes, and both
 * update paths use updateZoneProxyState before zone update events are registered.
 */
package net.dravevan.service.priv.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.domain.NetxmsProxyState;
import net.dravevan._new.application.zone.domain.RemoteCoreProxyState;
import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan._new.infrastructure.rest.v2.data.api.CreateBackupRequest;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceInDto;
import net.dravevan.business.TxSynchronization;
import net.dravevan.business.backup.comparator.BackupComparator;
import net.dravevan.business.backup.filters.dynamic.UserDefinedDynamicFilterApplier;
import net.dravevan.business.backup.filters.dynamic.adapter.persitence.DynamicBackupFilterPersistence;
import net.dravevan.business.backup.filters.dynamic.adapter.persitence.DynamicBackupFiltersPersistenceImpl;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.event.backup.BackupUploadedEvent;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.User;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.repository.device.device_connection.DeviceConnectionRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.device.dto.DevicesUpdateResult;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.zone.event.ZoneUpdateEvent;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.event.ConfigurePasswordToDeviceBindingChanged;
import net.dravevan.unsorted.event.DeviceCredentialsToDeviceBindingChanged;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;
import net.dravevan.unsorted.event.EnablePasswordToDeviceBindingChanged;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.util.Base64;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core.backup.filter.Filter;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateRequest;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateResponse;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.LicenseOperationLock;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.filter.DynamicBackupFilterMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.job.push.output_group_device.OutputGroupDeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.schedule.ScheduleMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

/**
 * Default device API implementation.
 */
@Slf4j
@Builder
public class PrivateDeviceServiceImpl implements PrivateDeviceService {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final DiscoveryBackupService discoveryBackupService;
    @NonNull
    private final LicensingClient licensingClient;
    /**
     * Guards licensing calls. Each shown use calls beforeOperation with the group's license key
     * before a licensingClient call, and calls afterOperation with the same key in a finally
     * block. The pair therefore stays balanced even when the licensing call or the response
     * handling throws.
     */
    @NonNull
    private final LicenseOperationLock lock;
    @NonNull
    private final CoreApi coreApi;
    /**
     * Gives repositories by class on each call. The class mixes these entity repositories with the
     * database services below, which take Identity lists and return OperationResult data that the
     * matching mapper turns into entities.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;
    /**
     * Used only by the bulk zone move: it selects devices before their zone is written, and later
     * receives the same set to decide about discovery.
     */
    @NonNull
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;
    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;
    @NonNull
    private final DynamicBackupFilterMapper dynamicBackupFilterMapper;
    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;
    @NonNull
    private final BackupDatabaseService backupDatabaseService;
    @NonNull
    private final BackupMapper backupMapper;
    @NonNull
    private final OutputGroupDeviceDatabaseService outputGroupDeviceDatabaseService;
    @NonNull
    private final OutputGroupDeviceMapper outputGroupDeviceMapper;
    @NonNull
    private final ZoneDatabaseService zoneDatabaseService;
    @NonNull
    private final ZoneMapper zoneMapper;
    @NonNull
    private final TagDatabaseService tagDatabaseService;
    @NonNull
    private final TagMapper tagMapper;
    @NonNull
    private final ScheduleMapper scheduleMapper;
    /**
     * Passed to BackupComparator in createBackup, together with the device's ignored dynamic
     * filters, when an upload is compared with the latest stored backup.
     */
    @NonNull
    private final CompositeBackupFilterRegistry compositeBackupFilterRegistry;


    /**
     * Builds a new entity from the DTO's address and description. It then either marks the entity
     * to track the default schedule, when no schedule id is given, or attaches the named schedule.
     * It places the entity in the default zone and delegates to doCreateDevice with no user. On
     * this path no owner is set, and the ADD event is given a null user.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public DeviceEntity createDevice(@NonNull final DeviceInDto deviceInDto) throws ServiceException {
        log.info("Adding new device '{}'", deviceInDto);

        DeviceEntity newDevice = new DeviceEntity(deviceInDto.getAddress(), deviceInDto.getDescription());
        if (deviceInDto.getScheduleId() == null) {
            newDevice.setTrackDefaultSchedule(true);
        } else {
            // An unknown schedule id fails with NotFoundException here, before the address is
            // validated and before any licensing work.
            ScheduleEntity schedule = repositoryProvider.lookup(ScheduleRepository.class).findById(deviceInDto.getScheduleId());
            if (schedule == null) {
                throw new NotFoundException(String.format("Schedule with id %d not found", deviceInDto.getScheduleId()));
            }

            newDevice.setSchedule(schedule);
        }

        // Every device created through the DTO path starts in the default zone, so the duplicate
        // check in doCreateDevice compares the address only with devices in that zone.
        newDevice.setZone(repositoryProvider.lookup(ZoneRepository.class).findDefaultZone());

        return doCreateDevice(newDevice, null);
    }

    /**
     * Creates an entity the caller has already built, on behalf of the given user. The caller must
     * set a zone, because doCreateDevice reads its id and uuid. The caller must also set either a
     * schedule or the trackDefaultSchedule flag.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public DeviceEntity createDevice(@NonNull final DeviceEntity device, @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        return doCreateDevice(device, dravevanUser);
    }

    /**
     * Shared creation path. It trims and validates the address, confirms a fixed schedule still
     * exists, and rejects an address already used in the same zone. It then asks the licensing
     * server for a seat and stores the returned uuid. It fills schedule, group and owner, saves,
     * and registers the post-commit work. The license lock is held from the licensing request
     * until the after-commit lambda has been registered.
     */
    private DeviceEntity doCreateDevice(final DeviceEntity device, final DravevanUser dravevanUser)
            throws ServiceException {
        log.info("Adding new device '{}'", device.getAddress());

        // Trimming comes before validation and the duplicate lookup, so ' sw1 ' is validated,
        // compared and stored as 'sw1'.
        device.setAddress(device.getAddress().trim());

        // States the precondition that a device either has a schedule or tracks the default one.
        // Java checks assert statements only when assertions are enabled with -ea.
        assert device.getSchedule() != null || device.getTrackDefaultSchedule();

        if (!DeviceAddressValidator.isValid(device.getAddress())) {
            throw new ServiceException("Device address invalid");
        }

        // Boolean.FALSE.equals is null-safe: a null trackDefaultSchedule skips this existence
        // check, and only an explicit false with a fixed schedule triggers it.
        if (Boolean.FALSE.equals(device.getTrackDefaultSchedule())) {
            if (!repositoryProvider.lookup(ScheduleRepository.class).existsById(device.getSchedule().getId())) {
                throw new ServiceException("Schedule does not exist anymore");
            }
        }

        // The first-created group supplies the license key used both for the lock and for the
        // licensing request, and the new device is later attached to this same group.
        GroupEntity group = repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        // The duplicate check runs before the licensing call, so a known duplicate never reaches
        // the licensing server. The save below also maps any DataIntegrityViolationException to
        // the same DEVICE_DUPLICATION error code.
        if (repositoryProvider.lookup(DeviceRepository.class).findByAddressAndZoneId(device.getAddress(), device.getZone().getId()) != null) {
            throw new ServiceException("Device already exist", ErrorCode.DEVICE_DUPLICATION);
        }

        ZoneEntity deviceZone = device.getZone();

        // The request carries exactly one zone with exactly one address. That is why the
        // response's zones and approved devices are each read with a single iterator().next()
        // below.
        Collection<DevicesAdditionRequest.Zone> zones = Collections.singleton(DevicesAdditionRequest.Zone.builder()
                .zoneUuid(deviceZone.getUuid())
                .address(device.getAddress())
                .build());


        try {
            lock.beforeOperation(group.getLicenseKey());


            DevicesAdditionResponse response;
            try {
                // A LicensingException is rethrown as ServiceException with its message and error
                // code. The outer finally still releases the lock for that path.
                response = licensingClient.deviceAddition(group.getLicenseKey(), zones);
            } catch (LicensingException e) {
                log.warn("Failed to add device '{}'", e.getMessage());
                throw new ServiceException(e.getMessage(), e.getErrorCode());
            }

            // A denial of the whole request is mapped by reason: LICENSE_NOT_FOUND and
            // LICENSE_AMOUNT_EXCEEDED become ServiceException, and any other reason becomes
            // UnsupportedOperationException. The latter is an unchecked exception, so Spring's
            // default rules treat it as a rollback case without the rollbackFor entry.
            if (response.isDenied()) {
                switch (response.getDenialReason()) {
                    case LICENSE_NOT_FOUND:
                        log.info("Failed to add device because license not found");
                        throw new ServiceException("License not found");
                    case LICENSE_AMOUNT_EXCEEDED:
                        log.info("Failed to add device because license seats amount is exceeded");
                        throw new ServiceException("License seats amount exceeded");
                    default:
                        throw new UnsupportedOperationException(
                                "Unsupported operation for value: " + response.getDenialReason());
                }
            }

            // Even when the request as a whole is allowed, the single zone entry can carry its own
            // denial. Both levels must therefore pass before an approved device is read.
            DevicesAdditionResponse.Zone zone = response.getZones().iterator().next();
            if (Objects.nonNull(zone.getDenialReason())) {
                switch (zone.getDenialReason()) {
                    case NO_FREE_LICENSES_AVAILABLE:
                        log.info("Failed to add device because no free license seats are available");
                        throw new ServiceException("No license available");
                    case ZONE_NOT_FOUND:
                        log.info("Zone does not exists on licensing server");
                        throw new ServiceException("Zone does not exists on licensing server");
                    default:
                        throw new UnsupportedOperationException(
                                "Unsupported operation for value: " + zone.getDenialReason());
                }
            }

            // The approved device's uuid becomes the local device uuid. Later licensing removal
            // and update calls, and the core's state lookups in this class, address the device by
            // this uuid.
            DevicesAdditionResponse.Device remoteDevice = zone.getApprovedDevices().iterator().next();


            device.setUuid(remoteDevice.getUuid());

            // A device that tracks the default schedule gets the current default schedule here,
            // after licensing approval, rather than in createDevice.
            if (Boolean.TRUE.equals(device.getTrackDefaultSchedule())) {
                device.setSchedule(repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue());
            }

            device.setGroup(group);

            // An owner is set only when a user with an account is given; devices created through
            // the DTO path have no owner.
            if (Objects.nonNull(dravevanUser) && Objects.nonNull(dravevanUser.getAccount())) {
                log.info("Setting owner '{}'", dravevanUser.getAccount());
                device.setOwner(dravevanUser.getAccount());
            }

            try {
                repositoryProvider.lookup(DeviceRepository.class).save(device);
            } catch (DataIntegrityViolationException dive) {
                throw new ServiceException("Device already exist", ErrorCode.DEVICE_DUPLICATION);
            }

            // Registered while the lock is still held. The lambda publishes the ADD event,
            // registers the device's schedule with the discovery and backup service, and then
            // applies the discover-or-backup-when-added settings.
            TxSynchronization.afterCommit(() -> {
                eventPublisher.publishEvent(
                        new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.ADD).withUserInfo((User) dravevanUser));

                discoveryBackupService.addSchedule(device.getSchedule());

                // check if device should be discovered
                checkIfDeviceShouldBeDiscoverOrBackupAfterAddedToSystem(device);
            });
        } finally {
            lock.afterOperation(group.getLicenseKey());
        }

        return device;
    }

    /**
     * Looks the device up first only to turn an unknown id into NotFoundException. The deletion
     * itself goes through the set-based overload, which does not compare the devices it finds with
     * the ids it was given.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public void deleteDevice(@NonNull final Long deviceId, DravevanUser dravevanUser)
            throws ServiceException {
        log.info("Deleting device with id '{}'", deviceId);

        DeviceEntity device = repositoryProvider.lookup(DeviceRepository.class).findById(deviceId, Collections.emptyList());
        if (device == null) {
            log.warn("Device does not exists");
            throw new NotFoundException(String.format("Device with id %d not found", deviceId));
        }

        deleteDevice(Collections.singleton(deviceId), dravevanUser);
    }

    /**
     * Loads the devices to collect their uuids and registers cancellation of their discovery and
     * backup jobs for after commit. It then deletes the rows. Under the license lock it asks the
     * licensing server to remove those uuids, and removes from the discovery and backup service
     * each schedule reporting no devices.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public void deleteDevice(@NonNull final Set<Long> deviceIds, DravevanUser dravevanUser)
            throws ServiceException {

        log.info("Deleting '{}' device(s)", deviceIds.size());

        // This identity list is used for the delete; the lookup below builds an equal list of its
        // own from the same ids.
        List<Identity> deviceIdentities = deviceIds.stream().map(Identity::of).collect(Collectors.toList());

        Set<DeviceEntity> devices = deviceDatabaseService.findAllByIdentityIn(
                deviceIds.stream().map(Identity::of).collect(Collectors.toList())).getData()
                .stream().map(deviceMapper::toEntity).collect(Collectors.toSet());

        Set<String> deviceUuidSet = new HashSet<>(deviceIds.size());

        //cancel discover and backup jobs for devices
        TxSynchronization.afterCommit(() -> discoveryBackupService.cancel(devices));

        // Uuids come from the loaded entities, so an id with no stored device adds nothing to the
        // licensing removal request.
        for (DeviceEntity device : devices) {
            deviceUuidSet.add(device.getUuid());
        }

        final long deletedDevices;

        // Rows are deleted before the licensing call. A licensing failure is then thrown as
        // ServiceException, which the method declares as a rollback exception.
        try {
            // A DataAccessException from the delete is logged with its stack trace only at debug
            // level and replaced by a generic ServiceException.
            deletedDevices = deviceDatabaseService.deleteAllByIdentityIn(deviceIdentities).getData();
        } catch (DataAccessException ex) {
            log.warn("Failed to remove '{}' device(s). Reason = '{}'", devices.size(), ex.getMessage());
            log.debug("Exception = ", ex);

            throw new ServiceException("Cannot remove device. Try again, please.");
        }

        GroupEntity group = repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        try {
            lock.beforeOperation(group.getLicenseKey());

            try {
                licensingClient.deviceRemoval(group.getLicenseKey(), deviceUuidSet);

            } catch (LicensingException e) {
                log.info("Failed to delete device. '{}'", e.getMessage());
                throw new ServiceException(e.getMessage());
            }

            //remove schedules that has no device linked
            for (ScheduleEntity schedule : repositoryProvider.lookup(ScheduleRepository.class).findAll()) {
                if (schedule.getUsedOnDevices() == 0) {
                    discoveryBackupService.removeSchedule(schedule);
                    log.debug("Removing schedule from discovery backup service. Not used by any devices. '{}'",
                            schedule);
                }
            }

            log.info("'{}' device(s) deleted", deletedDevices);

            // The REMOVE event carries the set of devices loaded before deletion, so listeners see
            // their last stored state.
            TxSynchronization.afterCommit(() -> {
                eventPublisher.publishEvent(
                        new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.REMOVE, devices).withUserInfo(
                                (User) dravevanUser));
            });
        } finally {
            lock.afterOperation(group.getLicenseKey());
        }
    }

    /**
     * An empty id collection means every device, because fetchDevices loads all devices for it.
     * Otherwise any unknown id ends with NotFoundException before a backup is requested.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo backupNow(@NonNull final Collection<Long> ids)
            throws ServiceException {
        return backupNow(fetchDevices(ids));
    }

    /**
     * Returns null for an empty set without contacting the service. A null BackupOperation from
     * the service becomes a ServiceException.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo backupNow(@NonNull final Set<DeviceEntity> devices)
            throws ServiceException {
        log.debug("Requesting backup with '{}' device(s)", devices.size());

        if (!devices.isEmpty()) {
            BackupOperation op = discoveryBackupService.backup(devices);
            if (op == null) {
                throw new ServiceException("Cannot backup devices, 'Discovery & Backup' service is stopped");
            }
            return op.getInitProcessInfo();
        }

        return null;
    }

    /**
     * Hands the devices the repository reports as undiscovered to discoverNow, which returns null
     * when there are none.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo discoverUnDiscovered() throws ServiceException {
        Set<DeviceEntity> undiscoveredDevices =
                repositoryProvider.lookup(DeviceRepository.class).findAllUndiscoveredDevices();

        return discoverNow(undiscoveredDevices);
    }

    /**
     * Same id rules as backupNow: empty means all devices, and unknown ids fail with
     * NotFoundException.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo discoverNow(@NonNull final Collection<Long> ids)
            throws ServiceException {
        return discoverNow(fetchDevices(ids));
    }

    /**
     * Returns null for an empty set without contacting the service. A null DiscoveryOperation from
     * the service becomes a ServiceException.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo discoverNow(@NonNull final Set<DeviceEntity> devices)
            throws ServiceException {
        log.debug("Requesting discovery with '{}' device(s)", devices.size());

        if (!devices.isEmpty()) {
            DiscoveryOperation op = discoveryBackupService.discover(devices);
            if (op == null) {
                throw new ServiceException("Cannot discover devices, 'Discovery & Backup' is stopped");
            }
            return op.getInitProcessInfo();
        }

        return null;
    }

    /**
     * Empty ids select all devices; a non-empty collection is resolved through the database
     * service and checked with validateDevicesExistence. Example: ids [1, 2, 3] with only 1 and 3
     * stored load two devices, and the check fails naming 2.
     */
    private Set<DeviceEntity> fetchDevices(final Collection<Long> ids) throws NotFoundException {
        Set<DeviceEntity> devicesToDiscovery;
        if (ids.isEmpty()) {
            // all devices
            devicesToDiscovery = repositoryProvider.lookup(DeviceRepository.class).findAll();
        } else {
            devicesToDiscovery = deviceDatabaseService.findAllByIdentityIn(
                            ids.stream().map(Identity::of).collect(Collectors.toList())).getData().stream()
                    .map(deviceMapper::toEntity)
                    .collect(Collectors.toSet());

            validateDevicesExistence(devicesToDiscovery, ids);
        }

        return devicesToDiscovery;
    }

    /**
     * Compares sizes only. When fewer devices than ids come back, the found ids are removed from
     * the given collection and the rest are reported in the exception. The caller's collection is
     * changed in place, so it must be mutable.
     */
    private void validateDevicesExistence(Collection<DeviceEntity> devices, Collection<Long> ids)
            throws NotFoundException {
        if (devices.size() != ids.size()) {
            ids.removeAll(devices.stream().map(AbstractEntity::getId).collect(Collectors.toList()));

            log.warn("Devices not found '{}'", Arrays.toString(ids.toArray()));
            throw new NotFoundException("Devices not found " + Arrays.toString(ids.toArray()));
        }
    }

    /**
     * Edits one device from the DTO. It resolves the schedule choice, copies address and
     * description to output group device rows, and applies an address change through changeDevice,
     * which also asks the licensing server. It then reschedules, saves and registers a MODIFY
     * event. The zone never changes here, since changeDevice receives null as the new zone.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public DeviceEntity updateDevice(@NonNull final DeviceInDto deviceInDto, DravevanUser dravevanUser)
            throws ServiceException {

        log.info("Updating device - '{}'", deviceInDto);

        final GroupEntity group = repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();


        // Loads the device with its zone so changeDevice can read the zone's id and name; an
        // unknown id becomes NotFoundException.
        DeviceEntity persistedDevice = deviceDatabaseService.findAllByIdentityInAndFetchZone(
                        Collections.singletonList(Identity.of(deviceInDto.getId())))
                .getData().stream().map(deviceMapper::toEntity).collect(Collectors.toSet()).stream().findFirst()
                .orElseThrow(() -> new NotFoundException("Device not found"));

        ScheduleEntity newSchedule = null;

        // A schedule id of -1 selects the default schedule and sets trackDefaultSchedule. Any
        // other non-null id selects a fixed schedule that must exist. A null id leaves both flag
        // and schedule untouched, because newSchedule stays null and reScheduleDeviceBackup then
        // does nothing.
        final Long scheduleId = deviceInDto.getScheduleId();
        if (scheduleId != null && scheduleId == -1L) {
            persistedDevice.setTrackDefaultSchedule(true);
            newSchedule = repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();
        } else if (scheduleId != null) {
            persistedDevice.setTrackDefaultSchedule(false);
            newSchedule = repositoryProvider.lookup(ScheduleRepository.class).findById(scheduleId);
            if (newSchedule == null) {
                throw new NotFoundException(String.format("Schedule with id %d not found", scheduleId));
            }
        }

        //if description address changed
        if ((Objects.nonNull(deviceInDto)
                && !Objects.equals(persistedDevice.getAddress(), deviceInDto.getAddress()))
                || !Objects.equals(persistedDevice.getDescription(), deviceInDto.getDescription())) {
            // Output group device rows hold their own copy of address and description, so they are
            // rewritten whenever either value differs from the stored device. This happens before
            // changeDevice checks the address for duplicates.
            outputGroupDeviceDatabaseService.updateAddressAndDescriptionByDeviceIdentityIn(
                    Collections.singletonList(Identity.of(persistedDevice.getId())), deviceInDto.getAddress(), deviceInDto.getDescription());
        }

        persistedDevice.setDescription(deviceInDto.getDescription());

        // Only a differing address is passed on, and null tells changeDevice there is no address
        // change. Example: stored 'sw1' and DTO 'sw1' give null, so the duplicate check and the
        // licensing call are skipped. DTO 'sw2' gives 'sw2'.
        final String addressToChange = Objects.equals(deviceInDto.getAddress(), persistedDevice.getAddress()) ?
                null :
                deviceInDto.getAddress();

        // changeDevice returns true only after the licensing server accepted a change. Only then
        // is discovery considered, which depends on the discover-on-address-change setting.
        if (changeDevice(persistedDevice, addressToChange, null, group, dravevanUser)) {
            discoverDeviceAfterChangeIfConfigured(persistedDevice, group);
        }

        // Runs after changeDevice, so a rejected address change stops the method before the
        // schedule is touched.
        reScheduleDeviceBackup(persistedDevice, newSchedule);

        // save so the changes will be reflected in devices list
        persistedDevice = repositoryProvider.lookup(DeviceRepository.class).save(persistedDevice);

        // trigger entity change event for device so we can use fields which now have new values
        DeviceEntity finalPersistedDevice = persistedDevice;
        // The MODIFY event gets the instance returned by save, captured in a final variable so the
        // lambda can use it.
        TxSynchronization.afterCommit(
                () -> eventPublisher.publishEvent(new EntitySetChangeEvent(DeviceEntity.class,
                        EntitySetOperation.MODIFY, finalPersistedDevice).withUserInfo((User) dravevanUser)));

        return persistedDevice;
    }

    /**
     * Applies edits from a detached entity to the stored device. Address and zone go through
     * changeDevice, the owner changes only for administrators, and schedule and managed flag come
     * with schedule registration bookkeeping. The three bound credential fields may trigger
     * discovery or connection cleanup. The stored entity is changed in place; no explicit save
     * call is made here.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public void updateDevice(@NonNull final DeviceEntity device, final String newAddress, final String newOwnerName,
                             @NonNull final DravevanUser dravevanUser)
            throws ServiceException {

        log.info("Updating device '{}'", device.getAddress());

        final GroupEntity group = repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        // A device deleted since the caller loaded it ends the update with ServiceException before
        // anything is changed.
        DeviceEntity persistedDevice = repositoryProvider.lookup(DeviceRepository.class).findDevice(device.getId());
        if (Objects.isNull(persistedDevice)) {
            throw new ServiceException("Device does not exists anymore");
        }

        // Output group device rows are rewritten when a non-null new address differs from the
        // stored one, or when the description differs.
        if ((!Objects.equals(persistedDevice.getAddress(), newAddress) && newAddress != null)
                || !Objects.equals(persistedDevice.getDescription(), device.getDescription())) {
            outputGroupDeviceDatabaseService.updateAddressAndDescriptionByDeviceIdentityIn(
                    Collections.singletonList(Identity.of(device.getId())), newAddress, device.getDescription());
        }

        persistedDevice.setDescription(device.getDescription());

        // The zone counts as changed when the given entity's zone is not equal to the stored one.
        // Equal zones are passed as null, so changeDevice skips its zone branch.
        ZoneEntity newZone = !Objects.equals(device.getZone(), persistedDevice.getZone()) ?
                device.getZone() :
                null;

        if (changeDevice(persistedDevice, newAddress, newZone, group, dravevanUser)) {
            discoverDeviceAfterChangeIfConfigured(persistedDevice, group);
        }

        // Only a request from an administrator account can change the owner; for any other caller
        // newOwnerName is not read.
        if (Objects.nonNull(dravevanUser.getAccount()) && Role.ADMINISTRATOR == dravevanUser.getAccount().getRole()) {
            final Collection<SystemAccountEntity> affectedAccounts = new LinkedHashSet<>();
            final SystemAccountEntity currentOwnerAccount = persistedDevice.getOwner();

            // A null name or the literal 'None' means no owner, and any other name must match an
            // existing account or the update fails. Example: current owner A with name 'None'
            // clears the owner, and only A goes into affectedAccounts.
            final SystemAccountEntity newOwnerAccount =
                    (Objects.isNull(newOwnerName) || "None".equals(newOwnerName)) ?
                            null :
                            repositoryProvider.lookup(SystemAccountRepository.class).findByUsername(newOwnerName);

            if (Objects.nonNull(newOwnerName) && !"None".equals(newOwnerName) && Objects.isNull(newOwnerAccount)) {
                throw new ServiceException("Account with username " + newOwnerName + " does not exists");
            }

            // The previous and new owners are collected in insertion order, skipping nulls. The
            // owner-changed event then lists each account on either side of the change.
            if (!Objects.equals(currentOwnerAccount, newOwnerAccount)) {
                persistedDevice.setOwner(newOwnerAccount);

                if (Objects.nonNull(currentOwnerAccount)) {
                    affectedAccounts.add(currentOwnerAccount);
                }
                if (Objects.nonNull(newOwnerAccount)) {
                    affectedAccounts.add(newOwnerAccount);
                }


                TxSynchronization.afterCommit(
                        () -> eventPublisher.publishEvent(
                                DeviceOwnerChangedEvent.builder().affectedAccounts(affectedAccounts).build()
                                        .withUserInfo((User) dravevanUser)));
            }
        }

        // The schedule choice comes from the given entity. trackDefaultSchedule true picks the
        // current default schedule; anything else uses the entity's own schedule, which may be
        // null.
        final ScheduleEntity newSchedule;
        if (Boolean.TRUE.equals(device.getTrackDefaultSchedule())) {
            persistedDevice.setTrackDefaultSchedule(true);
            newSchedule = repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();
        } else {
            persistedDevice.setTrackDefaultSchedule(false);
            newSchedule = device.getSchedule();
        }

        final ScheduleEntity currentSchedule = persistedDevice.getSchedule();
        // A null new schedule never counts as a change; the managed flags of both entities are
        // compared with Objects.equals.
        final boolean scheduleChanged = Objects.nonNull(newSchedule) && !newSchedule.equals(currentSchedule);
        final boolean managedChanged = !Objects.equals(persistedDevice.isManaged(), device.isManaged());

        if (scheduleChanged) {
            persistedDevice.setSchedule(newSchedule);
        }
        if (managedChanged) {
            persistedDevice.setManaged(device.isManaged());
        }

        // The schedule is registered after commit only for a device that ends up managed, and only
        // when its schedule or managed flag actually changed.
        if (persistedDevice.isManaged() && (scheduleChanged || managedChanged)) {
            TxSynchronization.afterCommit(
                    () -> discoveryBackupService.addSchedule(persistedDevice.getSchedule()));
        }

        // The previous schedule can be removed when the schedule changed or the device was
        // switched to unmanaged. It is removed only when countAllByScheduleAndManagedIsTrue
        // returns 0. The count is taken now, inside the transaction, while the removal itself is
        // deferred to after commit.
        if (scheduleChanged || (managedChanged && !device.isManaged())) {
            int scheduleUsage = (int) repositoryProvider.lookup(DeviceRepository.class)
                    .countAllByScheduleAndManagedIsTrue(currentSchedule);
            if (scheduleUsage == 0) {
                TxSynchronization.afterCommit(() -> {
                    log.debug("Removing schedule from 'Discovery backup service'. No used by any devices. "
                            + "'{}'", currentSchedule);
                    discoveryBackupService.removeSchedule(currentSchedule);
                });
            }
        }

        // The first-created settings row is read once and used by all three binding blocks below.
        SystemSettings systemSettings =
                repositoryProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);
        boolean shouldRemoveDeviceConnection = false;
        boolean shouldRunDiscoveryCauseDcChanged = false;

        // The three bindings follow one rule. A change sets the matching discovery flag and
        // registers a binding-changed event. Removing a binding while re-discovery on removal is
        // off clears the flag and marks the device's connections for deletion. Only this
        // credential block also checks the discover-when-credentials-added setting when a new
        // value is bound. Example: removing the credential with
        // isReDiscoverAffectedWhenCredentialsRemoved false gives shouldRunDiscoveryCauseDcChanged
        // false and shouldRemoveDeviceConnection true.
        if (Util.notEquals(persistedDevice.getBoundDeviceCredential(), device.getBoundDeviceCredential())) {
            log.info("Updating bound device credential to '{}'", device.getBoundDeviceCredential());
            persistedDevice.setBoundDeviceCredential(device.getBoundDeviceCredential());
            shouldRunDiscoveryCauseDcChanged = true;
            TxSynchronization.afterCommit(
                    () -> eventPublisher.publishEvent(new DeviceCredentialsToDeviceBindingChanged()));

            if (Objects.nonNull(persistedDevice.getBoundDeviceCredential())
                    && !systemSettings.isDiscoverUnDiscoveredWhenCredentialsAdded()) {
                shouldRunDiscoveryCauseDcChanged = false;
            }
            if (Objects.isNull(persistedDevice.getBoundDeviceCredential()) && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                shouldRunDiscoveryCauseDcChanged = false;
                shouldRemoveDeviceConnection = true;
            }
        }

        boolean shouldRunDiscoveryCauseEpChanged = false;
        // Unlike the credential block, binding a new enable password always asks for discovery;
        // only removing it is governed by settings.
        if (Util.notEquals(persistedDevice.getBoundEnablePassword(), device.getBoundEnablePassword())) {
            log.info("Updating bound enable password to '{}'", device.getBoundEnablePassword());
            persistedDevice.setBoundEnablePassword(device.getBoundEnablePassword());
            shouldRunDiscoveryCauseEpChanged = true;
            TxSynchronization.afterCommit(
                    () -> eventPublisher.publishEvent(new EnablePasswordToDeviceBindingChanged()));

            if (Objects.isNull(persistedDevice.getBoundEnablePassword()) && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                shouldRunDiscoveryCauseEpChanged = false;
                shouldRemoveDeviceConnection = true;
            }
        }

        boolean shouldRunDiscoveryCauseCpChanged = false;
        // Handles the configure password with the same rules as the enable password block.
        if (Util.notEquals(persistedDevice.getBoundConfigurePassword(), device.getBoundConfigurePassword())) {
            log.info("Updating bound configure password to '{}'", device.getBoundConfigurePassword());
            persistedDevice.setBoundConfigurePassword(device.getBoundConfigurePassword());
            shouldRunDiscoveryCauseCpChanged = true;

            TxSynchronization.afterCommit(
                    () -> eventPublisher.publishEvent(new ConfigurePasswordToDeviceBindingChanged()));

            if (Objects.isNull(persistedDevice.getBoundConfigurePassword()) && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                shouldRunDiscoveryCauseCpChanged = false;
                shouldRemoveDeviceConnection = true;
            }
        }

        // Connections are deleted inside the transaction, not after commit, when any of the three
        // bindings was removed without re-discovery.
        if (shouldRemoveDeviceConnection) {
            //remove device connection
            repositoryProvider.lookup(DeviceConnectionRepository.class).deleteAllByDevice(persistedDevice);
        }

        // A single discovery covers any number of changed bindings, because the three flags are
        // combined with OR.
        if (shouldRunDiscoveryCauseDcChanged || shouldRunDiscoveryCauseEpChanged || shouldRunDiscoveryCauseCpChanged) {
            TxSynchronization.afterCommit(
                    () -> discoveryBackupService.discoveryAsync(Collections.singletonList(persistedDevice)));
        }

        // Device state is read from the core's operation management by uuid, so the MODIFY event
        // below carries the current state.
        persistedDevice.setDeviceState(coreApi.getOpManagement().getDeviceState(persistedDevice.getUuid()));

        TxSynchronization.afterCommit(() -> eventPublisher.publishEvent(
                new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.MODIFY, persistedDevice).withUserInfo(
                        (User) dravevanUser)));
    }

    /**
     * Applies one bulk edit to many devices in stages. First ids that were not found are dropped;
     * then the zone, managed flag, schedule, device credential, enable password, configure
     * password and owner stages run, each only when its section is present. Each stage splits
     * candidates into devices needing a change and devices already matching, and writes the
     * changed ones with one database call by identity. Schedule additions and removals, discovery
     * and connection cleanup are collected and carried out at the end.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public DevicesUpdateResult updateDevices(@NonNull final DevicesUpdateRequest updateRequest,
                                             @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        log.info("Updating '{}' device(s). '{}'", updateRequest.getDevices().size(), updateRequest);

        log.debug("[updateDevices] Checking sanity...");
        // Owner changes apply only when the request has an owner section and the caller's account
        // is an administrator. This flag is also passed to the fetch query below.
        boolean updateOwner =
                Objects.nonNull(updateRequest.getOwnerUpdate()) && Objects.nonNull(dravevanUser.getAccount()) &&
                        Role.ADMINISTRATOR == dravevanUser.getAccount().getRole();

        log.debug("[updateDevices] Fetching devices...");

        // One query loads every requested device with the related data the stages read. The
        // results are indexed by id and by uuid, because licensing responses name devices by uuid.
        final List<DeviceEntity> persistedDevices = deviceDatabaseService.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(
                        updateRequest, updateOwner)
                .getData()
                .stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toList());

        log.debug("[updateDevices] Preparing collections...");
        // The new owner is marked as affected before any device is checked, so it is listed even
        // if every device already belongs to it.
        Collection<SystemAccountEntity> affectedAccounts = new HashSet<>();
        if (updateOwner && Objects.nonNull(updateRequest.getOwnerUpdate().getOwner())) {
            affectedAccounts.add(updateRequest.getOwnerUpdate().getOwner());
        }

        HashMap<Long, DeviceEntity> persistedDeviceMapById = new HashMap<>();
        HashMap<String, DeviceEntity> persistedDeviceMapByUuid = new HashMap<>();

        persistedDevices.forEach(item -> persistedDeviceMapById.put(item.getId(), item));
        persistedDevices.forEach(item -> persistedDeviceMapByUuid.put(item.getUuid(), item));


        Collection<DeviceEntity> unBoundedCredentialsOrEnablePassword = new HashSet<>();
        Collection<ScheduleEntity> removeScheduleCandidates = new HashSet<>();
        Collection<ScheduleEntity> addScheduleCandidates = new HashSet<>();
        // Shared by the credential and both password stages. The password stages act only on a
        // device not already in this set, so a device queued by an earlier stage is not evaluated
        // again.
        Collection<DeviceEntity> discoveryRequired = new HashSet<>(persistedDevices.size());

        List<DeviceEntity> updateCandidates = new ArrayList<>(updateRequest.getDevices());
        // The final counts are these sets' sizes. A device handled in several stages is therefore
        // counted by DeviceEntity equality, and one device can sit in both sets when one stage
        // changed it and another found it matching.
        Set<DeviceEntity> updateRequiredDevices = new LinkedHashSet<>();
        Set<DeviceEntity> updateNotRequiredDevices = new LinkedHashSet<>();

        DevicesUpdateResult result = new DevicesUpdateResult(updateRequest.getDevices().size());

        log.debug("[updateDevices] Filtering non existing devices...");

        // Removal goes through the iterator so updateCandidates can be pruned while it is walked.
        // Each id without a loaded device adds one to the not-found count and takes no part in
        // later stages.
        Iterator<DeviceEntity> updatedDevicesIterator = updateCandidates.iterator();
        while (updatedDevicesIterator.hasNext()) {
            DeviceEntity updatedDevice = updatedDevicesIterator.next();

            DeviceEntity persistedDevice = persistedDeviceMapById.get(updatedDevice.getId());
            if (Objects.isNull(persistedDevice)) {
                result.incrementNotFoundDevicesCount();
                updatedDevicesIterator.remove();
                log.debug("Unable to update device '{}'. Not found in database", updatedDevice);
            }
        }

        // Zone stage. Devices already in the target zone are left unchanged. Devices whose address
        // already exists in the target zone are counted as conflicts and skipped. The rest go into
        // one multi-device licensing request with their uuid and the target zone uuid, and both
        // their old zone and the target zone are remembered for refreshing.
        if (Objects.nonNull(updateRequest.getZoneUpdate())) {
            log.debug("[updateDevices] Updating devices zone...");

            final GroupEntity group =
                    repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

            MultiDeviceUpdateRequest.MultiDeviceUpdateRequestBuilder requestBuilder =
                    MultiDeviceUpdateRequest.builder();
            requestBuilder.licenseKey(group.getLicenseKey());
            Set<ZoneEntity> affectedZones = new LinkedHashSet<>();
            Set<DeviceEntity> requestedZoneUpdateDevices = new LinkedHashSet<>();

            for (DeviceEntity device : updateCandidates) {
                ZoneEntity updateRequestZone = updateRequest.getZoneUpdate().getZone();

                DeviceEntity persistedDevice = persistedDeviceMapById.get(device.getId());
                if (!Objects.equals(updateRequest.getZoneUpdate().getZone(), persistedDevice.getZone())) {
                    // The address checked for a conflict is the one carried by the request entity,
                    // while zone and uuid come from the stored device.
                    if (repositoryProvider.lookup(DeviceRepository.class).isAddressPresentInZone(device.getAddress(),
                            updateRequestZone.getId())) {
                        result.incrementAlreadyExistInZoneDevicesCount();
                    } else {
                        affectedZones.add(persistedDevice.getZone());
                        affectedZones.add(updateRequest.getZoneUpdate().getZone());
                        requestBuilder.device(MultiDeviceUpdateRequest.Device.builder()
                                .uuid(persistedDevice.getUuid())
                                .newZoneUuid(updateRequest.getZoneUpdate().getZone().getUuid())
                                .build());
                        requestedZoneUpdateDevices.add(persistedDevice);
                    }
                } else {
                    updateNotRequiredDevices.add(device);
                }
            }

            MultiDeviceUpdateRequest multiDeviceUpdateRequest = requestBuilder.build();

            Set<DeviceEntity> connectorChangedDevices = Sets.newHashSet();
            // The licensing server is called only when at least one device needs a move; otherwise
            // neither the lock nor licensingClient is used.
            if (!multiDeviceUpdateRequest.getDevices().isEmpty()) {
                try {
                    lock.beforeOperation(group.getLicenseKey());

                    log.debug("[updateDevices] Approving by licensing server...");

                    MultiDeviceUpdateResponse response =
                            licensingClient.devicesUpdate(multiDeviceUpdateRequest);

                    log.debug("[updateDevices] Approved by licensing server - '{}'", response.isOk());

                    List<DeviceEntity> zoneUpdateApprovedDevices = new ArrayList<>();
                    // Each response device is either denied or approved. A denied device is
                    // counted under its reason and dropped from updateCandidates by uuid, so later
                    // stages skip it. An approved device's stored entity takes the target zone.
                    for (MultiDeviceUpdateResponse.Device device : response.getDevices()) {
                        if (device.isDenied()) {
                            switch (device.getDenialReason()) {
                                case DEVICE_ALREADY_EXIST:
                                    result.incrementAlreadyExistInZoneDevicesCount();
                                    break;
                                case DEVICE_NOT_FOUND:
                                    result.incrementNotFoundDevicesCount();
                                    break;
                                case ZONE_NOT_FOUND:
                                    result.incrementZoneNotFoundDevicesCount();
                                    break;
                                // An unknown denial reason ends the whole bulk update with
                                // IllegalStateException, an unchecked exception.
                                default:
                                    throw new IllegalStateException(
                                            "Unsupported denial reason + " + device.getDenialReason());
                            }

                            updateCandidates.removeIf(d -> Objects.equals(d.getUuid(), device.getUuid()));
                        } else {
                            DeviceEntity persistedDevice = persistedDeviceMapByUuid.get(device.getUuid());
                            zoneUpdateApprovedDevices.add(persistedDevice);

                            persistedDevice.setZone(updateRequest.getZoneUpdate().getZone());
                        }
                    }

                    if (!zoneUpdateApprovedDevices.isEmpty()) {
                        updateRequiredDevices.addAll(zoneUpdateApprovedDevices);

                        zoneUpdateApprovedDevices.forEach(item -> item.setZone(updateRequest.getZoneUpdate().getZone()));

                        // The connector resolver receives the approved devices and target zone
                        // before the zone column is written, and the devices it returns are passed
                        // to discoverIfRequired after the zone stage.
                        connectorChangedDevices.addAll(
                                deviceConnectorChangeResolver.resolveDevicesBeforeMovingToAnotherZone(
                                        zoneUpdateApprovedDevices,
                                        updateRequest.getZoneUpdate().getZone()));

                        Set<Long> zoneUpdateApprovedDeviceIds = zoneUpdateApprovedDevices.stream()
                                .map(AbstractEntity::getId)
                                .collect(Collectors.toSet());

                        // The zone is written in one statement for all approved ids. Then the
                        // target zone's number is looked up and copied to their output group
                        // device rows. A zone that cannot be found at this point ends with
                        // ServiceException.
                        long updated = deviceDatabaseService.updateZoneByIdentityIn(updateRequest,
                                zoneUpdateApprovedDeviceIds.stream().map(Identity::of).collect(Collectors.toList())).getData();
                        String zoneNumber = repositoryProvider.lookup(ZoneRepository.class).findById(updateRequest.getZoneUpdate().getZone().getId())
                                .map(ZoneEntity::getNumber).orElseThrow(() -> new ServiceException("Zone not found"));
                        outputGroupDeviceDatabaseService.updateZoneNumberByDeviceIdentityIn(zoneUpdateApprovedDeviceIds.stream().map(
                                Identity::of).collect(Collectors.toList()), zoneNumber);

                        log.debug("[updateDevices] Updated zone to '{}' on '{}' of '{}' devices",
                                updateRequest.getZoneUpdate().getZone().getName(), updated,
                                zoneUpdateApprovedDevices.size());
                    } else {
                        log.debug("[updateDevices] Devices zone not updated. '{}' not approved by licensing",
                                zoneUpdateApprovedDevices.size());
                    }
                } catch (LicensingException e) {
                    // A LicensingException is wrapped together with its cause, and the finally
                    // block releases the lock on every path.
                    log.warn("Failed to update '{}' devices", updateCandidates.size(), e);
                    throw new ServiceException(e.getMessage(), e);
                } finally {
                    lock.afterOperation(group.getLicenseKey());
                }
            } else {
                log.debug("[updateDevices] Zone update not required");
            }

            // The old and new zones are reloaded by uuid, and each gets fresh device and tag
            // counts and proxy state before a ZoneUpdateEvent is registered for it. One
            // DeviceZoneChangedEvent follows for the whole batch. Zones of denied devices are
            // refreshed too.
            if (!affectedZones.isEmpty()) {

                List<Identity> zoneIdentities =
                        affectedZones.stream().map(ZoneEntity::getUuid).map(Identity::of).collect(Collectors.toList());
                affectedZones = zoneDatabaseService.findAllByIdentityIn(zoneIdentities).getData().stream()
                        .map(zoneMapper::toEntity)
                        .collect(Collectors.toSet());

                for (ZoneEntity affectedZone : affectedZones) {
                    affectedZone.setDevicesCount(
                            repositoryProvider.lookup(DeviceRepository.class).countByZone(affectedZone));

                    OperationResult<Long> tagCountResult = tagDatabaseService
                            .countByZonesIn(Collections.singletonList(Identity.of(affectedZone.getId())));
                    affectedZone.setTagsCount(tagCountResult.getData());

                    updateZoneProxyState(affectedZone,
                            coreApi.getOpManagement().getZoneConnectionState(affectedZone.getUuid()));

                    TxSynchronization.afterCommit(
                            () -> eventPublisher.publishEvent(
                                    new ZoneUpdateEvent(affectedZone).withUserInfo((User) dravevanUser)));
                }

                TxSynchronization.afterCommit(() -> eventPublisher.publishEvent(new DeviceZoneChangedEvent()));
            }

            // Discovery through the resolver happens directly. Job discard is registered for after
            // commit and covers every device that was sent for a move, approved or denied.
            deviceConnectorChangeResolver.discoverIfRequired(connectorChangedDevices);
            TxSynchronization.afterCommit(
                    () -> coreApi.getOpManagement().discardDeviceJob(requestedZoneUpdateDevices));
        }

        // Read once for the credential and password stages below.
        SystemSettings systemSettings =
                repositoryProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

        Set<DeviceEntity> updateManageDevices = new LinkedHashSet<>();
        // Managed stage. A device whose flag differs is switched. Without a schedule section,
        // switching on makes its current schedule an add candidate and switching off makes it a
        // remove candidate. These checks compare with the stored flag before setManaged runs
        // below. With a schedule section, the schedule stage does this bookkeeping using
        // updateManageDevices.
        if (Objects.nonNull(updateRequest.getManageDeviceUpdate())) {
            log.debug("[updateDevices] Updating devices 'managed' flag...");

            for (DeviceEntity updateCandidate : updateCandidates) {
                DeviceEntity persistedDevice = persistedDeviceMapById.get(updateCandidate.getId());
                if (!Objects.equals(updateRequest.getManageDeviceUpdate().isManage(), persistedDevice.isManaged())) {
                    updateManageDevices.add(persistedDevice);
                } else {
                    updateNotRequiredDevices.add(persistedDevice);
                }

                if (Objects.isNull(updateRequest.getScheduleUpdate())) {
                    if (updateRequest.getManageDeviceUpdate().isManage() && !persistedDevice.isManaged()) {
                        addScheduleCandidates.add(persistedDevice.getSchedule());
                    } else if (!updateRequest.getManageDeviceUpdate().isManage() && persistedDevice.isManaged()) {
                        removeScheduleCandidates.add(persistedDevice.getSchedule());
                    }
                }
            }

            if (!updateManageDevices.isEmpty()) {
                updateRequiredDevices.addAll(updateManageDevices);

                updateManageDevices.forEach(item -> {
                    item.setManaged(updateRequest.getManageDeviceUpdate().isManage());
                    result.incrementUpdatedDevicesCount();
                });

                List<Identity> updateManagedDevicesIdentities =
                        updateManageDevices.stream().map(item -> Identity.of(item.getId())).collect(Collectors.toList());
                long updated = deviceDatabaseService.updateManagedByIdentityIn(updateRequest, updateManagedDevicesIdentities).getData();

                log.debug("[updateDevices] Updated 'managed' to '{}' on '{}' of '{}' devices",
                        updateRequest.getManageDeviceUpdate().isManage(), updated, updateManageDevices.size());
            } else {
                log.debug("[updateDevices] 'managed' flag update not required");
            }
        }

        // Schedule stage. The target schedule is the current default when default tracking is
        // requested; otherwise it is the stored schedule whose id the request names.
        if (Objects.nonNull(updateRequest.getScheduleUpdate())) {
            log.debug("[updateDevices] Updating devices schedule...");

            Set<DeviceEntity> updateScheduleDevices = new LinkedHashSet<>();

            //find new schedule
            ScheduleEntity newSchedule;
            if (updateRequest.getScheduleUpdate().isTrackDefaultSchedule()) {
                newSchedule = repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();
            } else {
                newSchedule = repositoryProvider.lookup(ScheduleRepository.class).findById(updateRequest.
                        getScheduleUpdate().getSchedule().getId());
            }

            for (DeviceEntity updateCandidate : updateCandidates) {
                DeviceEntity persistedDevice = persistedDeviceMapById.get(updateCandidate.getId());
                // Switching to default tracking changes only devices whose flag is explicitly
                // false; a null or true flag counts as already tracking.
                if (updateRequest.getScheduleUpdate().isTrackDefaultSchedule()) {
                    if (Boolean.FALSE.equals(persistedDevice.getTrackDefaultSchedule())) {
                        updateScheduleDevices.add(persistedDevice);

                        // need to re-check schedule as old and new will be same so at this
                        // point the updated device from above get new schedule
                        if (!Objects.equals(persistedDevice.getSchedule(),
                                updateRequest.getScheduleUpdate().getSchedule())) {
                            removeScheduleCandidates.add(persistedDevice.getSchedule());
                        }
                    } else {
                        updateNotRequiredDevices.add(persistedDevice);
                    }
                } else {
                    // A device needs no change only when it already has the requested schedule and
                    // does not track the default. Example: a device on S1 that tracks the default
                    // is still updated when S1 is requested, so its flag becomes false.
                    if (Objects.equals(persistedDevice.getSchedule(),
                            updateRequest.getScheduleUpdate().getSchedule())
                            && !Boolean.TRUE.equals(persistedDevice.getTrackDefaultSchedule())) {
                        updateNotRequiredDevices.add(persistedDevice);
                    } else {
                        updateScheduleDevices.add(persistedDevice);

                        // need to re-check schedule as scheduled has also changed in request item
                        if (!Objects.equals(persistedDevice.getSchedule(),
                                updateRequest.getScheduleUpdate().getSchedule())) {
                            removeScheduleCandidates.add(persistedDevice.getSchedule());
                        }

                        // if update manage is requested device can be added or removed to discovery
                        // so we need to do that, otherwise current schedule is not changing
                        // otherwise current schedule scheduled should be removed (if is not used
                        // by another devices, than leave it)
                        if (Objects.nonNull(updateRequest.getManageDeviceUpdate())
                                && updateRequest.getManageDeviceUpdate().isManage()
                                && updateManageDevices.contains(persistedDevice)
                                && Objects.nonNull(newSchedule)) {
                            // Example: a managed device moving from schedule S1 to S2, with no
                            // managed section in the request, puts S1 into
                            // removeScheduleCandidates and S2 into addScheduleCandidates.
                            addScheduleCandidates.add(newSchedule);
                        } else if (Objects.nonNull(updateRequest.getManageDeviceUpdate())
                                && !updateRequest.getManageDeviceUpdate().isManage()
                                && updateManageDevices.contains(persistedDevice)) {
                            removeScheduleCandidates.add(persistedDevice.getSchedule());
                        } else if (persistedDevice.isManaged() && Objects.nonNull(newSchedule)) {
                            addScheduleCandidates.add(newSchedule);
                        }
                    }
                }
            }

            if (!updateScheduleDevices.isEmpty()) {
                updateRequiredDevices.addAll(updateScheduleDevices);

                DevicesUpdateRequest.ScheduleUpdate scheduleUpdateRequest = updateRequest.getScheduleUpdate();
                // Changed devices take the request's flag and schedule in memory. Their rows get
                // newSchedule, converted by scheduleMapper, in one update.
                updateScheduleDevices.forEach(item -> {
                    item.setTrackDefaultSchedule(scheduleUpdateRequest.isTrackDefaultSchedule());
                    item.setSchedule(scheduleUpdateRequest.getSchedule());
                    result.incrementUpdatedDevicesCount();
                });

                List<Identity> updateScheduleDevicesIdentities =
                        updateScheduleDevices.stream().map(item -> Identity.of(item.getId())).collect(Collectors.toList());
                long updated = deviceDatabaseService.updateScheduleByIdentityIn(
                        scheduleMapper.toModel(newSchedule), scheduleUpdateRequest.isTrackDefaultSchedule(), updateScheduleDevicesIdentities).getData();

                log.debug("[updateDevices] Updated schedule to '{}' on '{}' of '{}' devices. Track default = '{}'",
                        newSchedule.getName(), updated, updateScheduleDevices.size(),
                        updateRequest.getScheduleUpdate().isTrackDefaultSchedule());
            } else {
                log.debug("[updateDevices] Schedule update not required");
            }
        }

        // Credential stage. A device whose bound credential differs is queued for discovery, then
        // taken out again when a credential is bound while discover-when-added is off, or removed
        // while re-discovery on removal is off. The second case also marks its connections for
        // deletion. Example: removing the credential with
        // isReDiscoverAffectedWhenCredentialsRemoved false puts the device in
        // unBoundedCredentialsOrEnablePassword and not in discoveryRequired.
        if (Objects.nonNull(updateRequest.getCredentialUpdate())) {
            log.debug("[updateDevices] Updating bound devices credentials...");

            Set<DeviceEntity> updateCredentialDevice = new LinkedHashSet<>();
            for (DeviceEntity updateCandidate : updateCandidates) {
                DeviceEntity persistedDevice = persistedDeviceMapById.get(updateCandidate.getId());
                if (!Objects.equals(updateRequest.getCredentialUpdate().getCredential(),
                        persistedDevice.getBoundDeviceCredential())) {
                    updateCredentialDevice.add(persistedDevice);


                    discoveryRequired.add(persistedDevice);
                    if (Objects.nonNull(updateRequest.getCredentialUpdate().getCredential())
                            && !systemSettings.isDiscoverUnDiscoveredWhenCredentialsAdded()) {
                        discoveryRequired.remove(persistedDevice);
                    }
                    if (Objects.isNull(updateRequest.getCredentialUpdate().getCredential())
                            && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                        discoveryRequired.remove(persistedDevice);
                        unBoundedCredentialsOrEnablePassword.add(persistedDevice);
                    }
                } else {
                    updateNotRequiredDevices.add(persistedDevice);
                }
            }

            if (!updateCredentialDevice.isEmpty()) {
                updateRequiredDevices.addAll(updateCredentialDevice);

                updateCredentialDevice.forEach(item -> {
                    item.setBoundDeviceCredential(updateRequest.getCredentialUpdate().getCredential());
                    result.incrementUpdatedDevicesCount();
                });

                List<Identity> updateCredentialsDevicesIdentities =
                        updateCredentialDevice.stream().map(item -> Identity.of(item.getId())).collect(Collectors.toList());
                long updated = deviceDatabaseService.updateDeviceCredentialByIdentityIn(updateRequest, updateCredentialsDevicesIdentities).getData();

                log.debug("[updateDevices] Updated bound devices credentials to '[ID='{}']' on '{}' of '{}' devices",
                        updateRequest.getCredentialUpdate().getCredential() == null ?
                                null :
                                updateRequest.getCredentialUpdate().getCredential().getId(), updated,
                        updateCredentialDevice.size());

                // The binding-changed event is registered only when the database reports at least
                // one updated row.
                if (updated > 0L) {
                    TxSynchronization.afterCommit(
                            () -> eventPublisher.publishEvent(new DeviceCredentialsToDeviceBindingChanged()));
                }
            } else {
                log.debug("[updateDevices] Bound devices credentials update not required");
            }
        }

        // Follows the credential stage, except that binding a new enable password always keeps the
        // device queued, and a device already in discoveryRequired is left as it is.
        if (Objects.nonNull(updateRequest.getEnablePasswordUpdate())) {
            log.debug("[updateDevices] Updating devices bound enable password...");

            Set<DeviceEntity> updateEnablePasswordDevices = new LinkedHashSet<>();
            for (DeviceEntity updateCandidate : updateCandidates) {
                DeviceEntity persistedDevice = persistedDeviceMapById.get(updateCandidate.getId());
                if (!Objects.equals(updateRequest.getEnablePasswordUpdate().getEnablePassword(),
                        persistedDevice.getBoundEnablePassword())) {
                    updateEnablePasswordDevices.add(persistedDevice);

                    if (!discoveryRequired.contains(persistedDevice)) {
                        discoveryRequired.add(persistedDevice);

                        if (Objects.isNull(updateRequest.getEnablePasswordUpdate().getEnablePassword())
                                && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                            discoveryRequired.remove(persistedDevice);
                            unBoundedCredentialsOrEnablePassword.add(persistedDevice);
                        }
                    }
                } else {
                    updateNotRequiredDevices.add(persistedDevice);
                }
            }

            if (!updateEnablePasswordDevices.isEmpty()) {
                updateRequiredDevices.addAll(updateEnablePasswordDevices);

                updateEnablePasswordDevices.forEach(item -> {
                    item.setBoundEnablePassword(updateRequest.getEnablePasswordUpdate().getEnablePassword());
                    result.incrementUpdatedDevicesCount();
                });

                List<Identity> updateEnablePasswordDevicesIdentities =
                        updateEnablePasswordDevices.stream().map(item -> Identity.of(item.getId())).collect(Collectors.toList());
                long updated = deviceDatabaseService.updateEnablePasswordByIdentityIn(updateRequest, updateEnablePasswordDevicesIdentities).getData();

                log.debug("[updateDevices] Updated bound enable password to [ID='{}'] on '{}' of '{}' devices",
                        updateRequest.getEnablePasswordUpdate().getEnablePassword() == null ?
                                null :
                                updateRequest.getEnablePasswordUpdate().getEnablePassword().getId(), updated,
                        updateEnablePasswordDevices.size());

                // Registered only when at least one row was actually updated.
                if (updated > 0L) {
                    TxSynchronization.afterCommit(
                            () -> eventPublisher.publishEvent(new EnablePasswordToDeviceBindingChanged()));
                }
            } else {
                log.debug("[updateDevices] Bound enable password update not required");
            }
        }

        // Uses the same rules as the enable password stage, applied to the configure password.
        if (Objects.nonNull(updateRequest.getConfigurePasswordUpdate())) {
            log.info("[updateDevices] Updating devices bound configure password...");

            Set<DeviceEntity> updateConfigurePasswordDevices = new LinkedHashSet<>();
            for (DeviceEntity updateCandidate : updateCandidates) {
                DeviceEntity persistedDevice = persistedDeviceMapById.get(updateCandidate.getId());
                if (!Objects.equals(updateRequest.getConfigurePasswordUpdate().getConfigurePassword(),
                        persistedDevice.getBoundConfigurePassword())) {
                    updateConfigurePasswordDevices.add(persistedDevice);

                    if (!discoveryRequired.contains(persistedDevice)) {
                        discoveryRequired.add(persistedDevice);
                        if (Objects.isNull(updateRequest.getConfigurePasswordUpdate().getConfigurePassword())
                                && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                            discoveryRequired.remove(persistedDevice);
                            unBoundedCredentialsOrEnablePassword.add(persistedDevice);
                        }
                    }
                } else {
                    updateNotRequiredDevices.add(persistedDevice);
                }
            }

            if (!updateConfigurePasswordDevices.isEmpty()) {
                updateRequiredDevices.addAll(updateConfigurePasswordDevices);

                updateConfigurePasswordDevices.forEach(item -> {
                    item.setBoundConfigurePassword(updateRequest.getConfigurePasswordUpdate().getConfigurePassword());
                    result.incrementUpdatedDevicesCount();
                });

                List<Identity> updateConfigurePasswordDevicesIdentities =
                        updateConfigurePasswordDevices.stream().map(item -> Identity.of(item.getId())).collect(Collectors.toList());
                long updated = deviceDatabaseService.updateConfigurePasswordByIdentityIn(updateRequest, updateConfigurePasswordDevicesIdentities).getData();

                log.debug("[updateDevices] Updated bound configure password to [ID='{}'] on '{}' of '{}' devices",
                        updateRequest.getConfigurePasswordUpdate().getConfigurePassword() == null ?
                                null :
                                updateRequest.getConfigurePasswordUpdate().getConfigurePassword().getId(), updated,
                        updateConfigurePasswordDevices.size());

                // Registered only when at least one row was actually updated.
                if (updated > 0L) {
                    TxSynchronization.afterCommit(
                            () -> eventPublisher.publishEvent(new ConfigurePasswordToDeviceBindingChanged()));
                }
            } else {
                log.debug("[updateDevices] Bound configure password update not required");
            }
        }

        // Each non-null previous owner of a changed device joins affectedAccounts next to the new
        // owner added earlier, so one owner-changed event covers them all.
        if (updateOwner) {
            log.debug("[updateDevices] Updating devices owner...");

            Set<DeviceEntity> updateOwnerDevices = new LinkedHashSet<>();
            for (DeviceEntity updateCandidate : updateCandidates) {
                DeviceEntity persistedDevice = persistedDeviceMapById.get(updateCandidate.getId());

                SystemAccountEntity currentOwnerAccount = persistedDevice.getOwner();
                if (!Objects.equals(currentOwnerAccount, updateRequest.getOwnerUpdate().getOwner())) {
                    if (Objects.nonNull(currentOwnerAccount)) {
                        affectedAccounts.add(currentOwnerAccount);
                    }
                    updateOwnerDevices.add(persistedDevice);
                } else {
                    updateNotRequiredDevices.add(persistedDevice);
                }
            }

            if (!updateOwnerDevices.isEmpty()) {
                updateRequiredDevices.addAll(updateOwnerDevices);

                updateOwnerDevices.forEach(item -> {
                    item.setOwner(updateRequest.getOwnerUpdate().getOwner());
                    result.incrementUpdatedDevicesCount();
                });

                List<Identity> updateOwnerDevicesIdentities =
                        updateOwnerDevices.stream().map(item -> Identity.of(item.getId())).collect(Collectors.toList());
                long updated = deviceDatabaseService.updateOwnerByIdentityIn(updateRequest, updateOwnerDevicesIdentities).getData();

                log.debug("[updateDevices] Updated owner to '{}' on '{}' of '{}' devices",
                        updateRequest.getOwnerUpdate().getOwner() == null ?
                                null :
                                updateRequest.getOwnerUpdate().getOwner().getUsername(), updated,
                        updateOwnerDevices.size());
            } else {
                log.debug("[updateDevices] Owner update not required");
            }
        }

        if (!affectedAccounts.isEmpty()) {
            log.debug("[updateDevices] Publishing device owner changed event...");

            // One event is registered for the whole request, whichever stages filled
            // affectedAccounts.
            TxSynchronization.afterCommit(
                    () -> eventPublisher.publishEvent(
                            DeviceOwnerChangedEvent.builder().affectedAccounts(affectedAccounts).build()
                                    .withUserInfo((User) dravevanUser)));
        }

        log.debug("[updateDevices] Updating scheduled jobs...");

        // A removal candidate is dropped from the discovery and backup service only when no
        // managed device uses it. Removals and the additions below run directly, not after commit.
        // Because removals run first, a schedule present in both sets ends up registered.
        for (ScheduleEntity schedule : removeScheduleCandidates) {
            int scheduleUsage = (int) repositoryProvider.lookup(DeviceRepository.class).countAllByScheduleAndManagedIsTrue(schedule);
            if (scheduleUsage == 0) {
                log.debug("Removing schedule from 'Discovery backup service'. No used by any devices. '{}'",
                        schedule);
                discoveryBackupService.removeSchedule(schedule);
            }
        }

        for (ScheduleEntity schedule : addScheduleCandidates) {
            log.debug("[updateDevices] Adding schedule to 'Discover backup service'. '{}'", schedule);
            discoveryBackupService.addSchedule(schedule);
        }

        // Connections are deleted inside the transaction for devices whose credential or password
        // was removed without re-discovery.
        if (!unBoundedCredentialsOrEnablePassword.isEmpty()) {
            log.debug("[updateDevices] Un-bound-ing device's credentials or cli mode change password");
            deviceConnectionDatabaseService.deleteAllByDeviceIdentityIn(unBoundedCredentialsOrEnablePassword.stream()
                    .map(item -> Identity.of(item.getId())).collect(Collectors.toList()));
        }

        // One asynchronous discovery, registered for after commit, covers every device any stage
        // queued.
        if (!discoveryRequired.isEmpty()) {
            log.debug("[updateDevices] Registering discovery request...");
            TxSynchronization.afterCommit(() -> discoveryBackupService.discoveryAsync(discoveryRequired));
        }

        log.debug("[updateDevices] Publishing devices changed event...");
        // State is refreshed on every loaded device, including unchanged and denied ones, and the
        // MODIFY event carries all of them.
        persistedDevices.forEach(item -> item.setDeviceState(coreApi.getOpManagement().getDeviceState(item.getUuid())));

        TxSynchronization.afterCommit(() -> eventPublisher.publishEvent(
                new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.MODIFY,
                        persistedDevices).withUserInfo((User) dravevanUser)));


        // The final updated and unchanged counts are set from the two sets.
        result.setUpdatedDevicesCount(updateRequiredDevices.size());
        result.setUpdateNotRequiredCount(updateNotRequiredDevices.size());

        log.info("Devices updated. '{}'", result);
        return result;
    }

    /**
     * Re-schedule device backup {@link ScheduleEntity} if needed.
     * If devices current schedule is changed and schedule is not used by other devices it will be removed from
     * schedule service.
     *
     * @param device      Device which schedule will be changed
     * @param newSchedule New schedule
     */
    private void reScheduleDeviceBackup(@NonNull final DeviceEntity device,
                                        final ScheduleEntity newSchedule) {
        // Does nothing when newSchedule is null or equal to the current one. Unlike the other
        // schedule paths, countBySchedule counts every device on the old schedule, managed or not,
        // and the removal and the addition run directly rather than after commit.
        final ScheduleEntity currentSchedule = device.getSchedule();
        if (newSchedule != null && !newSchedule.equals(currentSchedule)) {
            device.setSchedule(newSchedule);
            int scheduleUsage =
                    (int) repositoryProvider.lookup(DeviceRepository.class).countBySchedule(currentSchedule);
            if (scheduleUsage == 0) {
                log.debug("Removing schedule from 'Discovery backup service'. No used by any devices. '{}'",
                        currentSchedule);
                discoveryBackupService.removeSchedule(currentSchedule);
            }
            discoveryBackupService.addSchedule(device.getSchedule());
        }
    }

    private void discoverDeviceAfterChangeIfConfigured(@NonNull final DeviceEntity device,
                                                       @NonNull final GroupEntity group) {
        // The discovery is registered for after commit and covers only this device.
        SystemSettings settings =
                repositoryProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

        if (settings.isDiscoverOnAddressChange()) {
            TxSynchronization.afterCommit(
                    () -> discoveryBackupService.discoveryAsync(Collections.singleton(device)));
        }
    }

    /**
     * Applies an address change, a zone change or both to the entity, and reports them to the
     * licensing server. It returns true when something changed and the server accepted it, and
     * false when nothing changed. On a zone change it also refreshes the counters and proxy state
     * of both zones. A null argument means that part does not change.
     */
    private boolean changeDevice(@NonNull final DeviceEntity device, String newAddress, final ZoneEntity newZone,
                                 @NonNull final GroupEntity group, final DravevanUser dravevanUser)
            throws ServiceException {
        String currentAddress = device.getAddress();
        ZoneEntity currentZone = device.getZone();

        String newZoneUuid = null;
        boolean changeRequired = false;

        if (newZone != null || newAddress != null) {
            // Only an exactly empty string is rejected here: '' fails, while '  ' passes and is
            // trimmed to '' in the next step.
            if (newAddress != null && newAddress.isEmpty()) {
                log.warn("Device address must be non-empty string");
                throw new ServiceException("Device address must be non-empty string");
            }

            // trim if necessary
            newAddress = (newAddress == null) ? null : newAddress.trim();
            ZoneEntity zoneToMoveDeviceIn = (newZone == null) ? currentZone : newZone;
            String address = (newAddress == null) ? currentAddress : newAddress;
            // The check runs for any requested change, with the unchanged part taken from the
            // device. Example: an address-only change checks the new address in the current zone;
            // a zone-only change checks the current address in the new zone.
            if (repositoryProvider.lookup(DeviceRepository.class)
                    .isAddressPresentInZone(address, zoneToMoveDeviceIn.getId())) {
                log.warn(
                        "Device with same address '{}' already exists in the zone name '{}' zone number '{}'",
                        address, zoneToMoveDeviceIn.getName(), zoneToMoveDeviceIn.getNumber());
                throw new ServiceException("Device with same address already exists");
            }

            // The address counts as changed only when the trimmed value differs from the current
            // one.
            if (newAddress != null && !Objects.equals(currentAddress, newAddress)) {
                log.info("Changing address from '{}' to '{}'", currentAddress, newAddress);
                device.setAddress(newAddress);
                changeRequired = true;
            }
        }

        // On a zone change the output group rows get the new zone number, and both zones get fresh
        // device and tag counts and proxy state. After commit the device's jobs are discarded and
        // zone events are registered for both zones.
        if (newZone != null && !Objects.equals(currentZone, newZone)) {
            log.info("Changing zone of '{}' to '{}'", currentAddress, newZone);
            newZoneUuid = newZone.getUuid();
            device.setZone(newZone);
            changeRequired = true;

            //change output group devices zone number
            outputGroupDeviceDatabaseService.updateZoneNumberByDeviceIdentityIn(
                    Collections.singletonList(Identity.of(device.getId())), newZone.getNumber());

            //update and publish affected zones
            currentZone.setDevicesCount(
                    repositoryProvider.lookup(DeviceRepository.class).countByZone(currentZone));
            OperationResult<Long> currentZoneTagCountResult = tagDatabaseService.countByZonesIn(
                    Collections.singletonList(Identity.of(currentZone.getId())));
            currentZone.setTagsCount(currentZoneTagCountResult.getData());
            updateZoneProxyState(currentZone,
                    coreApi.getOpManagement().getZoneConnectionState(currentZone.getUuid()));

            newZone.setDevicesCount(
                    repositoryProvider.lookup(DeviceRepository.class).countByZone(newZone));
            OperationResult<Long> newZoneTagCountResult = tagDatabaseService.countByZonesIn(
                    Collections.singletonList(Identity.of(newZone.getId())));
            newZone.setTagsCount(newZoneTagCountResult.getData());
            updateZoneProxyState(newZone, coreApi.getOpManagement().getZoneConnectionState(newZone.getUuid()));

            TxSynchronization.afterCommit(() -> {
                coreApi.getOpManagement().discardDeviceJob(Collections.singleton(device));

                eventPublisher.publishEvent(new DeviceZoneChangedEvent());

                eventPublisher.publishEvent(new ZoneUpdateEvent(currentZone).withUserInfo((User) dravevanUser));
                eventPublisher.publishEvent(new ZoneUpdateEvent(newZone).withUserInfo((User) dravevanUser));
            });
        }

        if (changeRequired) {
            DeviceUpdateResponse response;
            try {
                lock.beforeOperation(group.getLicenseKey());

                // The lock covers only this call. newZoneUuid is null without a zone change, and
                // newAddress is the trimmed value or null.
                response = licensingClient.deviceUpdate(group.getLicenseKey(), device.getUuid(), newAddress,
                        newZoneUuid);
            } catch (LicensingException e) {
                log.warn("Failed to change address '{}'", e.getMessage());

                throw new ServiceException(e.getMessage(), e);
            } finally {
                lock.afterOperation(group.getLicenseKey());
            }


            // The denial is checked after the lock is released. Each known reason becomes a
            // ServiceException and any other an UnsupportedOperationException; the entity was
            // already changed in memory above.
            if (Objects.nonNull(response.getDenialReason())) {
                switch (response.getDenialReason()) {
                    case ZONE_NOT_FOUND:
                        throw new ServiceException("Failed to update device. Zone not found");
                    case DEVICE_NOT_FOUND:
                        throw new ServiceException("Failed to update device. Device not found");
                    case DEVICE_ALREADY_EXIST:
                        throw new ServiceException("Failed to update device. Device with same address already exists");
                    case LICENSE_NOT_FOUND:
                        throw new ServiceException("Failed to update device. License not found");
                    case LICENSE_AMOUNT_EXCEEDED:
                        throw new ServiceException("Failed to update device. License amount exceeded");
                    default:
                        throw new UnsupportedOperationException(
                                "Unsupported operation for value: " + response.getDenialReason());
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public long countDevices() {
        log.debug("Getting device count");
        return repositoryProvider.lookup(DeviceRepository.class).countDevices();
    }

    @Override
    public long countDevices(@NonNull final ScheduleEntity schedule, @NonNull final DravevanUser dravevanUser) {
        // Counts devices on the schedule for the user's account as given, with no filtering of its
        // own.
        return repositoryProvider.lookup(DeviceRepository.class).countDevices(schedule, dravevanUser.getAccount());
    }

    @Override
    public DeviceEntity getDevice(@NonNull final Long id) {
        log.debug("Getting device {}", id);
        return repositoryProvider.lookup(DeviceRepository.class).findDevice(id);
    }

    @Transactional(readOnly = true)
    @Override
    public DeviceEntity getDevice(@NonNull final String address, @NonNull final Collection<String> attr) {
        // Read-only lookup by address, loading only the attributes named in attr.
        return repositoryProvider.lookup(DeviceRepository.class).findByAddress(address, attr);
    }

    @Override
    public Collection<DeviceEntity> getDevices(@NonNull final Collection<DeviceEntity> devices) {
        // Reloads the given devices by id with their zone, schedule, account, credential and
        // passwords, and returns the content of the page the database service gives back.
        log.debug("Getting device(s) {}", Arrays.toString(Util.toIds(devices).toArray()));

        return deviceDatabaseService.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(
                        devices.stream().map(device -> Identity.of(device.getId())).collect(Collectors.toList()))
                .getData()
                .map(deviceMapper::toEntity)
                .getContent();
    }

    @Override
    public Page<DeviceEntity> getDevices(@NonNull final Collection<String> attributes, @NonNull final Pageable pageable) {
        // Gives paging and attribute selection straight to the repository.
        return repositoryProvider.lookup(DeviceRepository.class).findAll(attributes, pageable);
    }

    @Override
    public List<DeviceEntity> pageDevices(@NonNull final ScheduleEntity schedule,
                                          @NonNull final DravevanUser dravevanUser,
                                          @NonNull final Pageable pageable) {
        // Pages the devices on a schedule for the user's account.
        return repositoryProvider.lookup(DeviceRepository.class).pageDevices(schedule, dravevanUser.getAccount(), pageable);
    }

    @Override
    public DeviceEntity getDeviceById(@NonNull final Long deviceId, @NonNull final Collection<String> attributes) {
        // Loads one device with only the given attributes; no existence check is made here.
        return repositoryProvider.lookup(DeviceRepository.class).findById(deviceId, attributes);
    }

    @Override
    public Set<DeviceEntity> getDevicesById(@NonNull final Set<Long> deviceIds) {
        // Unlike fetchDevices, no existence check is made, so the result can hold fewer devices
        // than ids.
        return deviceDatabaseService.findAllByIdentityIn(deviceIds.stream().map(Identity::of)
                        .collect(Collectors.toList()))
                .getData().stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toSet());
    }

    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    @Override
    public Page<BackupEntity> findAllBackupsByDeviceId(@NonNull final Long deviceId, @NonNull final Pageable pageable)
            throws NotFoundException {
        // The device is checked first, so an unknown id gives NotFoundException rather than an
        // empty page.
        log.info("Getting all backups of device {}", deviceId);

        if (repositoryProvider.lookup(DeviceRepository.class).findDevice(deviceId) == null) {
            throw new NotFoundException(String.format("Device with id %d not found", deviceId));
        }

        return repositoryProvider.lookup(BackupRepository.class)
                .findAllByDevice_IdAndOrderByCreateTimeDesc(deviceId, pageable);
    }

    @Override
    public BackupEntity findLatestDeviceBackup(@NonNull final Long deviceId)
            throws NotFoundException {
        // Uses the same existence check as findAllBackupsByDeviceId before reading the latest
        // backup.
        log.info("Getting latest backup of device {}", deviceId);

        if (repositoryProvider.lookup(DeviceRepository.class).findDevice(deviceId) == null) {
            throw new NotFoundException(String.format("Device with id %d not found", deviceId));
        }

        return repositoryProvider.lookup(BackupRepository.class).findFirstByDevice_IdOrderByCreateTimeDesc(deviceId);
    }

    @Transactional(readOnly = true)
    @Override
    public Page<BackupEntity> findLatestDevicesBackups(@NonNull final Pageable pageable) {
        log.info("Getting latest backups of all devices");

        return repositoryProvider.lookup(BackupRepository.class).findAllLatestBackups(pageable);
    }

    /**
     * The given collection is changed in place: verified ids are removed from it, and any left are
     * reported as not found, so it must be mutable. Example: ids {4, 7} with only 4 stored leave
     * {7}, and the method fails.
     */
    @Transactional(readOnly = true)
    @Override
    public Page<BackupEntity> findLatestDevicesBackups(@NonNull final Collection<Long> deviceIds,
                                                       @NonNull final Pageable pageable)
            throws NotFoundException {
        log.info("Getting latest backups of {} devices", deviceIds.size());

        List<Long> verifiedDeviceIds =
                deviceDatabaseService.findAllIdsByIdentityIn(deviceIds.stream().map(Identity::of).collect(Collectors.toList())).getData();

        deviceIds.removeAll(verifiedDeviceIds);
        if (!deviceIds.isEmpty()) {
            final String message =
                    "Devices not found " + ArrayUtils.toString(deviceIds.toArray());
            throw new NotFoundException(message);
        }
        // Only verified ids are used for the backup query.
        List<Identity> identities = verifiedDeviceIds.stream().map(Identity::of).collect(Collectors.toList());
        return backupDatabaseService.findAllLatestBackupsByDeviceIdentityIn(identities, pageable)
                .getData().map(backupMapper::toEntity);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<DeviceEntity> getDevicesByDescription(String description, Collection<String> attrs, Pageable pageable) {
        return repositoryProvider.lookup(DeviceRepository.class).findByDescription(description, attrs, pageable);
    }

    @Transactional(readOnly = true)
    @Override
    public Page<DeviceEntity> findDevicesWithChangedBackup(
            @NonNull final Long since, @NonNull final Long until, @NonNull final Pageable pageable) {
        log.info("Getting devices with changed backups since: '{}' until '{}'", since, until);

        // since and until are passed to the repository as given, with no ordering check here.
        return repositoryProvider.lookup(DeviceRepository.class).findAllDevicesWithChangedBackupWithin(since, until, pageable);
    }

    @Override
    public Optional<DeviceEntity> getDeviceWithTags(@NonNull final Long id) {
        return repositoryProvider.lookup(DeviceRepository.class).findByIdAndFetchTags(id);
    }

    /**
     * Stores an uploaded backup for a device. It decodes the Base64 payload, and for text backups
     * strips dynamic content using the device's deleted dynamic filters. It then compares the
     * result with the latest stored backup, ignoring the device's ignored filters. An equal backup
     * only refreshes the old one's lastValidTime. A different one is saved as new, and a
     * BackupUploadedEvent with old and new is registered when an older backup existed.
     */
    @Override
    @Transactional
    public void createBackup(CreateBackupRequest dto, DravevanUser dravevanUser) throws ServiceException {
        // The device is loaded with zone, zone tags and direct tags; an unknown id becomes
        // ServiceException rather than NotFoundException.
        DeviceEntity device = deviceDatabaseService.findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(
                        Lists.newArrayList(Identity.of(dto.getDeviceId())))
                .getData().stream().map(deviceMapper::toEntity).collect(Collectors.toSet()).stream().findFirst()
                .orElseThrow(() -> new ServiceException(String.format("Device with ID %d not found", dto.getDeviceId())));

        // A filter persistence adapter is built on each call from the injected filter database
        // service and mapper.
        final DynamicBackupFilterPersistence dynamicBackupFiltersProvider =
                DynamicBackupFiltersPersistenceImpl.builder()
                        .dynamicBackupFilterDatabaseService(dynamicBackupFilterDatabaseService)
                        .dynamicBackupFilterMapper(dynamicBackupFilterMapper)
                        .build();


        BackupEntity newBackup = new BackupEntity();
        newBackup.setDevice(device);
        newBackup.setType(dto.getType());

        // For TEXT backups the decoded bytes become a String and go back to bytes, both with the
        // platform default charset, around the filtering. Other types keep the decoded bytes
        // unchanged.
        if (newBackup.getType().equals(BackupType.TEXT)) {
            Filter<String> filter = UserDefinedDynamicFilterApplier.builder()
                    .filteredTextRepresentation("")
                    .filters(dynamicBackupFiltersProvider.getDeletedFilters(device))
                    .build();

            newBackup.setBytesBackup(filter.filterDynamicContent(
                    new String(Base64.decodeBase64(dto.getBackup()))).getBytes());
        } else {
            newBackup.setBytesBackup(Base64.decodeBase64(dto.getBackup()));
        }

        // The latest stored backup may be absent. It goes to the comparator as is, and the upload
        // event below is registered only when it is not null.
        BackupEntity oldBackup = repositoryProvider.lookup(BackupRepository.class).findFirstByDevice_IdOrderByCreateTimeDesc(device.getId());
        final Set<DeviceDynamicBackupFilterDto> ignoredFilters = dynamicBackupFiltersProvider.getIgnoredFilters(device);
        if (BackupComparator.builder()
                .backup1(newBackup)
                .backup2(oldBackup)
                .deviceType(device.getType())
                .ignoredFilters(ignoredFilters)
                .compositeBackupFilterRegistry(compositeBackupFilterRegistry)
                .build()
                .equalBackups()) {
            BackupEntity backup = oldBackup;
            // getEpochSecond stores the confirmation time in whole seconds, and the unchanged
            // content of the old backup is kept.
            backup.setLastValidTime(Instant.now().getEpochSecond());
            repositoryProvider.lookup(BackupRepository.class).save(backup);
        } else {
            BackupEntity backup = newBackup;
            repositoryProvider.lookup(BackupRepository.class).save(backup);

            if (Objects.nonNull(oldBackup)) {
                TxSynchronization.afterCommit(
                        () -> eventPublisher.publishEvent(
                                new BackupUploadedEvent(
                                        BackupConfigChange.builder().oldBackup(oldBackup).newBackup(newBackup).build())
                                        .withUserInfo((User) dravevanUser)));
            }
        }
    }

    /**
     * Copies the core's connection state into a new ZoneEntity.ProxyState according to the zone's
     * proxy type. For the two remote proxy types the state is cast to the matching subtype, and
     * address, port and connected flag are copied. One type adds the reason for an invalid state,
     * the other the remote core version details. An embedded zone is always connected, and an
     * unknown type ends with IllegalStateException.
     */
    private void updateZoneProxyState(@NonNull final ZoneEntity zone, final ZoneProxyState state) {
        ZoneEntity.ProxyState zoneProxyState = new ZoneEntity.ProxyState();

        switch (zone.getProxyType()) {
            case NETXMS_AGENT:
                NetxmsProxyState netxmsZoneProxyState = (NetxmsProxyState) state;

                zoneProxyState.setProxyAddress(netxmsZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(netxmsZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(netxmsZoneProxyState.isConnected());
                zoneProxyState.setInvalidStateReason(netxmsZoneProxyState.getInvalidStateReason());
                break;
            case REMOTE_CORE:
                RemoteCoreProxyState remoteZoneProxyState = (RemoteCoreProxyState) state;

                zoneProxyState.setProxyAddress(remoteZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(remoteZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(remoteZoneProxyState.isConnected());
                zoneProxyState.setRemoteCoreVersion(remoteZoneProxyState.getRemoteCoreVersion());
                zoneProxyState.setRemoteCoreVersionDifferent(remoteZoneProxyState.isRemoteCoreVersionDifferent());
                break;
            case EMBEDDED:
                zoneProxyState.setProxyConnected(true);
                break;
            default:
                throw new IllegalStateException("proxy type do not exists {}" + zone.getProxyType());
        }

        zone.setProxyState(zoneProxyState);

    }

    /**
     * Called from the lambda doCreateDevice registers with TxSynchronization.afterCommit. With
     * discover-when-added and backup-when-added both on it calls discoverAndBackupAsync. With only
     * discover-when-added on it calls discoveryAsync. Backup-when-added alone requests nothing.
     */
    private void checkIfDeviceShouldBeDiscoverOrBackupAfterAddedToSystem(DeviceEntity device) {
        SystemSettings systemSettings =
                repositoryProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

        if (systemSettings.isDiscoverWhenAdded() && systemSettings.isBackupWhenAdded()) {
            discoveryBackupService.discoverAndBackupAsync(
                    Collections.singleton(device));

        } else if (systemSettings.isDiscoverWhenAdded()) {
            discoveryBackupService.discoveryAsync(
                    Collections.singleton(device));
        }
    }
}
