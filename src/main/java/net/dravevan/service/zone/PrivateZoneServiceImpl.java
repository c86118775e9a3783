/*
 * Manages zones by coordinating the zone, group, device and tag repositories, the licensing server
 * reached through LicensingClient, and the core's OpManagement, which holds each zone's live proxy
 * connection. Create, update and remove ask the licensing server first, turn its duplicity or
 * denial answers into ServiceException messages, and only then persist and drop or rebuild the
 * zone connection. In the transactional methods, events and job discards are deferred with
 * TxSynchronization.afterCommit, and connection changes are undone through afterRollback hooks.
 * Zones returned to callers go through decorateZoneQueryResult, which fills tag and device counts
 * and the live proxy state.
 */
package net.dravevan.service.zone;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.domain.NetxmsProxyState;
import net.dravevan._new.application.zone.domain.RemoteCoreProxyState;
import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.TxSynchronization;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.business.metrics.PrivateMetricsService;
import net.dravevan.business.metrics.shared.zone.ZoneMetrics;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.User;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.output_group_device.OutputGroupDeviceRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.RemoteCoreDataEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.service.zone.event.ZoneCreatedEvent;
import net.dravevan.service.zone.event.ZoneRemoveEvent;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.service.zone.event.ZoneUpdateEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.nms.spi.event.SyncPresetUpdatedEvent;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

