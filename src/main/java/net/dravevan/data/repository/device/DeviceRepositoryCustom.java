/*
 * Declares the device queries that DeviceRepository adds beside the BaseRepository ones; nothing
 * here has a body, so all behaviour lives in an implementing class. The methods fall into a few
 * groups. Lookups take lists of Identity values and return a Page or List. Access and existence
 * checks return a boolean, and bulk updates return a long. A deletion returns a
 * DeviceDeletionSummary. Filter and projection queries have matching counts, and count and page
 * methods come in pairs that share their filter arguments.
 */
package net.dravevan.data.repository.device;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.query.Param;

public interface DeviceRepositoryCustom {

    /**
     * These identity lookups return a Page but take no Pageable, so the implementation, not the
     * caller, sets page size and position; the name suffixes after Fetch are the only thing
     * telling the variants apart.
     */
    Page<DeviceEntity> findAllByIdentityIn(@NonNull List<Identity> identities);

    Page<DeviceEntity> findAllByIdentityInAndFetchZone(@NonNull List<Identity> identities);

    Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(@NonNull List<Identity> identities);

    /**
     * Unlike its neighbours, this lookup keys on one connector group Identity plus a list of port
     * numbers rather than a list of device identities.
     */
    Page<DeviceEntity> findAllByConnectorConfigAndPortNumbers(@NonNull Identity connectorGroupIdentity, @NonNull List<Integer> portNumbers);

    Page<DeviceEntity> findAllByCliModeChangePasswordIdentityIn(@NonNull List<Identity> identities);

    Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(@NonNull List<Identity> identities);

    Page<DeviceEntity> findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(@NonNull List<Identity> identities);

    Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyData(@NonNull List<Identity> identities);

    Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(@NonNull List<Identity> identities);

    /**
     * Returns bare Long ids instead of entities for the same kind of identity list the Page
     * lookups take.
     */
    List<Long> findAllIdsByIdentityIn(@NonNull List<Identity> identities);

    List<DeviceEntity> findAllByAddressIn(List<String> addressList);

    List<DeviceEntity> findAllByTagIdentityIn(@NonNull List<Identity> identities);

    List<DeviceEntity> findAllByZoneIdentityIn(@NonNull List<Identity> identities);

    List<DeviceEntity> findAllByZoneIdentityInAndFetchZone(@NonNull List<Identity> identities);

    /**
     * Both checks answer with a single boolean for the whole list; only noAccess also takes an
     * owner Identity.
     */
    boolean noAccess(@NonNull List<Identity> identities, @NonNull Identity ownerIdentity);

    boolean notExists(@NonNull List<Identity> identities);

    /**
     * These resolve methods do not share one argument order: the single Identity comes first in
     * two of them and second in the other three, and only this one returns a boolean instead of a
     * device list.
     */
    boolean resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(@NonNull Identity identity, @NonNull List<Identity> identities);

    List<DeviceEntity> resolveDevicesBeforeTaggingDevicesByIdentityIn(@NonNull List<Identity> identities, @NonNull Identity identity);

    List<DeviceEntity> resolveDevicesBeforeUnTaggingDevicesByIdentityIn(@NonNull List<Identity> identities, @NonNull Identity identity);

    List<DeviceEntity> resolveDevicesBeforeUnTaggingZoneByIdentityIn(@NonNull Identity identity, @NonNull List<Identity> identities);

    List<DeviceEntity> resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(@NonNull List<Identity> identities, @NonNull Identity identity);

    /**
     * The analyse variant takes raw identities, while the update variant takes a
     * DevicesUpdateRequest and an entityResolved flag instead of an identity list.
     */
    List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(@NonNull List<Identity> identities);

    List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(@NonNull DevicesUpdateRequest request, boolean entityResolved);

    List<DeviceEntity> findAllByAccountIdentityAndFetchBackupsAndZones(@NonNull Identity identity, @NonNull BackupDownloadOptions option);

