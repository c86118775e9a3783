/*
 * Routes every device-repository query and update to one of two DeviceRepositoryCustom
 * implementations, chosen by the database type carried in a DatabaseChangedEvent. As a Spring
 * ApplicationListener, the class receives that event and swaps the volatile delegate field. Each
 * interface method then reads that field once and hands its arguments to the chosen
 * implementation, returning that implementation's result. Until an event arrives, the default
 * implementation serves all calls. Null checks generated by Lombok's @NonNull run before
 * forwarding, so a null argument on an annotated parameter fails here and never reaches either
 * implementation.
 */
package net.dravevan.data.repository.device;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Implements the same interface it forwards to, so callers hold it as a plain
 * DeviceRepositoryCustom and cannot tell which implementation is active. It also has to be
 * registered as a Spring bean for the listener side to receive events.
 */
public class DeviceRepositoryCustomImpl
        implements DeviceRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    /**
     * Active target. It only ever holds one of the two final fields below. It is volatile so that
     * a switch made on the thread publishing the event is seen by threads issuing queries, without
     * locking. A call that has already read the field finishes on that target even if a switch
     * happens meanwhile. Two calls made one after the other can therefore run on different
     * targets.
     */
    @NonNull
    private volatile DeviceRepositoryCustom delegate;
    /**
     * Serves the HSQL, POSTGRESQL and MYSQL event types, and is also the initial target set by the
     * constructor.
     */
    @NonNull
    private final DeviceRepositoryCustom deviceRepositoryDefaultImpl;
    /**
     * Serves only the MSSQL event type.
     */
    @NonNull
    private final DeviceRepositoryCustom deviceRepositoryMssqlImpl;

    public DeviceRepositoryCustomImpl(
            @NonNull DeviceRepositoryCustom deviceRepositoryDefaultImpl,
            @NonNull DeviceRepositoryCustom deviceRepositoryMssqlImpl) {

        this.deviceRepositoryDefaultImpl = deviceRepositoryDefaultImpl;
        this.deviceRepositoryMssqlImpl = deviceRepositoryMssqlImpl;
        // Without this assignment the volatile field would stay null until the first event, and
        // every forwarding method would throw NullPointerException.
        this.delegate = deviceRepositoryDefaultImpl;
    }


    /**
     * Reassigns the target according to the event type; nothing else in the class changes state.
     * Repeating an event of the same type writes the same value again and has no further effect.
     */
    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        // The type is switched on as an enum, so a null type throws NullPointerException before
        // any case runs and the target stays as it was.
        switch (event.getType()) {
            // The HSQL and POSTGRESQL blocks are empty and have no break, so they fall through
            // into MYSQL. For example, an HSQL event passes through both empty blocks and lands on
            // the assignment of the default target. Adding a break to either empty block would
            // leave the previous target active for that type.
            case HSQL: {
            }
            case POSTGRESQL: {
            }
            case MYSQL: {
                this.delegate = deviceRepositoryDefaultImpl;
                break;
            }
            case MSSQL: {
                this.delegate = deviceRepositoryMssqlImpl;
                break;
            }
            // Any enum constant not listed above ends here. The IllegalArgumentException names the
            // type, and the delegate keeps its previous value, so queries continue on the old
            // target.
            default:
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    /**
     * Returns a Page even though no Pageable is passed, so page size and content are decided
     * entirely by the active target.
     */
    @Override
    public Page<DeviceEntity> findAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        return delegate.findAllByIdentityIn(deviceIdentities);
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchZone(@NonNull List<Identity> deviceIdentities) {
        return delegate.findAllByIdentityInAndFetchZone(deviceIdentities);
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(
            @NonNull List<Identity> deviceIdentities) {

        return delegate.findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(deviceIdentities);
    }

    /**
     * Only the port list reference is null-checked here. Null elements inside the list pass
     * through unchecked.
     */
    @Override
    public Page<DeviceEntity> findAllByConnectorConfigAndPortNumbers(
            @NonNull Identity connectorConfigIdentity, @NonNull List<Integer> portNumbers) {

        return delegate.findAllByConnectorConfigAndPortNumbers(connectorConfigIdentity, portNumbers);
    }

    @Override
    public Page<DeviceEntity> findAllByCliModeChangePasswordIdentityIn(
            @NonNull List<Identity> cliPasswordIdentities) {

        return delegate.findAllByCliModeChangePasswordIdentityIn(cliPasswordIdentities);
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(
            @NonNull List<Identity> deviceIdentities) {

        return delegate.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(deviceIdentities);
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(
            @NonNull List<Identity> deviceIdentities) {

        return delegate.findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(
                deviceIdentities);
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyData(
            @NonNull List<Identity> deviceIdentities) {

        return delegate.findAllByIdentityInAndFetchDcAndZoneAndProxyData(deviceIdentities);
    }

    @Override
    public Page<DeviceEntity> findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(
            @NonNull List<Identity> deviceIdentities) {

        return delegate.findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(deviceIdentities);
    }

    @Override
    public List<Long> findAllIdsByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        return delegate.findAllIdsByIdentityIn(deviceIdentities);
    }

    @Override
    public List<DeviceEntity> findAllByAddressIn(List<String> addresses) {
        return delegate.findAllByAddressIn(addresses);
    }

    @Override
    public List<DeviceEntity> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities) {
        return delegate.findAllByTagIdentityIn(tagIdentities);
    }

    @Override
    public List<DeviceEntity> findAllByZoneIdentityIn(@NonNull List<Identity> zoneIdentities) {
        return delegate.findAllByZoneIdentityIn(zoneIdentities);
    }

    @Override
    public List<DeviceEntity> findAllByZoneIdentityInAndFetchZone(@NonNull List<Identity> zoneIdentities) {
        return delegate.findAllByZoneIdentityInAndFetchZone(zoneIdentities);
    }

    /**
     * The boolean comes straight from the target. This layer adds no access logic and no caching
     * for the pair of device identities and account.
     */
    @Override
    public boolean noAccess(@NonNull List<Identity> deviceIdentities, @NonNull Identity accountIdentity) {
        return delegate.noAccess(deviceIdentities, accountIdentity);
    }

    @Override
    public boolean notExists(@NonNull List<Identity> identities) {
        return delegate.notExists(identities);
    }

    @Override
    public boolean resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(
            @NonNull Identity deviceIdentity, @NonNull List<Identity> tagIdentities) {

        return delegate.resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(deviceIdentity, tagIdentities);
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities,
                                                                             @NonNull Identity tagIdentity) {
        return delegate.resolveDevicesBeforeTaggingDevicesByIdentityIn(deviceIdentities, tagIdentity);
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeUnTaggingDevicesByIdentityIn(
            @NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity) {

        return delegate.resolveDevicesBeforeUnTaggingDevicesByIdentityIn(deviceIdentities, tagIdentity);
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeUnTaggingZoneByIdentityIn(@NonNull Identity zoneIdentity, @NonNull List<Identity> tagIdentities) {
        return delegate.resolveDevicesBeforeUnTaggingZoneByIdentityIn(zoneIdentity, tagIdentities);
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(
            @NonNull List<Identity> deviceIdentities, @NonNull Identity newZoneIdentity) {

        return delegate.resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(deviceIdentities, newZoneIdentity);
    }

    /**
     * This one and the next method both come in an analyse form and an update form. Only the
     * update form takes a DevicesUpdateRequest, and its primitive updateOwner flag cannot be null,
     * so only the request is checked.
     */
    @Override
    public List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(
            @NonNull List<Identity> deviceIdentities) {

        return delegate.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(deviceIdentities);
    }

    @Override
    public List<DeviceEntity> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(
            @NonNull DevicesUpdateRequest updateRequest, boolean updateOwner) {

        return delegate.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(
                updateRequest, updateOwner);
    }

    /**
     * Both the account identity and the export options are required. The options object is passed
     * through unchanged for the target to interpret.
     */
    @Override
    public List<DeviceEntity> findAllByAccountIdentityAndFetchBackupsAndZones(
            @NonNull Identity accountIdentity, @NonNull BackupDownloadOptions exportType) {

        return delegate.findAllByAccountIdentityAndFetchBackupsAndZones(accountIdentity, exportType);
    }

    /**
     * Takes no arguments, so nothing is checked; the query is defined entirely by the active
     * target.
     */
    @Override
    public List<DeviceEntity> findAllUndiscoveredDevicesUsingDefaultConnectorGroup() {
        return delegate.findAllUndiscoveredDevicesUsingDefaultConnectorGroup();
    }

    @Override
    public List<DeviceEntity> findAllUndiscoveredDevicesUsingPerTagConnectorGroup(@NonNull Identity tagIdentity) {
        return delegate.findAllUndiscoveredDevicesUsingPerTagConnectorGroup(tagIdentity);
    }

    /**
     * The returned long is whatever count the target reports for the update. This layer neither
     * verifies nor adjusts it.
     */
    @Override
    public long updateDeviceStateToPreparingByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        return delegate.updateDeviceStateToPreparingByIdentityIn(deviceIdentities);
    }

    @Override
    public long updateZoneByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        return delegate.updateZoneByIdentityIn(updateRequest, deviceIdentities);
    }

    @Override
    public long updateManagedByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        return delegate.updateManagedByIdentityIn(updateRequest, deviceIdentities);
    }

    /**
     * The primitive trackDefualtSchedule flag goes through unchecked beside the two required
     * arguments.
     */
    @Override
    public long updateScheduleByIdentityIn(@NonNull ScheduleEntity scheduleEntity, boolean trackDefualtSchedule, @NonNull List<Identity> deviceIdentities) {
        return delegate.updateScheduleByIdentityIn(scheduleEntity, trackDefualtSchedule, deviceIdentities);
    }

    @Override
    public long updateDeviceCredentialByIdentityIn(
            @NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {

        return delegate.updateDeviceCredentialByIdentityIn(updateRequest, deviceIdentities);
    }

    @Override
    public long updateEnablePasswordByIdentityIn(
            @NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {

        return delegate.updateEnablePasswordByIdentityIn(updateRequest, deviceIdentities);
    }

    @Override
    public long updateConfigurePasswordByIdentityIn(
            @NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {

        return delegate.updateConfigurePasswordByIdentityIn(updateRequest, deviceIdentities);
    }

    @Override
    public long updateOwnerByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        return delegate.updateOwnerByIdentityIn(updateRequest, deviceIdentities);
    }

    /**
     * The DeviceDeletionSummary is built by the target; this method only forwards the identity
     * list after its null check.
     */
    @Override
    public DeviceDeletionSummary deleteAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        return delegate.deleteAllByIdentityIn(deviceIdentities);
    }

    /**
     * The boxed Long id is null-checked, so a missing id fails here rather than being unboxed or
     * queried downstream.
     */
    @Override
    public DeviceEntity findByIdAndFetchIdUuidDescriptionVendorTypeModel(@NonNull Long deviceId) {
        return delegate.findByIdAndFetchIdUuidDescriptionVendorTypeModel(deviceId);
    }

    @Override
    public List<DeviceEntity> resolveDevicesBeforeTaggingZone(@NonNull ZoneEntity zone, @NonNull TagEntity tag) {
        return delegate.resolveDevicesBeforeTaggingZone(zone, tag);
    }

    /**
     * The varargs parameter is forwarded as the same array, so the target sees exactly the values
     * the caller passed. A call with no extra arguments forwards an empty array, and neither the
     * tag nor the array is null-checked.
     */
    @Override
    public List<DeviceEntity> resolveAffectedDevicesByConnectorGroupCountChange(TagEntity tag, Long... expectedCount) {
        return delegate.resolveAffectedDevicesByConnectorGroupCountChange(tag, expectedCount);
    }

    @Override
    public Page<DeviceEntity> getDevicesByDeviceFilter(@NonNull DeviceFilter filter) {
        return delegate.getDevicesByDeviceFilter(filter);
    }

    /**
     * The since and until bounds are primitives, so they can never be null, but the Pageable is
     * not checked. Their order and units are left to the target.
     */
    @Override
    public Page<DeviceEntity> findAllDevicesWithChangedBackupWithin(long since,
                                                                    long until, Pageable pageable) {

        return delegate.findAllDevicesWithChangedBackupWithin(since, until, pageable);
    }

    /**
     * Overload of the no-argument findAll further down. Java picks between them at compile time by
     * argument count, and each forwards to the matching overload on the target.
     */
    @Override
    public Page<DeviceEntity> findAll(Collection<String> attrs, Pageable pageable) {
        return delegate.findAll(attrs, pageable);
    }

    /**
     * Neither the id nor the attribute collection is checked, so nulls reach the target.
     */
    @Override
    public DeviceEntity findById(Long id, Collection<String> attrs) {
        return delegate.findById(id, attrs);
    }

    /**
     * Paired with the Optional-returning findByAddress(String) further down. This overload returns
     * the entity directly and takes an attribute collection, and neither argument is null-checked.
     */
    @Override
    public DeviceEntity findByAddress(String address, Collection<String> attrs) {
        return delegate.findByAddress(address, attrs);
    }

    /**
     * Only the remote UUID is required; a null value fails here with NullPointerException.
     */
    @Override
    public DeviceEntity findByRemoteUuid(@NonNull String remoteUuid) {
        return delegate.findByRemoteUuid(remoteUuid);
    }

    @Override
    public Page<DeviceEntity> findByDescription(String description, Collection<String> attrs, Pageable pageable) {
        return delegate.findByDescription(description, attrs, pageable);
    }

    @Override
    public Set<DeviceEntity> findAllByPushPreset(PushPresetEntity pushPreset) {
        return delegate.findAllByPushPreset(pushPreset);
    }

    @Override
    public Set<String> findAllDeviceUuidByZone(Identity identity) {
        return delegate.findAllDeviceUuidByZone(identity);
    }

    /**
     * The four zone-and-tag lookups that follow share the same two required Long ids and return
     * device ids rather than entities.
     */
    @Override
    public List<Long> findDevicesInZoneMissingTagUsingDefaultConnector(
            @NonNull Long zoneId, @NonNull Long tagId) {

        return delegate.findDevicesInZoneMissingTagUsingDefaultConnector(zoneId, tagId);
    }

    @Override
    public List<Long> findDevicesInZoneMissingTagUsingSinglePerTagConnector(
            @NonNull Long zoneId, @NonNull Long tagId) {

        return delegate.findDevicesInZoneMissingTagUsingSinglePerTagConnector(zoneId, tagId);
    }

    @Override
    public List<Long> findDevicesInZoneUsingTagAndDefaultConnector(
            @NonNull Long zoneId, @NonNull Long tagId) {

        return delegate.findDevicesInZoneUsingTagAndDefaultConnector(zoneId, tagId);
    }

    @Override
    public List<Long> findDevicesInZoneUsingTagAndSinglePerTagConnector(
            @NonNull Long zoneId, @NonNull Long tagId) {

        return delegate.findDevicesInZoneUsingTagAndSinglePerTagConnector(zoneId, tagId);
    }

    /**
     * Returns a Set, unlike the paged overload above. Whether it is a fresh or shared instance
     * depends on the target.
     */
    @Override
    public Set<DeviceEntity> findAll() {
        return delegate.findAll();
    }

    /**
     * Whether an empty Optional or an exception signals a missing address is decided by the
     * target; this method adds no mapping.
     */
    @Override
    public Optional<DeviceEntity> findByAddress(String address) {
        return delegate.findByAddress(address);
    }

    @Override
    public List<DeviceEntity> findAllByZoneIsNullAndUuidIsNull() {
        return delegate.findAllByZoneIsNullAndUuidIsNull();
    }

    @Override
    public DeviceEntity findByAddressAndZoneId(String address, Long zoneId) {
        return delegate.findByAddressAndZoneId(address, zoneId);
    }

    @Override
    public Set<DeviceEntity> findAllBySchedule(ScheduleEntity schedule) {
        return delegate.findAllBySchedule(schedule);
    }

    /**
     * getProjection and countProjection further down take the same required command, so a
     * projection list and its count are both computed by the same active target, unless a switch
     * happens between the two calls.
     */
    @Override
    public List<DeviceProjection> getProjection(@NonNull ProjectDeviceCommand command) {
        return delegate.getProjection(command);
    }

    @Override
    public boolean isAddressPresentInZone(@NonNull String address, @NonNull Long zoneId) {
        return delegate.isAddressPresentInZone(address, zoneId);
    }

    @Override
    public boolean isScannedDevicePresentInDefaultZone(@NonNull String address) {
        return delegate.isScannedDevicePresentInDefaultZone(address);
    }

    @Override
    public int countProjection(@NonNull ProjectDeviceCommand command) {
        return delegate.countProjection(command);
    }

    /**
     * The int count here and the paged getDevicesByDeviceFilter above take the same required
     * filter object.
     */
    @Override
    public int countDevicesByDeviceFilter(@NonNull DeviceFilter filter) {
        return delegate.countDevicesByDeviceFilter(filter);
    }

    /**
     * Both the UUID and the account id are required; the pair is forwarded in the same order.
     */
    @Override
    public long countByUuidAndAccess(@NonNull String uuid, @NonNull Long accountId) {
        return delegate.countByUuidAndAccess(uuid, accountId);
    }

    @Override
    public long countByScheduleNotNullAndManagedIsTrue() {
        return delegate.countByScheduleNotNullAndManagedIsTrue();
    }

    @Override
    public long countBySchedule(ScheduleEntity schedule) {
        return delegate.countBySchedule(schedule);
    }

    @Override
    public long countAllByScheduleAndManagedIsTrue(ScheduleEntity schedule) {
        return delegate.countAllByScheduleAndManagedIsTrue(schedule);
    }

    @Override
    public long countByZone(@NonNull ZoneEntity zone) {
        return delegate.countByZone(zone);
    }

    @Override
    public long countByTagIdentity(Identity tagIdentity) {
        return delegate.countByTagIdentity(tagIdentity);
    }

    @Override
    public DeviceEntity findByUuid(String uuid) {
        return delegate.findByUuid(uuid);
    }

    /**
     * A void bulk update with no arguments. Its effect and any exception come entirely from the
     * target.
     */
    @Override
    public void updateDevicesStateToNone() {
        delegate.updateDevicesStateToNone();
    }

    @Override
    public void updateDevicesZoneNumber(Long zoneId, String zoneNumber) {
        delegate.updateDevicesZoneNumber(zoneId, zoneNumber);
    }

    @Override
    public Optional<DeviceEntity> findByUuidForDeviceInfo(String uuid) {
        return delegate.findByUuidForDeviceInfo(uuid);
    }

    /**
     * The id is a primitive long, so no null check applies, unlike
     * findByIdAndFetchIdUuidDescriptionVendorTypeModel, which takes a boxed Long.
     */
    @Override
    public Optional<DeviceEntity> findByIdAndFetchTags(long id) {
        return delegate.findByIdAndFetchTags(id);
    }

    @Override
    public Set<DeviceEntity> findAllDiscoveredAndManagedDevices() {
        return delegate.findAllDiscoveredAndManagedDevices();
    }

    @Override
    public Set<DeviceEntity> findAllUndiscoveredDevices() {
        return delegate.findAllUndiscoveredDevices();
    }

    @Override
    public Set<DeviceEntity> findAllUndiscoveredAndManagedDevices() {
        return delegate.findAllUndiscoveredAndManagedDevices();
    }

    @Override
    public DeviceEntity findDevice(Long id) {
        return delegate.findDevice(id);
    }

    @Override
    public long updateScheduleToDefault(ScheduleEntity schedule) {
        return delegate.updateScheduleToDefault(schedule);
    }

    /**
     * Overload without arguments. The two-argument countDevices below has a separate forwarding
     * path, and overload resolution happens at compile time.
     */
    @Override
    public long countDevices() {
        return delegate.countDevices();
    }

    /**
     * The Iterable of accounts is not null-checked and is passed to the target as is, so iterating
     * it is left to the target.
     */
    @Override
    public void setDeviceOwnerToNull(Iterable<SystemAccountEntity> accs) {
        delegate.setDeviceOwnerToNull(accs);
    }

    /**
     * Schedule and owner are both unchecked, so nulls reach the target, which decides whether null
     * means no filter.
     */
    @Override
    public long countDevices(ScheduleEntity schedule, SystemAccountEntity owner) {
        return delegate.countDevices(schedule, owner);
    }

    /**
     * Only the Pageable is required here. Schedule and owner are forwarded even when null,
     * matching the count method above.
     */
    @Override
    public List<DeviceEntity> pageDevices(ScheduleEntity schedule, SystemAccountEntity owner,
                                          @NonNull Pageable pageable) {

        return delegate.pageDevices(schedule, owner, pageable);
    }

    /**
     * This count and the page method after it take the same credential, owner and search text, so
     * callers can page through results with a total from the same target.
     */
    @Override
    public long countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity dc,
                                                                                   SystemAccountEntity owner, String searchText) {

        return delegate.countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(dc, owner, searchText);
    }

    @Override
    public List<DeviceEntity> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(
            DeviceCredentialEntity dc, SystemAccountEntity owner, String searchText, @NonNull Pageable pageable) {

        return delegate.pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(dc, owner, searchText, pageable);
    }

    /**
     * This pair mirrors the device-credential pair above, but filters by a
     * CliModeChangePasswordEntity instead. Only the Pageable of the page method is checked.
     */
    @Override
    public long countDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(
            CliModeChangePasswordEntity ep, SystemAccountEntity owner, String searchText) {

        return delegate.countDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(ep, owner, searchText);
    }

    @Override
    public List<DeviceEntity> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(
            CliModeChangePasswordEntity ep, SystemAccountEntity owner, String searchText, @NonNull Pageable pageable) {

        return delegate.pageDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(ep, owner, searchText, pageable);
    }

    /**
     * This pair has no search text. In the page method only the Pageable is required, and the
     * credential and owner pass through even when null.
     */
    @Override
    public long countDevicesByTagAndByOwnerAndByDeviceCredential(
            DeviceCredentialEntity deviceCredential, SystemAccountEntity owner) {

        return delegate.countDevicesByTagAndByOwnerAndByDeviceCredential(deviceCredential, owner);
    }

    @Override
    public List<DeviceEntity> pageDevicesByTagAndByOwnerAndByDeviceCredential(DeviceCredentialEntity deviceCredential,
                                                                              SystemAccountEntity owner, @NonNull Pageable pageable) {

        return delegate.pageDevicesByTagAndByOwnerAndByDeviceCredential(deviceCredential, owner, pageable);
    }

    /**
     * Last count and page pair. It mirrors the one above, but with a CliModeChangePasswordEntity
     * in place of the device credential.
     */
    @Override
    public long countDevicesByTagAndByOwnerAndByCliModeChangePassword(
            CliModeChangePasswordEntity ep, SystemAccountEntity owner) {

        return delegate.countDevicesByTagAndByOwnerAndByCliModeChangePassword(ep, owner);
    }

    /**
     * As in every other method, the target is read once at entry. A switch that arrives during the
     * query does not affect this call.
     */
    @Override
    public List<DeviceEntity> pageDevicesByTagAndByOwnerAndByCliModeChangePassword(
            CliModeChangePasswordEntity ep, SystemAccountEntity owner, @NonNull Pageable pageable) {

        return delegate.pageDevicesByTagAndByOwnerAndByCliModeChangePassword(ep, owner, pageable);
    }
}