/**
 * Zone implementation
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PrivateZoneServiceImpl implements PrivateZoneService {

    /**
     * Duplicate-zone messages shared by the local repository checks and by the mapping of the
     * licensing server's duplicity codes, so callers see the same text whichever side found the
     * clash.
     */
    private static final String DUPLICITY_BY_NAME_MESSAGE = "Zone with the same name already exists";
    private static final String DUPLICITY_BY_NUMBER_MESSAGE = "Zone with the same number already exists";
    private static final String DUPLICITY_BY_NAME_AND_NUMBER = "Zone with the same name and number already exists";

    /**
     * Publishes zone, device-set and sync-preset events; in the transactional methods, most of
     * these are registered to fire only after commit.
     */
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    /**
     * Licensing server client; every create, update of name, number or proxy type, and removal
     * must be accepted here before the local change is kept.
     */
    @NonNull
    private final LicensingClient licensingClient;
    /**
     * Source of fresh access key and core id pairs for REMOTE_CORE zones, used on creation and
     * whenever an update rebuilds a remote-core zone.
     */
    @NonNull
    private final AccessKeyFactory accessKeyFactory;
    /**
     * Entry to OpManagement, which creates and deletes zone connections, discards device jobs and
     * reports per-zone connection state.
     */
    @NonNull
    private final CoreApi coreApi;
    /**
     * Looks up repositories by class on each use instead of holding them as fields.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final PrivateMetricsService privateMetricsService;
    /**
     * Decides which devices are affected when a zone's tags change, and triggers discovery for
     * them when the system settings ask for it.
     */
    @NonNull
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;
    /**
     * Loads tags by identity for removeTags; tagMapper converts the results into TagEntity.
     */
    @NonNull
    private final TagDatabaseService tagDatabaseService;
    @NonNull
    private final TagMapper tagMapper;
    /**
     * Loads the devices of one zone for update and removal; deviceMapper turns the results into
     * DeviceEntity sets.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;
    /**
     * Persists the removal of zone-to-tag links in removeTags.
     */
    @NonNull
    private final ZoneDatabaseService zoneDatabaseService;

    /**
     * Answers through the zone repository, keyed by the id of the user's account.
     */
    @Override
    public boolean hasAccessToDefaultZone(@NonNull final DravevanUser dravevanUser) {
        return repositoryProvider
                .lookup(ZoneRepository.class)
                .hasAccessToDefaultZone(dravevanUser.getAccount().getId());
    }

    /**
     * Uses the license key of the earliest-created group, rejects a duplicate name before a
     * duplicate number, asks the licensing server to add the zone, builds proxy data for the
     * chosen proxy type, saves the zone and opens its connection. The event is published at once
     * rather than after commit, since this method opens no transaction of its own.
     */
    @Override
    public ZoneEntity createZone(@NonNull final ZoneEntity zone,
                                 @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        try {
            log.trace("Creating zone. '{}'", zone);
            // The license key belongs to the oldest group by create time; the same lookup is
            // repeated in update and removal.
            final String licenseKey = repositoryProvider
                    .lookup(GroupRepository.class)
                    .findFirstByOrderByCreateTimeAsc()
                    .getLicenseKey();

            // The name check comes first, so a zone clashing on both name and number gets the name
            // message, not the combined one.
            if (repositoryProvider
                    .lookup(ZoneRepository.class)
                    .findByName(zone.getName()) != null) {
                log.info("Couldn't create zone. Zone with name '{}' already exists", zone.getName());
                throw new ServiceException(DUPLICITY_BY_NAME_MESSAGE);
            }

            if (repositoryProvider
                    .lookup(ZoneRepository.class)
                    .findByNumber(zone.getNumber()) != null) {
                log.info("Couldn't create zone. Zone with number '{}' already exists", zone.getNumber());
                throw new ServiceException(DUPLICITY_BY_NUMBER_MESSAGE);
            }

            // The licensing server can still report a clash that the local checks did not see; its
            // answer also carries the uuid the zone is saved with.
            final ZoneAdditionResponse response = this.licensingClient.zoneAddition(
                    licenseKey,
                    zone.getName(),
                    zone.getNumber(),
                    zone.getProxyType());

            RemoteCoreDataEntity remoteCoreData = null;
            NetxmsProxyDataEntity netxmsProxyData = null;

            // Maps a rejection to the same messages as the local checks; a duplicity value outside
            // the three known ones is treated as a programming error, not as a user error.
            if (!response.isOk()) {
                switch (response.getDuplicity()) {
                    case NAME:
                        log.info("Couldn't create zone. Zone with name '{}' already exists", zone.getName());
                        throw new ServiceException(DUPLICITY_BY_NAME_MESSAGE);
                    case NUMBER:
                        log.info("Couldn't create zone. Zone with number '{}' already exists", zone.getNumber());
                        throw new ServiceException(DUPLICITY_BY_NUMBER_MESSAGE);
                    case NAME_AND_NUMBER:
                        log.info("Couldn't create zone. Zone with name '{}' and number '{}' already exists", zone.getName(), zone.getNumber());
                        throw new ServiceException(DUPLICITY_BY_NAME_AND_NUMBER);
                    default:
                        log.error("Couldn't create zone. Unhandled zone duplicity response code. '{}'",
                                response.getDuplicity());
                        throw new IllegalStateException("Unhandled zone duplicity response code");
                }
            }

            // Only REMOTE_CORE and NETXMS_AGENT get proxy data; EMBEDDED leaves both holders null,
            // and they are written to the zone below in every case, so stray input data never
            // survives.
            switch (zone.getProxyType()) {
                case EMBEDDED:
                    break;
                case REMOTE_CORE:
                    // A REMOTE_CORE zone gets a newly generated access key and core id, never
                    // values supplied by the caller.
                    final var accessKeyHolder = this.accessKeyFactory.create();

                    remoteCoreData = new RemoteCoreDataEntity();
                    remoteCoreData.setAccessKey(accessKeyHolder.getAccessKey());
                    remoteCoreData.setCoreId(accessKeyHolder.getCoreId());
                    break;
                case NETXMS_AGENT:
                    // Copies the caller's netxms fields into a new entity instead of keeping the
                    // incoming object, so the incoming zone must carry netxms data for this proxy
                    // type.
                    netxmsProxyData = new NetxmsProxyDataEntity();

                    netxmsProxyData.setAddress(zone.getNetxmsProxyData().getAddress());
                    netxmsProxyData.setPort(zone.getNetxmsProxyData().getPort());
                    netxmsProxyData.setUsername(zone.getNetxmsProxyData().getUsername());
                    netxmsProxyData.setPassword(zone.getNetxmsProxyData().getPassword());
                    netxmsProxyData.setTcpProxyNodeId(zone.getNetxmsProxyData().getTcpProxyNodeId());
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + zone.getProxyType());
            }

            // The uuid comes from the licensing server, and new zones always start at INFO log
            // level and are never the default zone.
            zone.setUuid(response.getZoneUuid());
            zone.setLogLevel(LogLevel.INFO);
            zone.setDefault(false);
            zone.setRemoteCoreData(remoteCoreData);
            zone.setNetxmsProxyData(netxmsProxyData);

            final ZoneEntity savedZone = repositoryProvider
                    .lookup(ZoneRepository.class)
                    .save(zone);
            // A new zone has no tags or devices yet, so counts are set to zero directly and the
            // proxy state starts empty instead of calling decorateZoneQueryResult.
            savedZone.setTagsCount(0L);
            savedZone.setDevicesCount(0L);
            savedZone.setProxyState(new ZoneEntity.ProxyState());

            log.info("New zone created. '{}'", savedZone);

            // The connection is opened only after the save, so it receives the persisted zone with
            // its id.
            this.coreApi
                    .getOpManagement()
                    .createConnection(savedZone, true);

            this.eventPublisher.publishEvent(new ZoneCreatedEvent(savedZone).withUserInfo((User) dravevanUser));

            return savedZone;
        } catch (LicenseKeyException | ServerUnreachableException | CommunicationException e) {
            log.warn("Couldn't create zone", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (DataIntegrityViolationException e) {
            log.warn("Couldn't create zone", e);
            throw new ServiceException("Zone already exists");
        }
    }

    /**
     * Applies only the fields that differ from the stored zone. Changes to name, number or proxy
     * type go through the licensing server; a change of proxy type or netxms data also rebuilds
     * the zone connection. A change to the description alone is saved directly. Any
     * ServiceException rolls back the transaction, and the rollback hook then restores the old
     * connection.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public ZoneEntity updateZone(@NonNull final ZoneEntity zone,
                                 @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        log.trace("Updating zone '{}'", zone);
        final ZoneRepository zoneRepository = repositoryProvider.lookup(ZoneRepository.class);
        final GroupRepository groupRepository = repositoryProvider.lookup(GroupRepository.class);
        final DeviceRepository deviceRepository = repositoryProvider.lookup(DeviceRepository.class);

        final ZoneEntity storedZone = zoneRepository
                .findById(zone.getId())
                .orElseThrow(() -> new NotFoundException("Zone not found"));

        // Snapshot taken before any field is changed, so the rollback hook can recreate the
        // connection exactly as it was.
        final ZoneEntity originZone = storedZone.copy();

        final String licenseKey = groupRepository.findFirstByOrderByCreateTimeAsc().getLicenseKey();
        // Each of these three values is null when the stored value is unchanged, so null means
        // "not changing" both in the checks below and in the zoneUpdate call; for example,
        // renaming only "A" to "B" sends name "B" with null number and proxy type.
        final String newName = Objects.equals(storedZone.getName(), zone.getName()) ? null : zone.getName();
        final String newNumber = Objects.equals(storedZone.getNumber(), zone.getNumber()) ? null : zone.getNumber();
        final ProxyType newProxyType = Objects.equals(storedZone.getProxyType(), zone.getProxyType()) ? null : zone.getProxyType();

        // The description is copied on every path and never needs licensing approval.
        storedZone.setDescription(zone.getDescription());

        try {
            // Enters the guarded path when name, number or proxy type changes, or when the stored
            // zone already has netxms data that differs from the request; otherwise the else
            // branch just saves the description.
            if (Objects.nonNull(newName)
                    || Objects.nonNull(newNumber)
                    || Objects.nonNull(newProxyType)
                    || storedZone.getNetxmsProxyData() != null
                    && storedZone.getNetxmsProxyData().isNetxmsDataChanged(zone.getNetxmsProxyData())) {
                // Checked before the single-field checks so that a request clashing on both gets
                // the combined message rather than the name message.
                if (Objects.nonNull(newName) && Objects.nonNull(newNumber) && zoneRepository.existsByNameAndNumber(newName, newNumber)) {
                    log.info("Couldn't update zone. Zone with the name '{}' and number '{}' already exists", newName, newNumber);
                    throw new ServiceException(DUPLICITY_BY_NAME_AND_NUMBER);
                }

                if (Objects.nonNull(newName) && Objects.nonNull(zoneRepository.findByName(newName))) {
                    log.info("Couldn't update zone. Zone with name '{}' already exists", newName);
                    throw new ServiceException(DUPLICITY_BY_NAME_MESSAGE);
                }

                if (Objects.nonNull(newNumber) && Objects.nonNull(zoneRepository.findByNumber(newNumber))) {
                    log.info("Couldn't update zone. Zone with number '{}' already exists", newNumber);
                    throw new ServiceException(DUPLICITY_BY_NUMBER_MESSAGE);
                }

                // Stays null when only netxms data changed, because the licensing server is only
                // told about name, number and proxy type.
                ZoneUpdateResponse response = null;

                if (Objects.nonNull(newName) || Objects.nonNull(newNumber) || Objects.nonNull(newProxyType)) {
                    response = this.licensingClient.zoneUpdate(
                            licenseKey,
                            storedZone.getUuid(),
                            newName,
                            newNumber,
                            newProxyType);
                }

                // A null response here implies that netxms data changed, since nothing else can
                // have opened the outer branch, so getNetxmsProxyData is non-null on that side. A
                // response that is present but not ok drops to the duplicity mapping below.
                if (Objects.isNull(response) && storedZone.getNetxmsProxyData().isNetxmsDataChanged(zone.getNetxmsProxyData())
                        || Objects.nonNull(response) && response.isOk()) {
                    // A number change is pushed into the devices of this zone and into the
                    // output-group device rows, keyed by zone id.
                    if (Objects.nonNull(newNumber)) {
                        storedZone.setNumber(newNumber);
                        deviceRepository.updateDevicesZoneNumber(storedZone.getId(), storedZone.getNumber());
                        repositoryProvider
                                .lookup(OutputGroupDeviceRepository.class)
                                .update(storedZone.getId(), storedZone.getNumber());
                    }

                    if (Objects.nonNull(newName)) {
                        storedZone.setName(newName);
                    }

                    log.info("Zone updated. '{}'", storedZone);

                    // Records whether the rebuild path below already scheduled the update event,
                    // so the zone is not decorated and published twice.
                    boolean zoneUpdatePublished = false;

                    // The connection is rebuilt only when the proxy type or netxms data changes; a
                    // rename or renumber keeps the current connection.
                    if (Objects.nonNull(newProxyType) || storedZone.getNetxmsProxyData() != null && storedZone.getNetxmsProxyData().isNetxmsDataChanged(zone.getNetxmsProxyData())) {
                        // Pending jobs of the zone's devices are discarded before the old
                        // connection is deleted, so no job runs against a connection that is going
                        // away.
                        final var devices = deviceDatabaseService
                                .findAllByZoneIdentityIn(Collections.singletonList(Identity.of(storedZone.getUuid())))
                                .getData()
                                .stream()
                                .map(deviceMapper::toEntity)
                                .collect(Collectors.toSet());

                        this.coreApi
                                .getOpManagement()
                                .discardDeviceJob(devices);

                        this.coreApi
                                .getOpManagement()
                                .deleteConnection(storedZone);

                        if (Objects.nonNull(newProxyType)) {
                            storedZone.setProxyType(newProxyType);
                        }

                        final RemoteCoreDataEntity remoteCoreData;
                        // Switches on the requested proxy type, which equals the stored type when
                        // only netxms data changed. Each case clears the holder the type does not
                        // use.
                        switch (zone.getProxyType()) {
                            case EMBEDDED:
                                storedZone.setRemoteCoreData(null);
                                storedZone.setNetxmsProxyData(null);
                                break;
                            case REMOTE_CORE:
                                // A new access key and core id are generated even when the zone
                                // already had remote-core data; the existing entity is reused when
                                // present and only its key and id are replaced.
                                final var accessKeyHolder = this.accessKeyFactory.create();
                                remoteCoreData = (storedZone.getRemoteCoreData() != null) ? storedZone.getRemoteCoreData() : new RemoteCoreDataEntity();
                                remoteCoreData.setAccessKey(accessKeyHolder.getAccessKey());
                                remoteCoreData.setCoreId(accessKeyHolder.getCoreId());

                                storedZone.setRemoteCoreData(remoteCoreData);
                                storedZone.setNetxmsProxyData(null);
                                break;
                            case NETXMS_AGENT:
                                // Existing netxms data is reused and overwritten from a copy of
                                // the request, so the request object is never linked to the stored
                                // zone.
                                final NetxmsProxyDataEntity netxmsProxyData = (storedZone.getNetxmsProxyData() != null) ? storedZone.getNetxmsProxyData() : new NetxmsProxyDataEntity();
                                final var netxmsDataCopy = zone.getNetxmsProxyData().copy();
                                netxmsProxyData.setAddress(netxmsDataCopy.getAddress());
                                netxmsProxyData.setPort(netxmsDataCopy.getPort());
                                netxmsProxyData.setUsername(netxmsDataCopy.getUsername());
                                netxmsProxyData.setPassword(netxmsDataCopy.getPassword());
                                netxmsProxyData.setTcpProxyNodeId(netxmsDataCopy.getTcpProxyNodeId());

                                storedZone.setNetxmsProxyData(netxmsProxyData);
                                storedZone.setRemoteCoreData(null);
                                break;
                            default:
                                throw new ServiceException("Unsupported proxy type: " + zone.getProxyType());
                        }
                        // The connection is reopened from the updated zone before the save below;
                        // if the transaction later rolls back, the afterRollback hook undoes it.
                        this.coreApi
                                .getOpManagement()
                                .createConnection(storedZone, true);

                        zoneUpdatePublished = true;

                        // Counts and proxy state are filled after the new connection exists, so
                        // the returned zone shows the state of the rebuilt connection.
                        decorateZoneQueryResult(Collections.singletonList(storedZone), ZoneFilter.builder().includeTagsCount(true).includeDevicesCount(true).build());

                        TxSynchronization.afterCommit(() ->
                                this.eventPublisher.publishEvent(new ZoneUpdateEvent(storedZone)
                                        .withUserInfo((User) dravevanUser)));
                    }

                    // restore the original zone connection when the transaction is rolled back
                    TxSynchronization.afterRollback(() -> {
                        this.coreApi
                                .getOpManagement()
                                .deleteConnection(storedZone);

                        this.coreApi
                                .getOpManagement()
                                .createConnection(originZone);

                    });
                    // Saved after the connection work, so a DataIntegrityViolationException here
                    // still triggers the rollback hook registered above.
                    zoneRepository.save(storedZone);

                    // Covers approved updates that changed only name or number, which skipped the
                    // rebuild block and so were neither decorated nor scheduled for publishing.
                    if (!zoneUpdatePublished) {
                        decorateZoneQueryResult(Collections.singletonList(storedZone), ZoneFilter.builder().includeTagsCount(true).includeDevicesCount(true).build());

                        TxSynchronization.afterCommit(() ->
                                this.eventPublisher.publishEvent(new ZoneUpdateEvent(storedZone)
                                        .withUserInfo((User) dravevanUser)));
                    }
                    return storedZone;
                } else if (Objects.nonNull(response)) {
                    // Same mapping as in createZone, except that the logged name and number are
                    // the stored, unchanged values rather than the requested ones.
                    switch (response.getDuplicity()) {
                        case NAME:
                            log.info("Couldn't update zone. Zone with name '{}' already exists", storedZone.getName());
                            throw new ServiceException(DUPLICITY_BY_NAME_MESSAGE);
                        case NUMBER:
                            log.info("Couldn't update zone. Zone with number '{}' already exists", storedZone.getNumber());
                            throw new ServiceException(DUPLICITY_BY_NUMBER_MESSAGE);
                        case NAME_AND_NUMBER:
                            log.info("Couldn't update zone. Zone with name '{}' and number '{}' already exists", storedZone.getName(), storedZone.getNumber());
                            throw new ServiceException(DUPLICITY_BY_NAME_AND_NUMBER);
                        default:
                            log.error("Couldn't update zone. Unhandled zone duplicity response code. '{}'",
                                    response.getDuplicity());
                            throw new IllegalStateException("Unhandled zone duplicity response code");
                    }
                }

                throw new IllegalStateException("Invalid zone duplicity response code");
            } else {
                // Description-only path: no licensing call and no connection change, just save,
                // decorate and publish after commit.
                zoneRepository.save(storedZone);

                decorateZoneQueryResult(Collections.singletonList(storedZone), ZoneFilter.builder().includeTagsCount(true).includeDevicesCount(true).build());

                log.info("Zone updated. '{}'", storedZone);

                TxSynchronization.afterCommit(() ->
                        this.eventPublisher.publishEvent(new ZoneUpdateEvent(storedZone)
                                .withUserInfo((User) dravevanUser)));

                return storedZone;
            }
        } catch (LicenseKeyException | CommunicationException | ServerUnreachableException e) {
            log.warn("Couldn't update zone", e);
            throw new ServiceException(e.getMessage(), e);
        } catch (DataIntegrityViolationException e) {
            log.warn("Couldn't update zone", e);
            throw new ServiceException("Zone with same name or address already exists");
        }
    }

    /**
     * Asks the licensing server to remove the zone, passing the default zone's uuid as target only
     * when devices are to be moved. When approved, it drops the connection, then moves or deletes
     * the zone's devices, deletes the zone, and notifies sync presets. A denial either returns
     * quietly or throws, depending on the reason.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public void removeZone(final long zoneId,
                           final boolean moveDevicesToDefault,
                           @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        log.trace("Removing zone with id '{}'", zoneId);
        final ZoneRepository zoneRepository = repositoryProvider.lookup(ZoneRepository.class);
        final DeviceRepository deviceRepository = repositoryProvider.lookup(DeviceRepository.class);

        final ZoneEntity storedZone = zoneRepository
                .findById(zoneId)
                .orElseThrow(() -> new NotFoundException("Zone not found"));

        final String licenseKey = repositoryProvider
                .lookup(GroupRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .getLicenseKey();
        // The default zone is needed both as the move target and for the name shown in the
        // DEVICE_ALREADY_EXIST message.
        final ZoneEntity defaultZone = zoneRepository.findDefaultZone();

        try {
            final var response = this.licensingClient
                    .zoneRemoval(licenseKey,
                            storedZone.getUuid(),
                            moveDevicesToDefault ? defaultZone.getUuid() : null);
            if (response.isOk()) {
                // The connection is dropped before the devices and the zone are touched; the
                // afterRollback hook below recreates it if the transaction fails.
                this.coreApi
                        .getOpManagement()
                        .deleteConnection(storedZone);

                // The device set is loaded before the zone is deleted and is reused by the
                // deferred job discard and change events.
                final Set<DeviceEntity> zoneDevices = deviceDatabaseService
                        .findAllByZoneIdentityIn(Collections.singletonList(Identity.of(storedZone.getUuid())))
                        .getData()
                        .stream()
                        .map(deviceMapper::toEntity)
                        .collect(Collectors.toSet());

                if (moveDevicesToDefault) {
                    log.trace("Moving '{}' devices from zone '{}' to zone '{}'",
                            zoneDevices.size(), storedZone.getUuid(), defaultZone.getUuid());
                    // Devices are reassigned in memory and written with one saveAll below.
                    zoneDevices.forEach(device -> device.setZone(defaultZone));

                    // Refreshes output-group device rows using the default zone's id and number,
                    // the same repository call updateZone makes for a renumbered zone.
                    repositoryProvider
                            .lookup(OutputGroupDeviceRepository.class)
                            .update(defaultZone.getId(), defaultZone.getNumber());

                    deviceRepository.saveAll(zoneDevices);

                    // The default zone's device count changes with the move, so it is decorated
                    // again before its update event is published.
                    decorateZoneQueryResult(Collections.singletonList(defaultZone),
                            ZoneFilter.builder()
                                    .includeDevicesCount(true)
                                    .includeTagsCount(true)
                                    .build());

                    // Job discards and events wait for commit, so a rolled-back removal neither
                    // drops device jobs nor announces moved devices.
                    TxSynchronization.afterCommit(() -> {
                        this.coreApi
                                .getOpManagement()
                                .discardDeviceJob(zoneDevices);
                        this.eventPublisher
                                .publishEvent(new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.MODIFY, zoneDevices)
                                        .withUserInfo((User) dravevanUser));
                        this.eventPublisher
                                .publishEvent(new ZoneUpdateEvent(defaultZone)
                                        .withUserInfo((User) dravevanUser));
                    });
                } else {
                    log.trace("Removing '{}' zone '{}' devices", zoneDevices.size(), storedZone.getUuid());
                    // With no devices there is nothing to delete and no device-removal event, for
                    // example when an empty zone is removed.
                    if (!zoneDevices.isEmpty()) {
                        // Devices are deleted by identity through DeviceDatabaseService, not
                        // through the device repository used for the move.
                        final List<Identity> deviceIdentities = zoneDevices
                                .stream()
                                .map(d -> Identity.of(d.getId()))
                                .collect(Collectors.toList());
                        this.deviceDatabaseService.deleteAllByIdentityIn(deviceIdentities);

                        TxSynchronization.afterCommit(() -> {
                            this.coreApi
                                    .getOpManagement()
                                    .discardDeviceJob(zoneDevices);
                            this.eventPublisher
                                    .publishEvent(
                                            new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.REMOVE, zoneDevices)
                                            .withUserInfo((User) dravevanUser));
                        });
                    }
                }

                zoneRepository.delete(storedZone);

                // Only the connection is restored on rollback; devices and the zone itself are
                // restored by the rollback of the transaction.
                TxSynchronization.afterRollback(() ->
                        this.coreApi
                                .getOpManagement()
                                .createConnection(storedZone));

                // Queried after the zone is deleted but within the same transaction; each affected
                // preset gets its own event, published at once rather than after commit.
                final Set<Long> affectedSyncPresets = repositoryProvider
                        .lookup(ZoneRepository.class)
                        .getSyncPresetsAffectedByZoneDeletion(storedZone.getId());

                affectedSyncPresets.forEach(id -> this.eventPublisher
                        .publishEvent(new SyncPresetUpdatedEvent(id)));

                log.info("Zone removed. '{}'", storedZone);

                TxSynchronization.afterCommit(() ->
                        this.eventPublisher.publishEvent(
                                new ZoneRemoveEvent(storedZone)
                                        .withUserInfo((User) dravevanUser)));
            } else {
                log.info("Failed to remove zone. Denied by licensing. Reason = '{}'", response.getDenialReason());
                // LICENSE_NOT_FOUND and LICENSE_AMOUNT_EXCEEDED break out of the switch, so the
                // method returns normally with the zone kept and only the info log above; every
                // other known reason throws a ServiceException.
                switch (response.getDenialReason()) {
                    case LICENSE_NOT_FOUND:
                    case LICENSE_AMOUNT_EXCEEDED:
                        break;
                    case DEFAULT_ZONE_NOT_REMOVABLE:
                        throw new ServiceException("Can't remove the default zone");
                    case DEVICE_ALREADY_EXIST:
                        throw new ServiceException(
                                "Can't remove zone and move device(s). Zone '" +
                                        defaultZone.getName() + "' already contains device(s) with same address"
                        );
                    case NEW_ZONE_NOT_FOUND:
                        throw new ServiceException("Can't remove zone and move devices. Default zone not found");
                    default:
                        log.error("Couldn't remove zone. Unhandled denial reason. '{}'",
                                response.getDenialReason());
                        throw new IllegalStateException("Unhandled zone removal denial reason");
                }
            }
        } catch (LicenseKeyException | CommunicationException | ServerUnreachableException e) {
            log.warn("Couldn't delete zone", e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Passes the filter's account restriction, search, paging, count flags and excluded zones to
     * the repository, then decorates the result using the same filter flags.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ZoneEntity> getZones(@NonNull final ZoneFilter filter) {
        final List<ZoneEntity> zones = repositoryProvider
                .lookup(ZoneRepository.class)
                .getZones(
                        filter.getAccessRestriction().getAccount(),
                        filter.getSearch(),
                        filter.getPageable(),
                        filter.isIncludeDevicesCount(),
                        filter.isIncludeTagsCount(),
                        filter.getExcludeZones());

        decorateZoneQueryResult(zones, filter);

        return zones;
    }

    /**
     * Takes the same arguments as getZones, including the pageable, so that list and count are
     * built from one filter.
     */
    @Override
    @Transactional(readOnly = true)
    public long countZones(@NonNull final ZoneFilter filter) {
        return repositoryProvider
                .lookup(ZoneRepository.class)
                .countZones(
                        filter.getAccessRestriction().getAccount(),
                        filter.getSearch(), filter.getPageable(),
                        filter.isIncludeDevicesCount(),
                        filter.isIncludeTagsCount(),
                        filter.getExcludeZones());
    }

    /**
     * Counts every zone, with no account restriction or filter.
     */
    @Override
    public long totalZonesCount() {
        return repositoryProvider
                .lookup(ZoneRepository.class)
                .count();
    }

    /**
     * Reloads the zone and tag, optionally runs discovery for affected devices, links the tag to
     * the zone, decorates it and publishes update and tag-change events after commit.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public ZoneEntity addTag(@NonNull final ZoneEntity zone,
                             @NonNull final TagEntity tag,
                             @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        final ZoneEntity freshZone = repositoryProvider
                .lookup(ZoneRepository.class)
                .findById(zone.getId())
                .orElseThrow(() -> new ServiceException("Zone '" + zone.getName() + "' not found"));
        // A null from getById is turned into a ServiceException below instead of failing later in
        // addTag.
        final TagEntity freshTag = repositoryProvider
                .lookup(TagRepository.class)
                .getById(tag.getId());

        if (Objects.isNull(freshTag)) {
            throw new ServiceException("Tag '" + tag.getName() + "' no found");
        }

        // With no system settings row, both discovery options count as off.
        final SystemSettings settings = repositoryProvider
                .lookup(SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);

        final boolean runDiscoveryIfConnectorChanged = settings != null && (settings.isDiscoverUnDiscoveredWhenConnectorChange() ||
                settings.isReDiscoverAffectedWhenConnectorChange());

        // Affected devices are resolved before the tag is added, so the resolver compares them
        // against the zone's tags before the change.
        if (runDiscoveryIfConnectorChanged) {
            final List<DeviceEntity> devices = deviceConnectorChangeResolver.resolveDevicesBeforeTaggingZone(freshZone, freshTag);
            deviceConnectorChangeResolver.discoverIfRequired(devices);
        }

        // The tag is linked on the zone loaded inside this transaction; no explicit save follows.
        freshZone.addTag(freshTag);

        decorateZoneQueryResult(Collections.singletonList(freshZone),
                ZoneFilter.builder().includeDevicesCount(true).includeTagsCount(true).build());

        log.info("Zone '{}' tagged by: '{}'", freshZone.getName(), freshTag.getName());

        TxSynchronization.afterCommit(() -> {
            this.eventPublisher
                    .publishEvent(new ZoneUpdateEvent(freshZone).withUserInfo((User) dravevanUser));
            this.eventPublisher
                    .publishEvent(new ZoneTagsChangedEvent(freshZone.getId()).withUserInfo((User) dravevanUser));
        });

        return freshZone;
    }

    /**
     * Returns null rather than throwing when the id is unknown.
     */
    @Override
    public ZoneEntity getZone(final Long zoneId) {
        return repositoryProvider
                .lookup(ZoneRepository.class)
                .findById(zoneId)
                .orElse(null);
    }

    /**
     * Reloads the zone, loads the given tags by identity, optionally runs discovery for affected
     * devices, unlinks the tags in memory and through ZoneDatabaseService, then decorates and
     * publishes after commit. Failures of the tag lookup or the unlink step become
     * ServiceException, which rolls the transaction back.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public ZoneEntity removeTags(@NonNull final ZoneEntity zone,
                                 @NonNull final Collection<TagEntity> tags,
                                 @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        ZoneRepository zoneRepository = repositoryProvider
                .lookup(ZoneRepository.class);

        final ZoneEntity freshZone = zoneRepository
                .findOneById(zone.getId())
                .orElseThrow(() -> new ServiceException("Zone '" + zone.getName() + "' not found"));

        // Identities are built from the caller's tags; tags that no longer exist are simply
        // missing from freshTags and are never removed from the zone in memory.
        final List<Identity> tagIdentities = tags
                .stream()
                .map(AbstractEntity::getId)
                .map(Identity::of)
                .collect(Collectors.toList());
        final List<TagEntity> freshTags;

        try {
            freshTags = tagDatabaseService
                    .findAllByIdentityIn(tagIdentities)
                    .getData()
                    .stream()
                    .map(tagMapper::toEntity)
                    .collect(Collectors.toList());
        } catch (final Exception e) {
            log.warn("Failed to un-tag zone '{}' by '{}' tag(s)", freshZone, tags, e);
            throw new ServiceException("Cannot tag zone. Try again, please.");
        }

        final SystemSettings settings = repositoryProvider
                .lookup(SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);

        final boolean shouldTriggerDiscovery = settings != null && (settings.isDiscoverUnDiscoveredWhenConnectorChange() || settings.isReDiscoverAffectedWhenConnectorChange());

        try {
            // Resolved before the tags are removed, so the resolver sees the connectors the
            // devices had while still tagged.
            if (shouldTriggerDiscovery) {
                final Set<DeviceEntity> discoveryCandidates = deviceConnectorChangeResolver.resolveDevicesBeforeUnTaggingZone(freshZone, freshTags);
                deviceConnectorChangeResolver.discoverIfRequired(discoveryCandidates);
            }

            // Both sides of the link are updated in memory so the returned zone and the loaded
            // tags agree with what unTag writes.
            freshZone.getTags().removeAll(freshTags);

            freshTags.forEach(tag -> tag.getZones().remove(freshZone));
            // Receives the identities built from the caller's tags, not only the tags that were
            // found.
            zoneDatabaseService.unTag(Identity.of(freshZone.getId()), tagIdentities);
        } catch (final Exception e) {
            log.warn("Failed to un-tag zone by '{}' tag(s)' '{}'", zone, tags, e);
            throw new ServiceException("Cannot un-tag zone Try again, please.");
        }

        decorateZoneQueryResult(Collections.singletonList(freshZone),
                ZoneFilter.builder().includeDevicesCount(true).includeTagsCount(true).build());

        // Logs the names from the caller's collection, not from the reloaded tags.
        log.info("Zone '{}' tags removed: '{}'", freshZone.getName(), Arrays.toString(tags.stream()
                .map(TagEntity::getName)
                .toArray()));

        TxSynchronization.afterCommit(() -> {
            this.eventPublisher.publishEvent(new ZoneUpdateEvent(freshZone).withUserInfo((User) dravevanUser));
            this.eventPublisher.publishEvent(new ZoneTagsChangedEvent(freshZone.getId()).withUserInfo((User) dravevanUser));
        });

        return freshZone;
    }

    /**
     * Delegates to the metrics service by zone uuid, without checking that the zone exists.
     */
    @Override
    public ZoneMetrics getMetrics(@NonNull final String uuid) {
        return privateMetricsService.getZoneMetrics(uuid);
    }

    /**
     * Fills the transient tag count, device count and proxy state on each zone in the list. Counts
     * are fetched one query per zone and only when the filter asks for them. The proxy state is
     * replaced only when OpManagement reports a state for the zone's uuid; otherwise the zone
     * keeps whatever state it had.
     */
    private void decorateZoneQueryResult(final List<ZoneEntity> zones,
                                         final ZoneFilter filter) {
        final OpManagement opManagement = coreApi.getOpManagement();

        for (ZoneEntity z : zones) {
            if (filter.isIncludeTagsCount()) {
                z.setTagsCount(repositoryProvider
                        .lookup(ZoneRepository.class)
                        .fetchTagsCountForZone(z.getId()));
            }
            if (filter.isIncludeDevicesCount()) {
                z.setDevicesCount(repositoryProvider
                        .lookup(ZoneRepository.class)
                        .fetchDevicesCountForZone(z.getId()));
            }

            // Looked up by uuid, the same key the licensing server assigned at creation.
            final ZoneProxyState state = opManagement.getZoneConnectionState(z.getUuid());

            if (Objects.nonNull(state)) {
                final ZoneEntity.ProxyState zoneProxyState = new ZoneEntity.ProxyState();

                // The state is cast according to the zone's stored proxy type, so the reported
                // state must match that type.
                switch (z.getProxyType()) {
                    case EMBEDDED:
                        // An embedded zone is always reported as connected once a state exists; no
                        // address, port or version applies to it.
                        zoneProxyState.setProxyConnected(true);
                        break;
                    case REMOTE_CORE:
                        final RemoteCoreProxyState remoteZoneProxyState = (RemoteCoreProxyState) state;

                        zoneProxyState.setProxyAddress(remoteZoneProxyState.getProxyAddress());
                        zoneProxyState.setProxyPort(remoteZoneProxyState.getProxyPort());
                        // Remote-core zones also report the remote core's version and whether it
                        // differs.
                        zoneProxyState.setProxyConnected(remoteZoneProxyState.isConnected());
                        zoneProxyState.setRemoteCoreVersion(remoteZoneProxyState.getRemoteCoreVersion());
                        zoneProxyState.setRemoteCoreVersionDifferent(remoteZoneProxyState.isRemoteCoreVersionDifferent());
                        break;
                    case NETXMS_AGENT:
                        final NetxmsProxyState netxmsZoneProxyState = (NetxmsProxyState) state;

                        zoneProxyState.setProxyAddress(netxmsZoneProxyState.getProxyAddress());
                        zoneProxyState.setProxyPort(netxmsZoneProxyState.getProxyPort());
                        zoneProxyState.setProxyConnected(netxmsZoneProxyState.isConnected());
                        // NetXMS zones carry a reason for an invalid state in place of version
                        // details.
                        zoneProxyState.setInvalidStateReason(netxmsZoneProxyState.getInvalidStateReason());
                        break;
                    default:
                        throw new IllegalStateException("proxy type do not exists {}" + z.getProxyType());
                }

                z.setProxyState(zoneProxyState);
            }
        }
    }

}
