/*
 * Declares device persistence operations, each returning an OperationResult: lookups by identity,
 * address, tag, zone, connector config and CLI-mode password, where FetchX suffixes name
 * associations loaded alongside; whole-list existence and access checks; resolve steps named for
 * tag and zone changes; bulk field updates, mostly driven by a DevicesUpdateRequest; tagging; and
 * deletion. 31 of the 37 methods take a list of Identity values.
 */
package software.pritanor.dravevan.persistence.spi.device;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.repository.device.DevicesUpdateRequest;

import org.springframework.data.domain.Page;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;

public interface DeviceDatabaseService {

    /**
     * No Pageable parameter is passed, so the caller does not choose the bounds of the returned
     * Page.
     */
    @NonNull
    OperationResult<Page<Device>> findAllByIdentityIn(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Page<Device>> findAllByIdentityInAndFetchZone(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Page<Device>> findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(@NonNull List<Identity> identities);

    /**
     * Takes one connector config identity with a list of port numbers rather than a list of device
     * identities.
     */
    @NonNull
    OperationResult<Page<Device>> findAllByConnectorConfigAndPortNumbers(@NonNull Identity connectorConfigIdentity, @NonNull List<Integer> connectorConfigPorts);

    @NonNull
    OperationResult<Page<Device>> findAllByCliModeChangePasswordIdentityIn(@NonNull List<Identity> cliModeChangePasswordIdentities);

    @NonNull
    OperationResult<Page<Device>> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Page<Device>> findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Page<Device>> findAllByIdentityInAndFetchDcAndZoneAndProxyData(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Page<Device>> findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(@NonNull List<Identity> identities);

    /**
     * This and every later lookup returns a plain List rather than a Page; this one yields only
     * the numeric ids of the matched devices.
     */
    @NonNull
    OperationResult<List<Long>> findAllIdsByIdentityIn(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<List<Device>> findAllByAddressIn(@NonNull List<String> addresses);

    @NonNull
    OperationResult<List<Device>> findAllByTagIdentityIn(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<List<Device>> findAllByZoneIdentityIn(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<List<Device>> findAllByZoneIdentityInAndFetchZone(@NonNull List<Identity> identities);

    /**
     * Both checks answer for the whole list with a single Boolean, so they cannot report which
     * identity caused the result.
     */
    @NonNull
    OperationResult<Boolean> notExists(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Boolean> noAccess(@NonNull List<Identity> identities, @NonNull Identity accountIdentity);

    /**
     * The only resolve method returning Boolean instead of devices; the single Identity comes
     * first here but second in the tagging variant, and the differing types make a swapped call
     * fail to compile.
     */
    @NonNull
    OperationResult<Boolean> resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(@NonNull Identity identity, @NonNull List<Identity> deviceIdentities);

    @NonNull
    OperationResult<List<Device>> resolveDevicesBeforeTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity);

    @NonNull
    OperationResult<List<Device>> resolveDevicesBeforeUnTaggingDevicesByIdentityIn(List<Identity> deviceIdentity, @NonNull Identity tagIdentity);

    @NonNull
    OperationResult<List<Device>> resolveDevicesBeforeUnTaggingZoneByIdentityIn(@NonNull Identity zoneIdentity, @NonNull List<Identity> deviceIdentities);

    @NonNull
    OperationResult<List<Device>> resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity zoneIdentity);

    /**
     * Takes the whole DevicesUpdateRequest instead of an identity list, plus the same isDc flag
     * that updateScheduleByIdentityIn receives.
     */
    @NonNull
    OperationResult<List<Device>> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(@NonNull DevicesUpdateRequest request, boolean isDc);

    @NonNull
    OperationResult<List<Device>> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<List<Device>> findAllByAccountIdentityAndFetchBackupsAndZones(@NonNull Identity accountIdentity, @NonNull BackupDownloadOptions options);

    /**
     * Takes no arguments; the per-tag variant below narrows the lookup by one tag identity.
     */
    @NonNull
    OperationResult<List<Device>> findAllUndiscoveredDevicesUsingDefaultConnectorGroup();

    @NonNull
    OperationResult<List<Device>> findAllUndiscoveredDevicesUsingPerTagConnectorGroup(@NonNull Identity tagIdentity);

    /**
     * Takes identities only, so the target state is fixed by the method, unlike the request-driven
     * updates that follow.
     */
    @NonNull
    OperationResult<Long> updateDeviceStateToPreparingByIdentityIn(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Long> updateZoneByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    @NonNull
    OperationResult<Long> updateManagedByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    /**
     * Takes a Schedule directly instead of a DevicesUpdateRequest, along with the isDc flag.
     */
    @NonNull
    OperationResult<Long> updateScheduleByIdentityIn(@NonNull Schedule schedule, boolean isDc, @NonNull List<Identity> identities);

    @NonNull
    OperationResult<Long> updateDeviceCredentialByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    @NonNull
    OperationResult<Long> updateEnablePasswordByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    @NonNull
    OperationResult<Long> updateConfigurePasswordByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    @NonNull
    OperationResult<Long> updateOwnerByIdentityIn(@NonNull DevicesUpdateRequest request, @NonNull List<Identity> identities);

    /**
     * tag applies one tag to many devices while unTag removes a list of tags; the Void results
     * carry no payload beyond the OperationResult itself.
     */
    @NonNull
    OperationResult<Void> tag(@NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity);

    @NonNull
    OperationResult<Void> unTag(@NonNull List<Identity> deviceIdentities, @NonNull List<Identity> tagIdentities);

    /**
     * Bulk delete by device identity; DeviceCredentialUsageDatabaseService declares a matching
     * delete keyed by device identities for usage records.
     */
    @NonNull
    OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> identities);
}
