/*
 * Implements DeviceDatabaseService as a Spring component. Each method checks its input, passes the
 * work to DeviceRepository or DeviceToTagRepository, converts any returned entities into Device
 * models through DeviceMapper, and wraps the outcome in a successful OperationResult. Empty
 * inputs, or identities whose getId() is null, return an empty page, empty list, zero or false
 * without touching a repository. Failures are logged at debug level and rethrown unchanged, so
 * callers get exceptions rather than failed results. The only shared state is the four injected
 * collaborators, and no method depends on another having been called first.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.repository.device.DeviceDeletionSummary;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.DeviceToTagRepository;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.schema.device.DeviceEntityToTagEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.impl.querydsl.schedule.ScheduleMapper;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;

@Slf4j
@Component
@RequiredArgsConstructor
public class DeviceDatabaseServiceImpl implements DeviceDatabaseService {

    /**
     * Every device query, check, update and deletion below goes through this repository. Entities
     * it returns are converted by deviceMapper. ID lists, boolean checks and update counts are
     * returned as the repository gives them, and the deletion summary is reduced to its device
     * count.
     */
    @NonNull
    private final DeviceRepository deviceRepository;
    /**
     * Converts each device entity from the repository into the Device model. Every method that
     * returns devices maps them through toModel, so a change to the mapping changes what all of
     * them return.
     */
    @NonNull
    private final DeviceMapper deviceMapper;
    /**
     * Used only by updateScheduleByIdentityIn, to turn the Schedule model into the entity form
     * that the repository's schedule update takes.
     */
    @NonNull
    private final ScheduleMapper scheduleMapper;
    /**
     * Used only by tag and unTag. Those two methods write and remove device-to-tag link entities
     * directly instead of going through deviceRepository.
     */
    @NonNull
    private final DeviceToTagRepository deviceToTagRepository;

    /**
     * Loads devices for the given identities and returns them as one page. An empty list
     * short-circuits to Spring Data's Page.empty() and no query runs. Otherwise the repository
     * result is streamed through deviceMapper, collected into a list and wrapped in a PageImpl
     * built from that list alone. The page is therefore unpaged and its total equals the list
     * size: if the repository finds two of three requested identities, the page holds two devices
     * and reports a total of two.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityIn] Resolving '{}' device(s) with identities '{}'", deviceIdentities.size(), deviceIdentities);
        // Checking before the try means an empty request never reaches the repository and never
        // shows up in the failure log.
        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityIn] Returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        } else {
            // The catch only logs the exception at debug level and rethrows the same object, so
            // failures never become a failed OperationResult. The mapping and the size log also
            // sit inside the try, so an exception from toModel is logged the same way as a query
            // failure.
            try {
                List<Device> devices = deviceRepository.findAllByIdentityIn(deviceIdentities).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[findAllByIdentityIn] Returning list of devices, size = '{}'", devices.size());
                return OperationResult.ofSuccess(new PageImpl<>(devices));
            } catch (Exception e) {
                log.debug("[findAllByIdentityIn] Failed to find devices, exception:", e);
                throw e;
            }
        }
    }


    /**
     * Unlike findAllByIdentityIn, the repository here returns a Page directly. Page.map keeps that
     * page's paging data and replaces each entity with its Device model, so the result is not
     * rebuilt as an unpaged PageImpl.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByIdentityInAndFetchZone(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityInAndFetchZone] device identities '{}'", deviceIdentities);

        // An empty identity list returns Page.empty() and skips the query; only non-empty lists
        // reach the repository.
        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchZone] returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        // Declared before the try so the value can be logged and returned after the catch. The
        // catch always rethrows, so the compiler accepts the variable as assigned on every path
        // that reaches the log line.
        Page<Device> result;
        try {
            result = deviceRepository.findAllByIdentityInAndFetchZone(deviceIdentities)
                    .map(deviceMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllByIdentityInAndFetchZone] failed to find devices, exception:", e);
            throw e;
        }

        log.debug("[findAllByIdentityInAndFetchZone] returning = '{}'", result);

        return OperationResult.ofSuccess(result);
    }

    /**
     * Follows the same list-to-PageImpl path as findAllByIdentityIn but calls the repository
     * method of the same name. Its log lines are tagged
     * findAllByIdentityInAndFetchZoneTagsAndDirectTags rather than the full method name, which
     * matters when searching the logs for this method.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityInAndFetchZoneTagsAndDirectTags] identities '{}'", deviceIdentities);
        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchZoneTagsAndDirectTags] Returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        } else {
            // Declared outside the try so only the repository call and the mapping are covered by
            // the catch. The size log and the PageImpl wrapping run after it.
            List<Device> devices;
            try {
                devices = deviceRepository.findAllByIdentityInAndFetchZoneAndZoneTagsAndDirectTags(deviceIdentities).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                log.debug("[findAllByIdentityInAndFetchZoneTagsAndDirectTags] Failed to find devices, exception:", e);
                throw e;
            }
            log.debug("[findAllByIdentityInAndFetchZoneTagsAndDirectTags] Returning list of devices, size = '{}'", devices.size());

            return OperationResult.ofSuccess(new PageImpl<>(devices));
        }
    }

    /**
     * Only the port list is checked for emptiness. The connector config identity is passed on as
     * given; Lombok rejects only a null reference, and an identity with a null id still reaches
     * the repository. An empty port list returns Page.empty() without a query. Otherwise the
     * repository's page is mapped entity by entity and keeps its paging data.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByConnectorConfigAndPortNumbers(@NonNull Identity connectorConfigIdentity, @NonNull List<Integer> portNumbers) {
        log.debug("[findAllByConnectorConfigAndPortNumbers] connector config identity = '{}', port numbers = '{}'", connectorConfigIdentity, portNumbers);

        // The empty check is on the port numbers, not the connector config, so a valid connector
        // config with no ports still yields an empty page.
        if (portNumbers.isEmpty()) {
            log.debug("[findAllByConnectorConfigAndPortNumbers] Returning empty page due to empty port numbers collection");
            return OperationResult.ofSuccess(Page.empty());
        }

        Page<Device> result;
        try {
            result = deviceRepository.findAllByConnectorConfigAndPortNumbers(connectorConfigIdentity, portNumbers)
                    .map(deviceMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllByConnectorConfigAndPortNumbers] failed to find devices with connector config and port numbers", e);
            throw e;
        }

        log.debug("[findAllByConnectorConfigAndPortNumbers] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Uses the same guard, delegate, map and rethrow pattern as the other page-returning lookups,
     * keyed by the identities given as cliPasswordIdentities. An empty list returns Page.empty()
     * and skips the repository entirely.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByCliModeChangePasswordIdentityIn(@NonNull List<Identity> cliPasswordIdentities) {
        log.debug("[findAllByCliModeChangePasswordIdentityIn] cli password identities = '{}'", cliPasswordIdentities);

        if (cliPasswordIdentities.isEmpty()) {
            log.debug("[findAllByCliModeChangePasswordIdentityIn] returning empty page due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        Page<Device> result;
        try {
            result = deviceRepository.findAllByCliModeChangePasswordIdentityIn(cliPasswordIdentities)
                    .map(deviceMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllByCliModeChangePasswordIdentityIn] failed to find devices", e);
            throw e;
        }

        log.debug("[findAllByCliModeChangePasswordIdentityIn] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Another page-returning lookup over device identities. The repository's own Page is kept and
     * its content is mapped to Device models, so its paging data passes through unchanged. An
     * empty list returns Page.empty() without a query.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp] returning empty page due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        Page<Device> result;
        try {
            result = deviceRepository.findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp(deviceIdentities)
                    .map(deviceMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp] failed to find devices", e);
            throw e;
        }

        log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Same structure as the other Fetch lookups, differing only in the repository method called.
     * Which associations end up populated on each Device depends on that repository method and on
     * deviceMapper, not on anything done here.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG] returning empty page due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        Page<Device> result;
        try {
            result = deviceRepository.findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG(deviceIdentities)
                    .map(deviceMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG] failed to find devices", e);
            throw e;
        }

        log.debug("[findAllByIdentityInAndFetchEpAndCpAndCredentialsAndTagsAndZoneAndProxyDataAndCCG] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Page-returning lookup over device identities that delegates to the repository method of the
     * same name and maps its page. Empty input returns Page.empty().
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByIdentityInAndFetchDcAndZoneAndProxyData(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyData] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyData] returning empty page due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        Page<Device> result;
        try {
            result = deviceRepository.findAllByIdentityInAndFetchDcAndZoneAndProxyData(deviceIdentities)
                    .map(deviceMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyData] failed to find devices", e);
            throw e;
        }

        log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyData] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Like findAllByIdentityInAndFetchDcAndZoneAndProxyData, but calls the repository variant
     * whose name adds zone tags and direct tags. The guard, the mapping and the rethrow behave
     * identically.
     */
    @NonNull
    @Override
    public OperationResult<Page<Device>> findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags] returning empty page due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        Page<Device> result;
        try {
            result = deviceRepository.findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(deviceIdentities)
                    .map(deviceMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags] failed to find devices", e);
            throw e;
        }

        log.debug("[findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Returns the numeric ids the repository finds for the identities, with no entity loading or
     * mapping done here. Empty input returns an immutable Collections.emptyList(), so callers must
     * not add to that result.
     */
    @NonNull
    @Override
    public OperationResult<List<Long>> findAllIdsByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllIdsByIdentityIn] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllIdsByIdentityIn] returning success of 0 device ids due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        }

        List<Long> result;
        try {
            // The repository's list is returned as is, so its order and contents are whatever the
            // repository query produces.
            result = deviceRepository.findAllIdsByIdentityIn(deviceIdentities);
        } catch (Exception e) {
            log.debug("[findAllIdsByIdentityIn] failed to verify devices presence", e);
            throw e;
        }

        log.debug("[findAllIdsByIdentityIn] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Looks devices up by address strings, which are passed to the repository as given, with no
     * trimming or deduplication in this method. An empty list returns an immutable empty list
     * without a query. Otherwise each found entity is mapped to a Device and the full list is
     * logged.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllByAddressIn(@NonNull List<String> addresses) {
        log.debug("[findAllByAddressIn] addresses = '{}'", addresses);

        if (addresses.isEmpty()) {
            log.debug("[findAllByAddressIn] returning empty result due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        }

        List<Device> result;
        try {
            result = deviceRepository.findAllByAddressIn(addresses).stream()
                    .map(deviceMapper::toModel)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.debug("[findAllByAddressIn] failed to find devices", e);
            throw e;
        }

        log.debug("[findAllByAddressIn] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Returns a plain list rather than a page. Both the success log and the return are inside the
     * try, so the catch covers the repository call, the mapping and that log line. Empty input
     * returns an immutable empty list.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities) {
        log.debug("[findAllByTagIdentityIn] tag identities '{}'", tagIdentities);
        if (tagIdentities.isEmpty()) {
            log.debug("[findAllByTagIdentityIn] returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            List<Device> result;
            try {
                result = deviceRepository.findAllByTagIdentityIn(tagIdentities).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[findAllByTagIdentityIn] returning = '{}'", result);
                return OperationResult.ofSuccess(result);
            } catch (Exception e) {
                log.debug("[findAllByTagIdentityIn] failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Same shape as findAllByTagIdentityIn, keyed by zone identities instead of tag identities. An
     * empty list returns an immutable empty list and no query runs.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllByZoneIdentityIn(@NonNull List<Identity> zoneIdentities) {
        log.debug("[findAllByZoneIdentityIn] zone identities '{}'", zoneIdentities);
        if (zoneIdentities.isEmpty()) {
            log.debug("[findAllByZoneIdentityIn] returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            List<Device> result;
            try {
                result = deviceRepository.findAllByZoneIdentityIn(zoneIdentities).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[findAllByZoneIdentityIn] returning = '{}'", result);
                return OperationResult.ofSuccess(result);
            } catch (Exception e) {
                log.debug("[findAllByZoneIdentityIn] failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Zone-keyed lookup through the repository's FetchZone variant. Here only the query and the
     * mapping are inside the try; logging and returning happen after it.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllByZoneIdentityInAndFetchZone(@NonNull List<Identity> zoneIdentities) {
        log.debug("[findAllByZoneIdentityInAndFetchZone] zone identities = '{}'", zoneIdentities);

        if (zoneIdentities.isEmpty()) {
            log.debug("[findAllByZoneIdentityInAndFetchZone] returning empty result due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        }

        List<Device> result;
        try {
            result = deviceRepository.findAllByZoneIdentityInAndFetchZone(zoneIdentities).stream()
                    .map(deviceMapper::toModel)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.debug("[findAllByZoneIdentityInAndFetchZone] failed to find devices", e);
            throw e;
        }

        log.debug("[findAllByZoneIdentityInAndFetchZone] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    /**
     * Returns the repository's answer for whether any of the given identities are absent. An empty
     * list is treated as nothing missing: it returns false without a query, so a caller that
     * rejects requests when notExists is true lets an empty request through.
     */
    @NonNull
    @Override
    public OperationResult<Boolean> notExists(@NonNull List<Identity> identities) {
        log.debug("[notExists] device identities = '{}'", identities);

        if (identities.isEmpty()) {
            log.debug("[notExists] returning false due to empty identities");
            return OperationResult.ofSuccess(false);
        }

        boolean result;
        try {
            // The boolean comes straight from the repository; this method adds no extra checks on
            // the identities.
            result = deviceRepository.notExists(identities);
        } catch (Exception e) {
            log.debug("[notExists] failed to verify presence of devices", e);
            throw e;
        }

        log.debug("[notExists] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }


    /**
     * Asks the repository whether the account lacks access to the given devices. Only the device
     * identities are logged; the account identity never appears in the debug lines. An empty
     * device list returns false without a query, so an empty request is never reported as lacking
     * access.
     */
    @NonNull
    @Override
    public OperationResult<Boolean> noAccess(@NonNull List<Identity> deviceIdentities, @NonNull Identity accountIdentity) {
        log.debug("[noAccess] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[noAccess] returning false due to empty device identities");
            return OperationResult.ofSuccess(false);
        }

        boolean result;
        try {
            result = deviceRepository.noAccess(deviceIdentities, accountIdentity);
        } catch (Exception e) {
            log.debug("[noAccess] failed to verify access to devices", e);
            throw e;
        }

        log.debug("[noAccess] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }


    /**
     * Returns the repository's boolean for one device and a set of tags. It answers false without
     * querying when the device identity's getId() is null or the tag list is empty, so both inputs
     * must be usable before the repository is asked.
     */
    @NonNull
    @Override
    public OperationResult<Boolean> resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(@NonNull Identity deviceIdentity, @NonNull List<Identity> tagIdentities) {
        log.debug("[resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn] Device identity '{}' and tag identities '{}'", deviceIdentity, tagIdentities);
        // A device identity with a null id and two tags returns false here. A device with id 7 and
        // an empty tag list also returns false. Only a non-null id together with at least one tag
        // reaches the repository.
        if (Objects.isNull(deviceIdentity.getId()) || tagIdentities.isEmpty()) {
            log.debug("[resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn] Returning success, boolean false");
            return OperationResult.ofSuccess(false);
        }else {
            try {
                boolean result = deviceRepository.resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn(deviceIdentity, tagIdentities);
                log.debug("[resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn] Returning result = '{}'", result);
                return OperationResult.ofSuccess(result);
            } catch (Exception e) {
                log.debug("[resolveDeviceBeforeUnTaggingDirectTagsByIdentityIn] Failed to find device, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Returns the mapped devices that the repository resolves for a device list and a single tag.
     * It returns an immutable empty list when no devices are given or the tag identity has a null
     * id. The debug message for that case mentions only empty identities, even when the cause is
     * the null tag id.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> resolveDevicesBeforeTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity) {
        log.debug("[resolveDevicesBeforeTaggingDevicesByIdentityIn] Resolving '{}' device(s) with identities '{}' and tag identity '{}'", deviceIdentities.size(), deviceIdentities, tagIdentity);
        if (deviceIdentities.isEmpty() || Objects.isNull(tagIdentity.getId())) {
            log.debug("[resolveDevicesBeforeTaggingDevicesByIdentityIn] Returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            try {
                List<Device> devices = deviceRepository.resolveDevicesBeforeTaggingDevicesByIdentityIn(deviceIdentities, tagIdentity).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[resolveDevicesBeforeTaggingDevicesByIdentityIn] Returning list of devices, size = '{}'", devices.size());
                return OperationResult.ofSuccess(devices);
            } catch (Exception e) {
                log.debug("[resolveDevicesBeforeTaggingDevicesByIdentityIn] Failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Mirror of resolveDevicesBeforeTaggingDevicesByIdentityIn for removing a tag. It has the same
     * two short-circuit conditions and the same mapping into a list of Device models.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> resolveDevicesBeforeUnTaggingDevicesByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity) {
        log.debug("[resolveDevicesBeforeUnTaggingDevicesByIdentityIn] Device(s) with identities '{}' and tag identity '{}'", deviceIdentities, tagIdentity);
        if (deviceIdentities.isEmpty() || Objects.isNull(tagIdentity.getId())) {
            log.debug("[resolveDevicesBeforeUnTaggingDevicesByIdentityIn] Returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            try {
                List<Device> devices = deviceRepository.resolveDevicesBeforeUnTaggingDevicesByIdentityIn(deviceIdentities, tagIdentity).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[resolveDevicesBeforeUnTaggingDevicesByIdentityIn] Returning list of devices, size = '{}'", devices.size());
                return OperationResult.ofSuccess(devices);
            } catch (Exception e) {
                log.debug("[resolveDevicesBeforeUnTaggingDevicesByIdentityIn] Failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * The arguments are in the opposite order from the device-based variants: the zone identity
     * comes first, then the tag identities. An empty tag list or a zone identity with a null id
     * returns an empty list without a query.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> resolveDevicesBeforeUnTaggingZoneByIdentityIn(@NonNull Identity zoneIdentity, @NonNull List<Identity> tagIdentities) {
        log.debug("[resolveDevicesBeforeUnTaggingZoneByIdentityIn] Zone with identity '{}' and tag identities '{}'", zoneIdentity, tagIdentities);
        if (tagIdentities.isEmpty() || Objects.isNull(zoneIdentity.getId())) {
            log.debug("[resolveDevicesBeforeUnTaggingZoneByIdentityIn] Returning success of 0 devices due to empty identities or null in zoneIdentity");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            try {
                List<Device> devices = deviceRepository.resolveDevicesBeforeUnTaggingZoneByIdentityIn(zoneIdentity, tagIdentities).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[resolveDevicesBeforeUnTaggingZoneByIdentityIn] Returning list of devices, size = '{}'", devices.size());
                return OperationResult.ofSuccess(devices);
            } catch (Exception e) {
                log.debug("[resolveDevicesBeforeUnTaggingZoneByIdentityIn] Failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Resolves devices against the zone they would move to. It returns an empty list when no
     * devices are given or the new zone identity has a null id. Otherwise the repository result is
     * mapped to Device models.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Identity newZoneIdentity) {
        log.debug("[resolveDevicesBeforeMovingToAnotherZoneByIdentityIn] Device(s) identities '{}' and new zone identity '{}'", deviceIdentities, newZoneIdentity);
        if (deviceIdentities.isEmpty() || Objects.isNull(newZoneIdentity.getId())) {
            log.debug("[resolveDevicesBeforeMovingToAnotherZoneByIdentityIn] Returning success of 0 devices due to empty identities or null in zoneIdentity");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            try {
                List<Device> devices = deviceRepository.resolveDevicesBeforeMovingToAnotherZoneByIdentityIn(deviceIdentities, newZoneIdentity).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[resolveDevicesBeforeMovingToAnotherZoneByIdentityIn] Returning list of devices, size = '{}'", devices.size());
                return OperationResult.ofSuccess(devices);
            } catch (Exception e) {
                log.debug("[resolveDevicesBeforeMovingToAnotherZoneByIdentityIn] Failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Takes a whole DevicesUpdateRequest rather than an identity list, and passes the request and
     * updateOwner straight to the repository. Identities are derived from the request only to
     * decide the empty case and to log. How updateOwner shapes the query depends entirely on the
     * repository.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(@NonNull DevicesUpdateRequest updateRequest, boolean updateOwner) {
        // Each device listed in the request is turned into an Identity from its id. A request
        // listing devices with ids 5 and 9 gives [Identity.of(5), Identity.of(9)], and a request
        // with no devices gives an empty list, which triggers the early return below.
        List<Identity> deviceIdentities = updateRequest.getDevices()
                .stream()
                .map(device -> Identity.of(device.getId()))
                .collect(Collectors.toList());

        log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate] Device(s) identities '{}' and update owner '{}'", deviceIdentities, updateOwner);

        if(deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate] Returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            try {
                List<Device> devices = deviceRepository
                        .findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate(updateRequest, updateOwner)
                        .stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate] Returning list of devices, size = '{}'", devices.size());
                return OperationResult.ofSuccess(devices);
            } catch (Exception e) {
                log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditUpdate] Failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * The analysis counterpart of the multi-edit update lookup. It takes identities directly
     * instead of a request, returns a list rather than a page, and returns an immutable empty list
     * on empty input.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse] Device(s) identities '{}'", deviceIdentities);

        if(deviceIdentities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse] Returning success of 0 devices due to empty identities");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            try {
                List<Device> devices = deviceRepository
                        .findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse(deviceIdentities)
                        .stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
                log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse] Returning list of devices, size = '{}'", devices.size());
                return OperationResult.ofSuccess(devices);
            } catch (Exception e) {
                log.debug("[findAllByIdentityInAndFetchZoneAndScheduleAndAccountAndCredentialAndEpAndCp_forMultiEditAnalyse] Failed to find devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * When the account identity has a null id, this returns a new mutable ArrayList, not the
     * Collections.emptyList() used elsewhere, so callers may add to the result in that case. The
     * export type is not checked here and is passed unchanged to the repository. The full device
     * list is logged on success.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllByAccountIdentityAndFetchBackupsAndZones(@NonNull Identity accountIdentity, @NonNull BackupDownloadOptions exportType) {
        log.debug("[findAllByAccountIdentityAndFetchBackupsAndZones] accountIdentity = '{}', exportType = '{}'", accountIdentity, exportType);
        if (Objects.isNull(accountIdentity.getId())) {
            log.debug("[findAllByAccountIdentityAndFetchBackupsAndZones] account identity empty");
            return OperationResult.ofSuccess(new ArrayList<>());
        } else {
            List<Device> devices;
            try {
                devices = deviceRepository.findAllByAccountIdentityAndFetchBackupsAndZones(accountIdentity, exportType).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                log.debug("[findAllByAccountIdentityAndFetchBackupsAndZones] failed", e);
                throw e;
            }
            log.debug("[findAllByAccountIdentityAndFetchBackupsAndZones] returning = '{}'", devices);
            return OperationResult.ofSuccess(devices);
        }
    }

    /**
     * The only method here that takes no input. It has no short-circuit, so every call reaches the
     * repository, and the mapped list is returned in the order the repository gives.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllUndiscoveredDevicesUsingDefaultConnectorGroup() {
        log.debug("[findAllUndiscoveredDevicesUsingDefaultConnectorGroup]");
        List<Device> devices;
        try {
            devices = deviceRepository.findAllUndiscoveredDevicesUsingDefaultConnectorGroup().stream()
                    .map(deviceMapper::toModel)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.debug("[findAllUndiscoveredDevicesUsingDefaultConnectorGroup] failed", e);
            throw e;
        }
        log.debug("[findAllUndiscoveredDevicesUsingDefaultConnectorGroup] returning = '{}'", devices);
        return OperationResult.ofSuccess(devices);
    }

    /**
     * Tag-keyed variant of the undiscovered-device lookup. A tag identity with a null id returns
     * an immutable empty list without a query. Otherwise the repository's entities are mapped to
     * Device models.
     */
    @NonNull
    @Override
    public OperationResult<List<Device>> findAllUndiscoveredDevicesUsingPerTagConnectorGroup(@NonNull Identity tagIdentity) {
        log.debug("[findAllUndiscoveredDevicesUsingPerTagConnectorGroup] tagIdentity = '{}'", tagIdentity);
        if (Objects.isNull(tagIdentity.getId())) {
            log.debug("[findAllUndiscoveredDevicesUsingPerTagConnectorGroup] tag identity empty");
            return OperationResult.ofSuccess(Collections.emptyList());
        } else {
            List<Device> devices;
            try {
                devices = deviceRepository.findAllUndiscoveredDevicesUsingPerTagConnectorGroup(tagIdentity).stream()
                        .map(deviceMapper::toModel)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                log.debug("[findAllUndiscoveredDevicesUsingPerTagConnectorGroup] failed", e);
                throw e;
            }
            log.debug("[findAllUndiscoveredDevicesUsingPerTagConnectorGroup] returning = '{}'", devices);
            return OperationResult.ofSuccess(devices);
        }
    }

    /**
     * Returns the number of devices the repository reports as updated; no devices are loaded or
     * mapped. An empty identity list returns 0 without issuing any update. Because the count comes
     * from the repository, it can be lower than the number of identities passed in.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateDeviceStateToPreparingByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        log.debug("[updateDeviceStateToPreparingByIdentityIn] Updating '{}' device(s) with identities '{}'", deviceIdentities.size(), deviceIdentities);
        if (deviceIdentities.isEmpty()) {
            log.debug("[updateDeviceStateToPreparingByIdentityIn] Returning success of 0 updated due to empty identities");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                long updated = deviceRepository.updateDeviceStateToPreparingByIdentityIn(deviceIdentities);
                log.debug("[updateDeviceStateToPreparingByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateDeviceStateToPreparingByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Returns 0 without updating when no devices are listed or the request's zone update is null.
     * The managed, credential, enable-password, configure-password and owner update methods follow
     * the same rule, each checking its own getter. The same request can therefore be passed to
     * each of them, and each acts only when its own part is non-null.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateZoneByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        log.debug("[updateZoneByIdentityIn] Updating '{}' device(s) with identities '{}' with update request '{}'", deviceIdentities.size(), deviceIdentities, updateRequest);
        // Both conditions must pass: with identities present but getZoneUpdate() null, or with a
        // zone update but no identities, the result is a success carrying 0.
        if (deviceIdentities.isEmpty() || Objects.isNull(updateRequest.getZoneUpdate())) {
            log.debug("[updateZoneByIdentityIn] Returning success of 0 updated due to empty identities or null in updateRequest");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                long updated = deviceRepository.updateZoneByIdentityIn(updateRequest, deviceIdentities);
                log.debug("[updateZoneByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateZoneByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Gated on getManageDeviceUpdate(). A null value or an empty device list gives 0; otherwise
     * the repository's updated count is returned unchanged.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateManagedByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        log.debug("[updateManagedByIdentityIn] Updating '{}' device(s) with identities '{}' with update request '{}'", deviceIdentities.size(), deviceIdentities, updateRequest);
        if (deviceIdentities.isEmpty() || Objects.isNull(updateRequest.getManageDeviceUpdate())) {
            log.debug("[updateManagedByIdentityIn] Returning success of 0 updated due to empty identities or null in updateRequest");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                long updated = deviceRepository.updateManagedByIdentityIn(updateRequest, deviceIdentities);
                log.debug("[updateManagedByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateManagedByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Unlike the request-based updates, this checks only the device list. The Schedule is
     * converted to an entity through scheduleMapper inside the try, so a conversion failure is
     * logged and rethrown the same way as a repository failure. trackDefaultSchedule is passed
     * through unchanged.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateScheduleByIdentityIn(@NonNull Schedule schedule, boolean trackDefaultSchedule, @NonNull List<Identity> deviceIdentities) {
        log.debug("[updateScheduleByIdentityIn] Updating '{}' device(s) with identities '{}' with schedule to update '{}'", deviceIdentities.size(), deviceIdentities, schedule);
        if (deviceIdentities.isEmpty()) {
            log.debug("[updateScheduleByIdentityIn] Returning success of 0 updated due to empty identities");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                // The schedule is converted only on this path, after the empty check, so an empty
                // device list never invokes scheduleMapper.
                long updated = deviceRepository.updateScheduleByIdentityIn(
                        scheduleMapper.toEntity(schedule),
                        trackDefaultSchedule,
                        deviceIdentities

                );
                log.debug("[updateScheduleByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateScheduleByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Gated on getCredentialUpdate(). Its log lines are tagged
     * updateDeviceCredentialsByIdentityIn, plural, which differs from the method name when
     * searching the logs.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateDeviceCredentialByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        log.debug("[updateDeviceCredentialsByIdentityIn] Updating '{}' device(s) with identities '{}' with update request '{}'", deviceIdentities.size(), deviceIdentities, updateRequest);
        if (deviceIdentities.isEmpty() || Objects.isNull(updateRequest.getCredentialUpdate())) {
            log.debug("[updateDeviceCredentialsByIdentityIn] Returning success of 0 updated due to empty identities or null in updateRequest");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                long updated = deviceRepository.updateDeviceCredentialByIdentityIn(updateRequest, deviceIdentities);
                log.debug("[updateDeviceCredentialsByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateDeviceCredentialsByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Gated on getEnablePasswordUpdate(). It returns 0 when that part is null or no devices are
     * given; otherwise it returns the repository's count of updated devices.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateEnablePasswordByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        log.debug("[updateEnablePasswordByIdentityIn] Updating '{}' device(s) with identities '{}' with update request '{}'", deviceIdentities.size(), deviceIdentities, updateRequest);
        if (deviceIdentities.isEmpty() || Objects.isNull(updateRequest.getEnablePasswordUpdate())) {
            log.debug("[updateEnablePasswordByIdentityIn] Returning success of 0 updated due to empty identities or null in updateRequest");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                long updated = deviceRepository.updateEnablePasswordByIdentityIn(updateRequest, deviceIdentities);
                log.debug("[updateEnablePasswordByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateEnablePasswordByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Gated on getConfigurePasswordUpdate(). It returns 0 on a null part or an empty device list,
     * and otherwise the repository's updated count.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateConfigurePasswordByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        log.debug("[updateConfigurePasswordByIdentityIn] Updating '{}' device(s) with identities '{}' with update request '{}'", deviceIdentities.size(), deviceIdentities, updateRequest);
        if (deviceIdentities.isEmpty() || Objects.isNull(updateRequest.getConfigurePasswordUpdate())) {
            log.debug("[updateConfigurePasswordByIdentityIn] returning success of 0 updated due to empty identities or null in updateRequest");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                long updated = deviceRepository.updateConfigurePasswordByIdentityIn(updateRequest, deviceIdentities);
                log.debug("[updateConfigurePasswordByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateConfigurePasswordByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Gated on getOwnerUpdate(). It returns 0 when no owner update is present or the device list
     * is empty, and otherwise the count the repository reports.
     */
    @NonNull
    @Override
    public OperationResult<Long> updateOwnerByIdentityIn(@NonNull DevicesUpdateRequest updateRequest, @NonNull List<Identity> deviceIdentities) {
        log.debug("[updateOwnerByIdentityIn] Updating '{}' device(s) with identities '{}' with update request '{}'", deviceIdentities.size(), deviceIdentities, updateRequest);
        if (deviceIdentities.isEmpty() || Objects.isNull(updateRequest.getOwnerUpdate())) {
            log.debug("[updateOwnerByIdentityIn] Returning success of 0 updated due to empty identities or null in updateRequest");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                long updated = deviceRepository.updateOwnerByIdentityIn(updateRequest, deviceIdentities);
                log.debug("[updateOwnerByIdentityIn] Returning count of updated devices = '{}'", updated);
                return OperationResult.ofSuccess(updated);
            } catch (Exception e) {
                log.debug("[updateOwnerByIdentityIn] Failed to update devices, exception:", e);
                throw e;
            }
        }
    }

    /**
     * Links every listed device to one tag by saving one link entity per device in a single
     * saveAll call. An empty device list returns success without touching the repository. The
     * result type is Void, so success always carries null.
     */
    @NonNull
    @Override
    public OperationResult<Void> tag(@NonNull List<Identity> deviceIdentities, @NonNull Identity tagIdentity) {
        log.debug("[tag] device identities = '{}', tag identity = '{}'", deviceIdentities, tagIdentity);

        if(deviceIdentities.isEmpty()) {
            log.debug("[tag] returning success due to empty device identities");
            return OperationResult.ofSuccess(null);
        }

        // Builds one link per device identity, pairing that device's id with the same tag id.
        // Three devices give three link entities, all for the one tag. A device identity that
        // appears twice produces two identical link entities.
        List<DeviceEntityToTagEntity> entities = deviceIdentities.stream()
                .map(deviceIdentity -> new DeviceEntityToTagEntity(deviceIdentity.getId(), tagIdentity.getId()))
                .collect(Collectors.toList());

        try {
            deviceToTagRepository.saveAll(entities);
        } catch (Exception e) {
            log.debug("[tag] failed ", e);
            throw e;
        }

        log.debug("[tag] returning success");
        return OperationResult.ofSuccess(null);
    }

    /**
     * Removes links between devices and tags through deviceToTagRepository.deleteAll. An empty
     * device list or an empty tag list returns success with null and deletes nothing. The two
     * checks are separate only so the debug log says which list was empty.
     */
    @NonNull
    @Override
    public OperationResult<Void> unTag(@NonNull List<Identity> deviceIdentities, @NonNull List<Identity> tagIdentities) {
        log.debug("[unTag] device identity = '{}', tag identities = '{}'", deviceIdentities, tagIdentities);

        if(deviceIdentities.isEmpty()) {
            log.debug("[unTag] returning success due to empty device identities");
            return OperationResult.ofSuccess(null);
        }

        if(tagIdentities.isEmpty()) {
            log.debug("[unTag] returning success due to empty tag identities");
            return OperationResult.ofSuccess(null);
        }

        // A mutable list is needed because the nested forEach below appends to it from inside the
        // lambdas.
        List<DeviceEntityToTagEntity> entities = Lists.newArrayList();
        // Builds the full cross product of devices and tags. Two devices and three tags give six
        // link entities, and every pair is passed to deleteAll, not just pairs known to exist.
        deviceIdentities.forEach(deviceIdentity -> tagIdentities.forEach(tagIdentity -> entities.add(new DeviceEntityToTagEntity(deviceIdentity.getId(), tagIdentity.getId()))));

        try {
            deviceToTagRepository.deleteAll(entities);
        } catch (Exception e) {
            log.debug("[unTag] failed ", e);
            throw e;
        }

        log.debug("[unTag] returning success");
        return OperationResult.ofSuccess(null);
    }

    /**
     * Deletes the given devices and returns only the device count from the repository's
     * DeviceDeletionSummary. The rest of the summary appears only in the debug log. An empty
     * identity list returns 0 without deleting anything.
     */
    @NonNull
    @Override
    public OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> deviceIdentities) {
        log.debug("[deleteAllByIdentityIn] Deleting '{}' device(s) with identities '{}'", deviceIdentities.size(), deviceIdentities);
        if (deviceIdentities.isEmpty()) {
            log.debug("[deleteAllByIdentityIn] Returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        } else {
            try {
                DeviceDeletionSummary deletionSummary = deviceRepository.deleteAllByIdentityIn(deviceIdentities);
                log.debug("[deleteAllByIdentityIn] Returning device deletion summary = '{}'", deletionSummary);
                // The summary's device count is cast to long to fit the OperationResult<Long>
                // return type.
                return OperationResult.ofSuccess((long) deletionSummary.getDevices());
            } catch (Exception e) {
                log.debug("[deleteAllByIdentityIn] Failed to delete devices, exception:", e);
                throw e;
            }
        }
    }
}
