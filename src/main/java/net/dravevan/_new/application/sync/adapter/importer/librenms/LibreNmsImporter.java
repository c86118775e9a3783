/*
 * Imports devices from a LibreNMS server over its REST API and packages them into a
 * NetworkMonitoringSystem result. For each sync rule of the preset, group entries prefixed with
 * '@' are resolved to device IDs through the device group endpoint. Each distinct ID is then
 * fetched from the device endpoint, and each valid device is converted into an NmsDevice. Every
 * request uses one HTTP client, kept in an instance field, that doImport creates at its start and
 * closes in its finally block, so the request methods only work during a doImport call. A
 * LibreNmsImporterException raised anywhere on the request path unwinds to doImport and becomes a
 * failure Result.
 */
package net.dravevan._new.application.sync.adapter.importer.librenms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.google.common.net.UrlEscapers;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.SyncErrorCodes;
import net.dravevan._new.application.sync.adapter.importer.HttpClientFactory;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.adapter.importer.librenms.data.DeviceGroupResponse;
import net.dravevan._new.application.sync.adapter.importer.librenms.data.DeviceResponse;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.preset.SyncRuleModel;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

import static net.dravevan.common.lang.Error.error;
import static net.dravevan._new.application.sync.adapter.importer.ImporterUtils.addImportedDevicesByMostRecentRule;
import static net.dravevan._new.application.sync.adapter.importer.ImporterUtils.transportImportMapToNmsContainersSet;
import static net.dravevan.service.priv.impl.device.DeviceAddressValidator.isValid;

@Slf4j
@RequiredArgsConstructor
public class LibreNmsImporter implements Importer {

    /**
     * One shared mapper parses every response body; it is only used for reading here.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * The escaped group name is appended directly after this path, so it must keep its trailing
     * slash.
     */
    static final String DEVICE_GROUPS_ENDPOINT = "/api/v0/devicegroups/";
    /**
     * The numeric device ID is appended directly after this path.
     */
    static final String DEVICES_ENDPOINT = "/api/v0/devices/";

    @NonNull
    private final SyncPresetModel syncPreset;
    @NonNull
    private final HttpClientFactory httpClientFactory;

    /**
     * Assigned on each doImport call and closed at its end; the request methods read it, so
     * calling them outside doImport finds it null or already closed.
     */
    private CloseableHttpClient httpClient;

    @Override
    public String getUniqueName() {
        // The preset's connection address also serves as the name of the returned
        // NetworkMonitoringSystem.
        return this.syncPreset.getConnectionDetails().getAddress();
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from LibreNMS");
        // The preset's skip-certificate flag is passed to the factory, which decides how the
        // client treats server certificates.
        this.httpClient = this.httpClientFactory.apply(this.syncPreset.getConnectionDetails().isSkipCertCheck());

        // Keyed by target zone ID and passed to the helper on every rule iteration, so later rules
        // see what earlier rules put in.
        Map<Long, Set<NmsDevice>> nmsDevices = Maps.newHashMap();

        try {
            for (SyncRuleModel syncRule : this.syncPreset.getSyncRules()) {
                Set<NmsDevice> devices = importDevices(syncRule.getSyncFrom());

                addImportedDevicesByMostRecentRule(syncRule.getToZoneId(), nmsDevices, devices);
            }
        } catch (LibreNmsImporterException e) {
            log.warn("LibreNMS import failed", e);
            // Every importer exception maps to UNEXPECTED_STATUS_CODE, including authentication,
            // connection and parse failures; only the message tells them apart.
            return Result.failure(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, e.getMessage()));
        } finally {
            // The null check covers the case where the factory itself threw before the field was
            // assigned on this call.
            if (Objects.nonNull(this.httpClient)) {
                try {
                    this.httpClient.close();
                } catch (IOException e) {
                    log.debug("Failed to close HTTP client '{}'", e.getMessage());
                }
            }
        }