    /**
     * The default-connector variant takes no argument, while the per-tag variant needs an
     * Identity.
     */
    List<DeviceEntity> findAllUndiscoveredDevicesUsingDefaultConnectorGroup();

    List<DeviceEntity> findAllUndiscoveredDevicesUsingPerTagConnectorGroup(@NonNull Identity identity);

    /**
     * Each bulk update returns a long rather than the changed entities; all but the state and
     * schedule updates take their new value from a DevicesUpdateRequest and apply it to the listed
     * identities.
     */
    long updateDeviceStateToPreparingByIdentityIn(@NonNull List<Identity> identities);

    long updateZoneByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    long updateManagedByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    /**
     * The schedule update takes the ScheduleEntity itself plus the same entityResolved flag used
     * by the multi-edit update query.
     */
    long updateScheduleByIdentityIn(@NonNull ScheduleEntity schedule, boolean entityResolved, @NonNull List<Identity> identities);

    long updateDeviceCredentialByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    long updateEnablePasswordByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    long updateConfigurePasswordByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    long updateOwnerByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    /**
     * Deletion reports through a DeviceDeletionSummary, not a long like the updates.
     */
    DeviceDeletionSummary deleteAllByIdentityIn(@NonNull List<Identity> identities);

    DeviceEntity findByIdAndFetchIdUuidDescriptionVendorTypeModel(@NonNull Long id);

    List<DeviceEntity> resolveAffectedDevicesByConnectorGroupCountChange(TagEntity tag, Long... removedFromZones);

    List<DeviceEntity> resolveDevicesBeforeTaggingZone(@NonNull ZoneEntity zone, @NonNull TagEntity tag);

    /**
     * This method and countDevicesByDeviceFilter share the DeviceFilter type, as getProjection and
     * countProjection share ProjectDeviceCommand; those two counts return int, while every other
     * count here returns long.
     */
    Page<DeviceEntity> getDevicesByDeviceFilter(@NonNull DeviceFilter filter);

    /**
     * start and end are plain long values, with the Pageable as a separate third argument.
     */
    Page<DeviceEntity> findAllDevicesWithChangedBackupWithin(long start, long end, Pageable pageable);

    /**
     * These lookups take a collection of field names beside the key; findByAddress is overloaded,
     * and its one-argument form further down returns an Optional while this form returns
     * DeviceEntity directly.
     */
    Page<DeviceEntity> findAll(Collection<String> deviceFields, Pageable pageable);

    DeviceEntity findById(Long deviceId, Collection<String> selectedFields);

    DeviceEntity findByAddress(String deviceAddress, Collection<String> selectedFields);

    DeviceEntity findByRemoteUuid(@NonNull String remoteUuid);

    Page<DeviceEntity> findByDescription(String description, Collection<String> selectedFields, Pageable pageable);

    /**
     * Returns the {@link DeviceEntity} set which is using the given {@link PushPresetEntity}.
     *
     * @param pushPreset {@link PushPresetEntity} used by devices
     * @return unique set of {@link DeviceEntity} using {@link PushPresetEntity}
     */
    Set<DeviceEntity> findAllByPushPreset(@Param("pushPreset") PushPresetEntity pushPreset);

    /**
     * Returns uuid strings as a Set, so the result holds no duplicates.
     */
    Set<String> findAllDeviceUuidByZone(Identity zoneIdentity);

    /**
     * These four share the (zoneId, tagId) signature and return Long ids, differing only by name
     * (missing tag versus using tag, default versus single per-tag connector), so calling the
     * wrong one still compiles.
     */
    List<Long> findDevicesInZoneMissingTagUsingDefaultConnector(@NonNull Long zoneId, @NonNull Long tagId);

    List<Long> findDevicesInZoneMissingTagUsingSinglePerTagConnector(@NonNull Long zoneId, @NonNull Long tagId);

    List<Long> findDevicesInZoneUsingTagAndDefaultConnector(@NonNull Long zoneId, @NonNull Long tagId);

