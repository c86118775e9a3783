/*
 * Loads and stores the database entities needed to create devices, using a RepositoryProvider that
 * resolves each repository by class on every call. fetchDeviceCreationData gathers the group,
 * zone, schedule and optional account for a CreateDeviceRequest in one read-only transaction.
 * fetchDeviceAdditionData reduces the group and zone to a license key and a zone uuid, and save
 * writes the built devices. The private fetch helpers turn a missing zone, schedule or account
 * into a CreateDeviceException, so callers get either a full data set or that exception. Instances
 * are made through the Lombok builder.
 */
package net.dravevan.business.device.persistence;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.device.CreateDeviceException;
import net.dravevan.business.device.CreateDeviceRequest;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJobDatabaseService;

@Builder
public class DeviceComponentPersistence {

    private static final Logger log = LoggerFactory.getLogger(DeviceComponentPersistence.class);

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final DeviceHistoryJobDatabaseService deviceHistoryJobDatabaseService;

    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;

    /**
     * Lookups run in the order group, zone, schedule, account. The first missing zone, schedule or
     * account aborts with CreateDeviceException, and nothing after it is fetched.
     */
    @Transactional(readOnly = true)
    public DeviceCreationData fetchDeviceCreationData(@NonNull final CreateDeviceRequest request) throws CreateDeviceException {

        GroupEntity group = fetchGroup();
        ZoneEntity zone = fetchZone(request.getZoneId());
        ScheduleEntity schedule = fetchSchedule(request);
        // Account stays null when the request carries no account id; only an id that is given but
        // not found is an error.
        SystemAccountEntity account = null;
        if (request.getAccountId() != null) {
            account = fetchSystemAccount(request.getAccountId());
        }

        return DeviceCreationData.builder()
                .group(group)
                .zone(zone)
                .schedule(schedule)
                .account(account)
                .build();
    }

    /**
     * Saves every device through DeviceRepository.saveAll and returns the argument set itself
     * rather than anything saveAll returns.
     */
    @Transactional
    public Set<DeviceEntity> save(final Set<DeviceEntity> devices) {
        repositoryProvider.lookup(DeviceRepository.class)
                .saveAll(devices);
        return devices;
    }

    @Transactional(readOnly = true)
    public DeviceAdditionData fetchDeviceAdditionData(final Long id) throws CreateDeviceException {
        // The id is a zone id handed to fetchZone, so an unknown zone raises CreateDeviceException
        // here as it does during creation.
        log.debug("Fetching license-key and zone uuid");
        GroupEntity group = fetchGroup();
        ZoneEntity zone = fetchZone(id);
        return DeviceAdditionData.builder()
                .licenseKey(group.getLicenseKey())
                .zoneUuid(zone.getUuid())
                .build();
    }

    /**
     * Returns the group with the earliest create time, as the repository finder's name orders it;
     * no null check is applied here.
     */
    public GroupEntity fetchGroup() {
        log.debug("Fetching group");
        return repositoryProvider.lookup(GroupRepository.class)
                .findFirstByOrderByCreateTimeAsc();
    }

    private SystemAccountEntity fetchSystemAccount(final Long accountId) throws CreateDeviceException {
        log.debug("Fetching account with id '{}'", accountId);
        SystemAccountEntity account = repositoryProvider.lookup(SystemAccountRepository.class)
                .findById(accountId);
        if (account == null) {
            throw new CreateDeviceException("Account not found");
        }

        return account;
    }

    /**
     * The request's schedule settings choose the lookup: the default-flagged schedule when
     * isTrackDefaultSchedule is true, otherwise the schedule with the given schedule id. Either
     * way a null result becomes CreateDeviceException.
     */
    private ScheduleEntity fetchSchedule(final CreateDeviceRequest request) throws CreateDeviceException {

        ScheduleEntity schedule;
        if (request.getSchedule().isTrackDefaultSchedule()) {
            schedule = repositoryProvider.lookup(ScheduleRepository.class)
                    .findByIsDefaultIsTrue();
        } else {
            schedule = repositoryProvider.lookup(ScheduleRepository.class)
                    .findById(request.getSchedule().getScheduleId());
        }

        if (schedule == null) {
            throw new CreateDeviceException("Schedule not found");
        }

        return schedule;
    }

    /**
     * Uses the zone repository's device-component query; a null result is reported as an unknown
     * zone.
     */
    private ZoneEntity fetchZone(final Long id) throws CreateDeviceException {
        ZoneEntity zone = repositoryProvider.lookup(ZoneRepository.class)
                .fetchZoneForDeviceComponent(id);
        if (zone == null) {
            throw new CreateDeviceException("Zone not found");
        }

        return zone;
    }
}