        // Counts devices per zone and sums them, so a device placed in two zones is counted twice.
        log.debug("Importer returning '{}' device(s)", nmsDevices.values().stream().mapToInt(Set::size).sum());
        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), transportImportMapToNmsContainersSet(nmsDevices)));
    }

    private Set<NmsDevice> importDevices(Set<String> groups) {
        // Only entries that start with '@' and have at least one more character count as groups:
        // "@core" requests group "core", while "core" and "@" are ignored. Because IDs go into a
        // Set, a device in two requested groups is fetched once; for example, groups {1,2} and
        // {2,3} give three device requests.
        Set<Long> deviceIds = groups
                .stream()
                .filter(groupLine -> groupLine.matches("^@.+$"))
                .map(groupLine -> groupLine.substring(1))
                .map(this::getDeviceGroupResponse)
                .filter(DeviceGroupResponse::isResponseOk)
                .map(DeviceGroupResponse::getDevices)
                .flatMap(Collection::stream)
                .map(DeviceGroupResponse.SimpleDevice::getDeviceId)
                .collect(Collectors.toSet());

        // Each ID costs one HTTP request, made in sequence. A single failed request or
        // unresolvable address throws and ends the whole import.
        return deviceIds
                .stream()
                .map(this::getDeviceResponse)
                .filter(DeviceResponse::isResponseOk)
                .map(DeviceResponse::getDevices)
                .flatMap(Collection::stream)
                .map(this::convertToImportDevice)
                .collect(Collectors.toSet());
    }

    private DeviceGroupResponse getDeviceGroupResponse(String groupName) {
        log.debug("Sending HTTP request for device group with name '{}'", groupName);
        // Escaping happens before the name is joined to the URL, so names with spaces or slashes
        // stay one path segment.
        groupName = UrlEscapers.urlPathSegmentEscaper().escape(groupName);

        String groupURI = this.syncPreset.getConnectionDetails().getAddress()
                + DEVICE_GROUPS_ENDPOINT + groupName;

        HttpGet httpGet = new HttpGet(groupURI);
        // LibreNMS authenticates API calls with the preset's token in this header.
        httpGet.addHeader("X-Auth-Token", this.syncPreset.getCredentials().getToken());

        CloseableHttpResponse httpResponse;
        try {
            httpResponse = this.httpClient.execute(httpGet);
        } catch (IOException e) {
            throw new LibreNmsImporterException("Failed to connect to LibreNMS. Reason: " + e.getMessage(), e);
        }
        // On a non-2xx status this closes the response itself and throws, because the finally
        // block below is not reached yet.
        checkResponseStatusCode(httpResponse);
        DeviceGroupResponse deviceGroupResponse;
        try {
            deviceGroupResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), DeviceGroupResponse.class);
        } catch (IOException e) {
            throw new LibreNmsImporterException("Failed to convert get device group response from LibreNMS.", e);
        } finally {
            close(httpResponse);
        }

        // An answer with a status other than "ok" is only logged; the caller's filter then drops
        // it.
        if (!deviceGroupResponse.isResponseOk()) {
            log.warn("LibreNMS get device group response is not OK: name '{}'  status: '{}' message: '{}'", groupName, deviceGroupResponse.getStatus(), deviceGroupResponse.getMessage());
        }
        log.debug("Returned HTTP response '{}'", deviceGroupResponse);

        return deviceGroupResponse;
    }

    private DeviceResponse getDeviceResponse(Long id) {
        log.debug("Sending HTTP request for device with ID '{}'", id);
        String deviceURI = this.syncPreset.getConnectionDetails().getAddress()
                + DEVICES_ENDPOINT + id;

        HttpGet httpGet = new HttpGet(deviceURI);
        httpGet.addHeader("X-Auth-Token", this.syncPreset.getCredentials().getToken());

        CloseableHttpResponse httpResponse;
        try {
            httpResponse = this.httpClient.execute(httpGet);
        } catch (IOException e) {
            throw new LibreNmsImporterException("Failed to connect to LibreNMS. Reason: " + e.getMessage());
        }
        checkResponseStatusCode(httpResponse);
        DeviceResponse deviceResponse;
        try {
            deviceResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), DeviceResponse.class);
        } catch (IOException e) {
            throw new LibreNmsImporterException("Failed to convert get device response from LibreNMS.", e);
        } finally {
            close(httpResponse);
        }

        // The size check comes before iterator().next(), so next() never runs on an empty set. A
        // uuid of -1 means the body had no device_id. For example, two devices returned for one ID
        // fail the size check and yield none.
        if (!deviceResponse.isResponseOk()
                || deviceResponse.getDevices().size() != 1
                || Objects.equals(-1L, deviceResponse.getDevices().iterator().next().getUuid())) {
            log.warn("LibreNMS get device response is not OK: '{}'", deviceResponse);
            log.trace("Removing device from response");
            // Clearing, rather than returning null, lets the caller's stream keep going; an
            // emptied response adds no devices even if its status is "ok".
            deviceResponse.getDevices().clear();
        }
        log.debug("Returned HTTP response '{}'", deviceResponse);

        return deviceResponse;
    }

    private void checkResponseStatusCode(CloseableHttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        log.trace("Checking HTTP response status code '{}'", statusCode);

        // If not in range 200 - 299, throw an exception.
        if (statusCode < 200 || statusCode >= 300) {
            close(httpResponse);
            // A 401 gets its own message so a bad token can be told apart from other HTTP errors.
            if (401 == statusCode) {
                throw new LibreNmsImporterException("Authentication failed");
            }
            throw new LibreNmsImporterException("HTTP response code is not 2xx. Code: " + statusCode);
        }
    }

    private NmsDevice convertToImportDevice(DeviceResponse.Device device) {
        log.trace("Converting '{}'", device);

        String address;
        if (device.getOverwriteIp() != null && !device.getOverwriteIp().isEmpty()) {
            address = device.getOverwriteIp();
        } else if (device.getHostname() != null && !device.getHostname().isEmpty()) {
            address = device.getHostname();
        } else if (device.getIp() != null && !device.getIp().isEmpty()) {
            address = device.getIp();
        } else {
            // No usable address fails the whole import, not just this device.
            throw new LibreNmsImporterException("Unable to resolve address for LibreNMS device");
        }

        String uuid = String.valueOf(device.getUuid());
        // Only disabled == 0 counts as managed; any other value, such as 1, gives false.
        boolean managed = device.getDisabled() == 0;
        // The address is kept even when the validator rejects it; the result is stored alongside
        // it.
        NmsDevice nmsDevice = NmsDevice.newInstance(uuid, NmsAddress.newInstance(address, isValid(address)), device.getDescription(), managed);

        log.trace("Converted '{}'", nmsDevice);
        return nmsDevice;
    }

    private void close(CloseableHttpResponse httpResponse) {
        if (Objects.nonNull(httpResponse)) {
            try {
                httpResponse.close();
            } catch (IOException e) {
                log.debug("Failed to close HTTP response. '{}'", e.getMessage());
            }
        }
    }

    @Override
    public ImporterType getType() {
        return ImporterType.LIBRENMS;
    }

    /**
     * Unchecked, so the request methods can throw it from inside stream lambdas and it still
     * reaches the catch in doImport.
     */
    private static class LibreNmsImporterException extends RuntimeException {

        LibreNmsImporterException(String message) {
            super(message);
        }

        public LibreNmsImporterException(final String s, final Throwable throwable) {
            super(s, throwable);
        }
    }
}