    List<Long> findDevicesInZoneUsingTagAndSinglePerTagConnector(@NonNull Long zoneId, @NonNull Long tagId);

    /**
     * Returns a Set, unlike the paged findAll that takes field names.
     */
    Set<DeviceEntity> findAll();

    Optional<DeviceEntity> findByAddress(String address);

    @Deprecated
    List<DeviceEntity> findAllByZoneIsNullAndUuidIsNull();

    DeviceEntity findByAddressAndZoneId(String address, Long zoneId);

    Set<DeviceEntity> findAllBySchedule(ScheduleEntity schedule);

    List<DeviceProjection> getProjection(@NonNull ProjectDeviceCommand command);

    boolean isAddressPresentInZone(@NonNull String address, @NonNull Long zoneId);

    boolean isScannedDevicePresentInDefaultZone(@NonNull String address);

    int countProjection(@NonNull ProjectDeviceCommand command);

    int countDevicesByDeviceFilter(@NonNull DeviceFilter deviceFilter);

    /**
     * Takes the remote uuid and the owner as a Long id, whereas noAccess identifies the owner by
     * Identity.
     */
    long countByUuidAndAccess(@NonNull String remoteUuid, @NonNull Long ownerId);

    long countByScheduleNotNullAndManagedIsTrue();

    long countBySchedule(ScheduleEntity schedule);

    long countAllByScheduleAndManagedIsTrue(ScheduleEntity schedule);

    long countByZone(@NonNull ZoneEntity zone);

    long countByTagIdentity(Identity identity);

    DeviceEntity findByUuid(String remoteUuid);

    /**
     * Both updates return void, so callers get no count of changed devices.
     */
    void updateDevicesStateToNone();

    void updateDevicesZoneNumber(Long zoneNumber, String uuid);

    Optional<DeviceEntity> findByUuidForDeviceInfo(String deviceUuid);

    /**
     * Takes a primitive long, so null cannot be passed, unlike the Long id of findDevice.
     */
    Optional<DeviceEntity> findByIdAndFetchTags(long id);

    Set<DeviceEntity> findAllDiscoveredAndManagedDevices();

    Set<DeviceEntity> findAllUndiscoveredDevices();

    Set<DeviceEntity> findAllUndiscoveredAndManagedDevices();

    DeviceEntity findDevice(Long deviceId);

    long updateScheduleToDefault(ScheduleEntity scheduleEntity);

    /**
     * countDevices is overloaded: with no arguments, or with a schedule and an account, the latter
     * matching pageDevices over the same two arguments.
     */
    long countDevices();

    /**
     * Accepts any Iterable of accounts, not only a List or Set.
     */
    void setDeviceOwnerToNull(Iterable<SystemAccountEntity> entities);

    long countDevices(ScheduleEntity scheduleEntity, SystemAccountEntity accountEntity);

    List<DeviceEntity> pageDevices(ScheduleEntity scheduleEntity, SystemAccountEntity accountEntity, @NonNull Pageable pageable);

    long countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity credential, SystemAccountEntity accountEntity, String tagIdentity);

    List<DeviceEntity> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity credential, SystemAccountEntity accountEntity, String tagIdentity, @NonNull Pageable pageable);

    long countDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity password, SystemAccountEntity accountEntity, String tagIdentity);

    List<DeviceEntity> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity password, SystemAccountEntity accountEntity, String tagIdentity, @NonNull Pageable pageable);

    /**
     * These last two pairs drop the tag argument and take the owner as a SystemAccountEntity.
     */
    long countDevicesByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity credential, SystemAccountEntity owner);

    List<DeviceEntity> pageDevicesByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity credential, SystemAccountEntity owner, @NonNull Pageable pageable);

    long countDevicesByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity password, SystemAccountEntity owner);

    List<DeviceEntity> pageDevicesByTagAndByOwnerAndByCliModeChangePassword(CliModeChangePasswordEntity password, SystemAccountEntity owner, @NonNull Pageable pageable);

}
