package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.schema.CliModeChangePassword;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.schema.Zone;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.querydsl.QuerydslPredicateExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface DeviceRepository extends BaseGroupRepository<Device>, DeviceRepositoryCustom, QuerydslPredicateExecutor<Device> {

    /**
     * The inner join on zone means devices without a zone are never returned.
     */
    @Query("SELECT d FROM Device d JOIN d.zone z WHERE z.uuid IN :zoneUuids")
    Set<Device> findAllByZoneUuid(@Param("zoneUuids") Iterable<String> zoneUuids);

    /**
     * Derived query; if more than one device has the address, Spring Data throws instead of
     * picking one.
     */
    Optional<Device> findByAddress(String address);

    /**
     * Returns only rows where both zone and uuid are null.
     */
    @Query("SELECT d FROM Device d WHERE d.zone IS NULL AND d.uuid IS NULL")
    List<Device> findAllByZoneIsNullAndUuidIsNull();


    /**
     * Redeclared to return a Set instead of the inherited List type.
     */
    Set<Device> findAll();

    /**
     * Loads the associations named by the entity graph together with the device. Returns null when
     * the uuid is not found.
     */
    @EntityGraph(value = "Device.ZoneScheduleOwnerBdcBepBcpTagsConn")
    @Query("SELECT d from Device d WHERE d.uuid = :uuid")
    Device findByUuidForDeviceInfo(@Param("uuid") String uuid);

    /**
     * Loads tags together with the device, so they can be read without another query.
     */
    @EntityGraph(attributePaths = "tags")
    @Query("SELECT d FROM Device d WHERE d.id = :id")
    Optional<Device> findByIdAndFetchTags(@Param("id") long id);

    /**
     * Single-result derived query: it returns null when nothing matches and throws when more than
     * one device matches.
     */
    Device findByAddressAndZoneId(String address, Long zoneId);

    /**
     * Reads Device's own zoneNumber copy, which updateDevicesZoneNumber keeps in line with the
     * zone.
     */
    Device findByAddressAndZoneNumber(@NonNull String address, @NonNull String zoneNumber);

    /**
     * Only devices in the given group whose address is in the collection are returned.
     */
    List<Device> findByAddressInAndGroup(Collection<String> addresses, Group group);

    Set<Device> findAllBySchedule(Schedule schedule);

    /**
     * The LEFT JOIN lets a device with no device connection still match through its bound
     * credential. A device matching through several connections appears once, because the result
     * is a Set.
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE dc.deviceCredential IN :dcs OR d.boundDeviceCredential IN :dcs")
    Set<Device> findAllByDeviceCredentials(@Param("dcs") Collection<DeviceCredential> deviceCredentials);

    /**
     * Matches a password used in any of four places: enable or configure password on a connection,
     * or bound enable or configure password on the device. The LEFT JOIN keeps devices that match
     * only through a bound password.
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE " +
            "dc.enablePassword IN :eps OR " +
            "dc.configurePassword IN :eps OR " +
            "d.boundEnablePassword IN :eps OR " +
            "d.boundConfigurePassword IN :eps")
    Set<Device> findAllByCliModeChangePasswords(@Param("eps") Collection<CliModeChangePassword> cliModeChangePasswords);

    /**
     * DISTINCT and the Set both collapse the one row per device connection that the join produces.
     * The inner join means devices with no connection are never returned.
     */
    @EntityGraph(value = "Device.group", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT DISTINCT d FROM Device d JOIN d.deviceConnections dc WHERE d.managed = true AND dc.device.id = d.id")
    Set<Device> findAllDiscoveredAndManagedDevices();

    /**
     * The LEFT JOIN with "dc.device is null" keeps only devices that have no device connection at
     * all. Unmanaged devices are included here, unlike findAllUndiscoveredAndManagedDevices.
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE dc.device is null")
    Set<Device> findAllUndiscoveredDevices();

    /**
     * Same as findAllUndiscoveredDevices but limited to managed devices.
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE d.managed = true AND dc.device IS null")
    Set<Device> findAllUndiscoveredAndManagedDevices();

    /**
     * The schedule is fetched in the same query as the named graph. Returns null when no device
     * has the id.
     */
    @EntityGraph(value = "Device.group.sch.bdc.bep.owner.zone", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN FETCH d.schedule WHERE d.id = ?1")
    Device findDevice(Long id);

    /**
     * Reloads the given devices with the named graph. The result holds only those still in the
     * database, in no guaranteed order.
     */
    @EntityGraph(value = "Device.group.sch.bdc.bep.owner.zone", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d WHERE d IN ?1")
    Collection<Device> findDevices(Collection<Device> devices);

    /**
     * Redeclared inherited count; it returns long, while countDevices below returns int.
     */
    long count();

    /**
     * Counts managed devices that have any schedule.
     */
    int countByScheduleNotNullAndManagedIsTrue();

    /**
     * Counts all devices on the schedule, managed or not; the next method counts only managed
     * ones.
     */
    int countBySchedule(Schedule deletedSchedule);

    /**
     * Same as countBySchedule but limited to managed devices.
     */
    int countAllByScheduleAndManagedIsTrue(Schedule deletedSchedule);

    /**
     * Counts devices in the zone by entity equality.
     */
    int countByZone(@NonNull Zone zone);

    /**
     * Counts devices carrying any of the given tags.
     */
    int countAllByTagsIsIn(Iterable<Tag> tags);

    /**
     * Spring Data's default deleteAll(Iterable) removes each entity one by one through the
     * EntityManager, so entity cascades and callbacks apply, unlike the bulk updates here.
     */
    @Transactional
    void deleteAll(Iterable<Device> list);

    /**
     * Bulk JPQL update: it does not touch entities already loaded in the persistence context, so
     * Device objects read earlier still show the old schedule. The scalar subquery must yield at
     * most one default schedule for the group. If it yields none, the schedule column is set to
     * null while trackDefaultSchedule is still set to true; if it yields more than one, the
     * database raises an error. The group parameter both picks the default schedule and limits
     * which devices are changed. Returns the number of updated rows.
     */
    @Transactional
    @Modifying
    @Query("UPDATE Device d " +
            "SET d.trackDefaultSchedule = TRUE, " +
            "d.schedule = (SELECT s FROM Schedule s WHERE s.isDefault = TRUE AND s.group = ?2) " +
            "WHERE d.schedule = ?1 AND d.group = ?2")
    int updateScheduleToDefault(Schedule deletedSchedule, Group group);

    /**
     * Counts every device with no access filter; see the overloads below for filtered counts.
     */
    @Query("SELECT COUNT(d) FROM Device d")
    int countDevices();

    /**
     * Counts the devices that use the given device credential, either through a credential usage
     * or as their bound device credential. Only takes into account devices the account owns or
     * can access through device or zone tags; an account without tags sees all devices.
     *
     * This method also uses the search filter to reflect the filtering shown on UI.
     *
     * @param deviceCredential a device credential
     * @param owner creator of the method call, to determine the access rights to devices
     * @param searchText device filter text
     * @return number of matching devices
     */
    @Query("SELECT COUNT(distinct(d)) FROM Device d " +
            "LEFT JOIN d.credentialUsages cd " +
            "WHERE " +
            "(d.owner = :owner OR " +
            "((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText)) " +
            "AND " +
            "(cd.deviceCredential = :dc " +
            "OR d.boundDeviceCredential = :dc)")
    int countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(
            @Param("dc") DeviceCredential deviceCredential,
            @Param("owner") SystemAccount owner,
            @Param("searchText") String searchText
    );

    /**
     * Gets the devices that use the given device credential, either through a credential usage
     * or as their bound device credential. Only takes into account devices the account owns or
     * can access through device or zone tags; an account without tags sees all devices.
     *
     * This method also uses pagination and search filter to reflect the filtering shown on UI.
     *
     * @param deviceCredential a device credential
     * @param owner creator of the method call, to determine the access rights to devices
     * @param pageRequest the page request result
     * @param searchText device filter text
     * @return devices on the given page
     */
    @EntityGraph(value = "Device.group.bdc", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT distinct d FROM Device d " +
            "LEFT JOIN d.credentialUsages cd " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText)) " +
            "AND " +
            "(cd.deviceCredential = :dc " +
            "OR d.boundDeviceCredential = :dc)")
    List<Device> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(
            @Param("dc") DeviceCredential deviceCredential,
            @Param("owner") SystemAccount owner,
            @Param("searchText") String searchText,
            @NonNull Pageable pageRequest
    );

    /**
     * Counts the devices that use the given password as enable or configure password, either on a
     * device connection or as bound password. Only takes into account devices the account owns or
     * can access through device or zone tags; an account without tags sees all devices.
     *
     * This method also uses the search filter to reflect the filtering shown on UI.
     *
     * @param cliModeChangePassword a device enable password
     * @param owner creator of the method call, to determine the access rights to devices
     * @param searchText device filter text
     * @return number of matching devices
     */
    @Query("SELECT COUNT(DISTINCT(d)) FROM Device d " +
            "LEFT JOIN d.deviceConnections dc " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText)) " +
            "AND " +
            "(dc.enablePassword = :ep OR " +
            "d.boundEnablePassword = :ep OR " +
            "dc.configurePassword = :ep OR " +
            "d.boundConfigurePassword = :ep)")
    int countDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(
            @Param("ep") CliModeChangePassword cliModeChangePassword,
            @Param("owner") SystemAccount owner,
            @Param("searchText") String searchText
    );

    /**
     * Gets the devices that use the given password as enable or configure password, either on a
     * device connection or as bound password. Only takes into account devices the account owns or
     * can access through device or zone tags; an account without tags sees all devices.
     *
     * This method also uses pagination and search filter to reflect the filtering shown on UI.
     *
     * @param cliModeChangePassword a device enable password
     * @param owner creator of the method call, to determine the access rights to devices
     * @param pageRequest the page request result
     * @param searchText device filter text
     * @return devices on the given page
     */
    @EntityGraph(value = "Device.group.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT distinct d FROM Device d " +
            "LEFT JOIN d.deviceConnections dc " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText)) " +
            "AND " +
            "(dc.enablePassword = :ep OR " +
            "d.boundEnablePassword = :ep OR " +
            "dc.configurePassword = :ep OR " +
            "d.boundConfigurePassword = :ep)")
    List<Device> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(
            @Param("ep") CliModeChangePassword cliModeChangePassword,
            @Param("owner") SystemAccount owner,
            @Param("searchText") String searchText,
            @NonNull Pageable pageRequest
    );

    /**
     * Counts the devices that use the given schedule, or all devices when no schedule is given.
     * Only takes into account devices the account owns or can access through device or zone tags;
     * an account without tags sees all devices.
     *
     * @param schedule a schedule, or null for any schedule
     * @param owner creator of the method call, to determine the access rights to devices
     * @return number of matching devices
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:schedule IS NULL OR d.schedule = :schedule)")
    int countDevices(
            @Param("schedule") Schedule schedule,
            @Param("owner") SystemAccount owner
    );

    /**
     * Gets the devices that use the given schedule, or all devices when no schedule is given.
     * Only takes into account devices the account owns or can access through device or zone tags;
     * an account without tags sees all devices.
     *
     * @param schedule a schedule, or null for any schedule
     * @param owner creator of the method call, to determine the access rights to devices
     * @param pageRequest the page request result
     * @return devices on the given page
     */
    @Query("SELECT d FROM Device d " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:schedule IS NULL OR d.schedule = :schedule)")
    List<Device> pageDevices(
            @Param("schedule") Schedule schedule,
            @Param("owner") SystemAccount owner,
            @NonNull Pageable pageRequest
    );

    /**
     * Counts the devices that use the given device credential, either through a credential usage
     * or as their bound device credential. Only takes into account devices the account owns or
     * can access through device or zone tags; an account without tags sees all devices.
     *
     * @param deviceCredential a device credential
     * @param owner creator of the method call, to determine the access rights to devices
     * @return number of matching devices
     */
    @Query("SELECT COUNT(distinct (d)) FROM Device d " +
            "LEFT JOIN d.credentialUsages cd " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND " +
            "(cd.deviceCredential = :dc " +
            "OR d.boundDeviceCredential = :dc)")
    int countDevicesByTagAndByOwnerAndByDeviceCredential(
            @Param("dc") DeviceCredential deviceCredential,
            @Param("owner") SystemAccount owner
    );

    /**
     * Gets the devices that use the given device credential, either through a credential usage
     * or as their bound device credential. Only takes into account devices the account owns or
     * can access through device or zone tags; an account without tags sees all devices.
     *
     * @param deviceCredential a device credential
     * @param owner creator of the method call, to determine the access rights to devices
     * @param pageRequest the page request result
     * @return devices on the given page
     */
    @EntityGraph(value = "Device.group.bdc", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT distinct d FROM Device d " +
            "LEFT JOIN d.credentialUsages cd " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND " +
            "(cd.deviceCredential = :dc " +
            "OR d.boundDeviceCredential = :dc)")
    List<Device> pageDevicesByTagAndByOwnerAndByDeviceCredential(
            @Param("dc") DeviceCredential deviceCredential,
            @Param("owner") SystemAccount owner,
            @NonNull Pageable pageRequest
    );

    /**
     * Counts all devices that have the given cli mode password assigned that are accessible to the given account.
     *
     * @param cliModeChangePassword the desired cli mode password
     * @param owner                 the accessing account
     * @return number of devices found
     */
    @Query("SELECT COUNT(DISTINCT(d)) FROM Device d " +
            "LEFT JOIN d.deviceConnections dc " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND ((dc.enablePassword = :ep OR " +
            "d.boundEnablePassword = :ep) OR " +
            "(dc.configurePassword = :ep OR " +
            "d.boundConfigurePassword = :ep))")
    int countDevicesByTagAndByOwnerAndByCliModeChangePassword(@Param("ep") CliModeChangePassword cliModeChangePassword,
                                                              @Param("owner") SystemAccount owner);

    /**
     * Gets the devices that use the given password as enable or configure password, either on a
     * device connection or as bound password. Only takes into account devices the account owns or
     * can access through device or zone tags; an account without tags sees all devices.
     *
     * @param cliModeChangePassword a device enable password
     * @param owner creator of the method call, to determine the access rights to devices
     * @param pageRequest the page request result
     * @return devices on the given page
     */
    @EntityGraph(value = "Device.group.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT distinct d FROM Device d " +
            "LEFT JOIN d.deviceConnections dc " +
            "WHERE " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND ((dc.enablePassword = :ep OR " +
            "d.boundEnablePassword = :ep) OR " +
            "(dc.configurePassword = :ep OR " +
            "d.boundConfigurePassword = :ep))")
    List<Device> pageDevicesByTagAndByOwnerAndByCliModeChangePassword(@Param("ep") CliModeChangePassword cliModeChangePassword,
                                                              @Param("owner") SystemAccount owner,
                                                              @NonNull Pageable pageRequest);

    /**
     * Checks a collection of device ids and produces a collection of ids that exist in the database.
     *
     * @param ids the ids to check
     * @return ids that exist
     */
    @Query("SELECT d.id FROM Device d WHERE d.id IN :ids")
    List<Long> exists(@Param("ids") Collection<Long> ids);

    /**
     * Counts devices based on a string and an account
     *
     * @param owner creator of the method call, to determine the access rights to devices
     * @param searchText device filter text
     * @return number of matching devices
     */
    @Query("SELECT COUNT(d) FROM Device d WHERE " +
            "(UPPER(d.address) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText OR " +
            "UPPER(d.vendor) LIKE :searchText OR " +
            "UPPER(d.type) LIKE :searchText OR " +
            "UPPER(d.model) LIKE :searchText)" +
            "AND " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countDevices(@Param("owner") SystemAccount owner, @Param("searchText") String searchText);

    /**
     * Counts devices based on an account and devices to exclude
     *
     * @param owner  creator of the method call, to determine the access rights to devices
     * @param except set of devices to exclude
     * @return number of matching devices
     */
    @Query("SELECT COUNT(d) FROM Device d WHERE " +
            "d NOT IN :except AND " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countDevices(@Param("owner") SystemAccount owner, @Param("except") Set<Device> except);

    /**
     * Counts devices based on a string, an account and devices to exclude
     *
     * @param owner      creator of the method call, to determine the access rights to devices
     * @param searchText device filter text
     * @param except     set of devices to exclude
     * @return number of matching devices
     */
    @Query("SELECT COUNT(d) FROM Device d WHERE " +
            "d NOT IN :except AND " +
            "(UPPER(d.address) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText OR " +
            "UPPER(d.vendor) LIKE :searchText OR " +
            "UPPER(d.type) LIKE :searchText OR " +
            "UPPER(d.model) LIKE :searchText)" +
            "AND " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countDevices(@Param("owner") SystemAccount owner, @Param("searchText") String searchText, @Param("except") Set<Device> except);


    /**
     * Gets devices based on the account and devices to exclude from the given page
     *
     * @param owner      creator of the method call, to determine the access rights to devices
     * @param except     set of devices to exclude
     * @param pageRequest the page request result
     * @return devices on the given page
     */
    @Query("SELECT d FROM Device d WHERE " +
            "d NOT IN :except AND " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageDevices(@Param("owner") SystemAccount owner, @Param("except") Set<Device> except, Pageable pageRequest);

    /**
     * Gets devices based on the account, devices to exclude and string from the given page
     *
     * @param owner      creator of the method call, to determine the access rights to devices
     * @param searchText device filter text
     * @param except     set of devices to exclude
     * @param pageRequest the page request result
     * @return devices on the given page
     */
    @Query("SELECT d FROM Device d WHERE " +
            "d NOT IN :except AND " +
            "(UPPER(d.address) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText OR " +
            "UPPER(d.vendor) LIKE :searchText OR " +
            "UPPER(d.type) LIKE :searchText OR " +
            "UPPER(d.model) LIKE :searchText)" +
            "AND " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageDevices(@Param("owner") SystemAccount owner, @Param("searchText") String searchText, @Param("except") Set<Device> except, Pageable pageRequest);

    /**
     * Gets devices based on a string the given page
     *
     * @param owner      creator of the method call, to determine the access rights to devices
     * @param searchText device filter text
     * @param pageRequest the page request result
     * @return devices on the given page
     */
    @Query("SELECT d FROM Device d WHERE " +
            "(UPPER(d.address) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText OR " +
            "UPPER(d.vendor) LIKE :searchText OR " +
            "UPPER(d.type) LIKE :searchText OR " +
            "UPPER(d.model) LIKE :searchText)" +
            "AND " +
            "(d.owner = :owner OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.zone zone JOIN zone.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageDevices(@Param("owner") SystemAccount owner, @Param("searchText") String searchText, @NonNull Pageable pageRequest);

    /**
     * Sets device owner to null when the account is removed. Does it in bulk.
     *
     * @param accounts accounts to remove
     */
    @Modifying
    @Query("UPDATE Device d SET d.owner = NULL WHERE d.owner IN :accs")
    void setDeviceOwnerToNull(@Param("accs") Iterable<SystemAccount> accounts);

    /**
     * Returns managed devices that have no device connection, minus those where both counts equal
     * exactly one. The first count is connector config groups reached through the device's own
     * tags, the second those reached through its zone's tags. For example, a device whose own tags
     * give one group but whose zone's tags give zero or two is still returned. Changing either "<>
     * 1" or the OR changes which devices count as using the default group.
     */
    @Query("SELECT d from Device d LEFT JOIN d.deviceConnections dc WHERE d.managed = TRUE AND dc.device IS NULL AND ((" +
            "((SELECT COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) <> 1) " +
            "OR ((SELECT COUNT(gg) from Device dd JOIN dd.zone z JOIN z.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) <> 1)" +
            ") )")
    List<Device> findAllUndiscoveredDevicesUsingDefaultConnectorGroup();

    /**
     * Counting is limited to the given tag (tt = :tag), so each count is the number of groups on
     * that one tag. A device is returned when that tag, reached through the device itself or
     * through its zone, yields exactly one group. Like the default-group query, it only considers
     * managed devices with no device connection.
     */
    @Query("SELECT d from Device d LEFT JOIN d.deviceConnections dc WHERE d.managed = TRUE AND dc.device IS NULL AND ((" +
            "((SELECT COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd AND tt = :tag) = 1) " +
            "OR ((SELECT COUNT(gg) from Device dd JOIN dd.zone z JOIN z.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd AND tt = :tag) = 1)" +
            ") )")
    List<Device> findAllUndiscoveredDevicesUsingConnectorGroupWithTag(@Param("tag") Tag tag);

    /**
     * Inner join on device connections, so only devices with at least one connection are returned.
     * Because p.port is tested in WHERE, a connection without a port never matches, despite the
     * LEFT JOIN.
     */
    @Query("SELECT d FROM Device d JOIN d.deviceConnections dc LEFT JOIN dc.port p " +
            "WHERE d.managed = true AND dc.connectorConfig = :config and p.port IN :portNumbers")
    Collection<Device> findDiscoveredDevicesWithConnectorConfigAndPortNumbers(@Param("config") ConnectorConfig config,
                                                                              @Param("portNumbers") Iterable<Integer> portNumbers);

    /**
     * The graph here does not include device connections; findDiscoveredDevices loads the same
     * devices with connections.
     */
    @EntityGraph(value = "Device.ZoneBdcBepBcpTags", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d where d IN :devices")
    Set<Device> findDevicesForDiscovery(@Param("devices") Set<Device> devices);

    /**
     * Same selection as findDevicesForDiscovery, but the graph also loads device connections.
     */
    @EntityGraph(value = "Device.ZoneBdcBepBcpTagsConn", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d where d IN :devices")
    Set<Device> findDiscoveredDevices(@Param("devices") Set<Device> devices);

    /**
     * Zone is fetched together with the device. Returns null when the uuid is not found.
     */
    @EntityGraph(attributePaths = "zone")
    Device findByUuid(String uuid);

    /**
     * Zone is fetched together with each device. Unknown uuids are simply absent from the result.
     */
    @EntityGraph(attributePaths = "zone")
    Set<Device> findByUuidIsIn(Set<String> uuids);

    /**
     * Resets the state of every device, with no WHERE clause. As a bulk update it bypasses entity
     * callbacks and leaves loaded Device objects stale.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE Device d SET d.deviceState = 'NONE'")
    void updateDevicesStateToNone();

    /**
     * Device keeps its own zoneNumber copy, which findByAddressAndZoneNumber reads. This copy has
     * to be rewritten here whenever a zone's number changes, or lookups by the new number miss
     * those devices. Bulk update, so loaded entities are not refreshed.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE Device d SET d.zoneNumber = :zoneNumber WHERE d.zone.id = :zoneId")
    void updateDevicesZoneNumber(@Param("zoneId") Long zoneId, @Param("zoneNumber") String zoneNumber);
}
