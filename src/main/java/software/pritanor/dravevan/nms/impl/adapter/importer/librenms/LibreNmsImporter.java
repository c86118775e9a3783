/*
 * Pulls devices from a LibreNMS server over its REST API and groups them by target zone. For each
 * sync rule of the preset, importDevices resolves the rule's "@"-prefixed group names to device
 * IDs through the device-group endpoint, then fetches and converts each device. The results are
 * merged into a map keyed by the rule's target zone id. doImport creates the shared httpClient
 * field before any request and closes it in a finally block. Any LibreNmsImporterException ends
 * the whole import as an UNEXPECTED_STATUS_CODE failure.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.librenms;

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

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.HttpClientFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterUtils;
import software.pritanor.dravevan.nms.impl.adapter.importer.librenms.data.DeviceGroupResponse;
import software.pritanor.dravevan.nms.impl.adapter.importer.librenms.data.DeviceResponse;
import software.pritanor.dravevan.nms.impl.adapter.importer.librenms.data.Response;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsAddress;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;

@Slf4j
@RequiredArgsConstructor
public class LibreNmsImporter implements Importer {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static final String DEVICE_GROUPS_ENDPOINT = "/api/v0/devicegroups/";
    static final String DEVICES_ENDPOINT = "/api/v0/devices/";

    @NonNull
    private final SyncPresetModel syncPreset;

    @NonNull
    private final HttpClientFactory httpClientFactory;

    /**
     * Set at the start of each doImport and closed at its end. The request methods read it, so
     * they must only run inside doImport.
     */
    private CloseableHttpClient httpClient;

    @Override
    public ImporterType getType() {
        return ImporterType.LIBRENMS;
    }

    @Override
    public String getUniqueName() {
        // The same address is the base that the endpoint paths are appended to when request URIs
        // are built.
        return this.syncPreset.getConnectionDetails().getAddress();
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from LibreNMS");

        this.httpClient = this.httpClientFactory.apply(this.syncPreset.getConnectionDetails().isSkipCertCheck());
        Map<Long, Set<NmsDevice>> nmsDevices = Maps.newHashMap();

        try {
            // Rules run in order, and ImporterUtils merges each rule's devices under its target
            // zone id. A failure in any rule also discards the devices from earlier rules, since
            // the catch returns a failure.
            for (SyncRuleModel syncRule : this.syncPreset.getSyncRules()) {
                Set<NmsDevice> devices = importDevices(syncRule.getSyncFrom());
                ImporterUtils.addImportedDevicesByMostRecentRule(syncRule.getToZoneId(), nmsDevices, devices);
            }

        } catch (LibreNmsImporterException e) {
            log.warn("LibreNMS import failed", e);

            // Every failure thrown as this exception, including authentication errors, a missing
            // group and an unresolvable device address, is reported under this one code with the
            // exception message as text.
            return Result.failure(Error.error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, e.getMessage()));
        } finally {
            // Runs on both the success and the failure path, so the client is released even when
            // an exception cuts a stream pipeline short.
            if (Objects.nonNull(this.httpClient)) {
                try {
                    this.httpClient.close();
                } catch (IOException e) {
                    log.debug("Failed to close HTTP client '{}'", e.getMessage());
                }
            }
        }

        log.debug("Importer returning '{}' device(s)", nmsDevices.values().stream().mapToInt(Set::size).sum());
        return Result.success(
                NetworkMonitoringSystem.newInstance(
                        this.getUniqueName(),
                        ImporterUtils.transportImportMapToNmsContainersSet(nmsDevices)));
    }

    private Set<NmsDevice> importDevices(Set<String> groups) {
        // Only entries matching ^@.+$ name groups: "@core" requests group "core", while "core" and
        // a lone "@" are ignored. The IDs are collected into a set, so a device that is in two
        // groups is fetched once.
        Set<Long> deviceIds = groups.stream()
                .filter(groupLine -> groupLine.matches("^@.+$"))
                .map(groupLine -> groupLine.substring(1))
                .map(this::getDeviceGroupResponse)
                .filter(Response::isResponseOk)
                .map(DeviceGroupResponse::getDevices)
                .flatMap(Collection::stream)
                .map(DeviceGroupResponse.SimpleDevice::getDeviceId)
                .collect(Collectors.toSet());

        // Each ID gets its own request. getDeviceResponse empties the device list of a rejected
        // response, so that response adds nothing to the flatMap.
        return deviceIds.stream()
                .map(this::getDeviceResponse)
                .filter(Response::isResponseOk)
                .map(DeviceResponse::getDevices)
                .flatMap(Collection::stream)
                .map(this::convertToImportDevice)
                .collect(Collectors.toSet());
    }

    private DeviceGroupResponse getDeviceGroupResponse(String groupName) {
        log.debug("Sending HTTP request for device group with name '{}'", groupName);

        // Escaping as a path segment keeps spaces and slashes inside one segment; for example
        // "core switches" becomes "core%20switches". Later log and error messages show the escaped
        // form.
        groupName = UrlEscapers.urlPathSegmentEscaper().escape(groupName);
        String groupURI = this.syncPreset.getConnectionDetails().getAddress() + DEVICE_GROUPS_ENDPOINT + groupName;

        HttpGet httpGet = new HttpGet(groupURI);
        httpGet.addHeader("X-Auth-Token", this.syncPreset.getCredentials().getToken());

        CloseableHttpResponse httpResponse;
        try {
            httpResponse = this.httpClient.execute(httpGet);
        } catch (IOException e) {
            throw new LibreNmsImporterException("Failed to connect to LibreNMS. Reason: " + e.getMessage(), e);
        }

        // The status check runs before the try whose finally closes the response, so the check
        // must close the response itself before it throws.
        checkGroupResponseStatusCode(httpResponse, groupName);

        DeviceGroupResponse deviceGroupResponse;
        try {
            deviceGroupResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), DeviceGroupResponse.class);
        } catch (IOException e) {
            throw new LibreNmsImporterException("Failed to convert get device group response from LibreNMS.", e);
        } finally {
            close(httpResponse);
        }

        // A non-OK body is only logged here. importDevices filters such responses out, so the
        // group adds no devices and the import does not fail.
        if (!deviceGroupResponse.isResponseOk()) {
            log.warn("LibreNMS get device group response is not OK: name '{}'  status: '{}' message: '{}'",
                    groupName,
                    deviceGroupResponse.getStatus(),
                    deviceGroupResponse.getMessage());
        }

        log.debug("Returned HTTP response '{}'", deviceGroupResponse);
        return deviceGroupResponse;
    }

    private DeviceResponse getDeviceResponse(Long id) {
        log.debug("Sending HTTP request for device with ID '{}'", id);

        String deviceURI = this.syncPreset.getConnectionDetails().getAddress() + DEVICES_ENDPOINT + id;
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

        // A response counts only if its status is OK, it holds exactly one device, and that
        // device's uuid is not -1. Anything else is emptied, so the device is skipped and the
        // import does not fail.
        if (!deviceResponse.isResponseOk() || deviceResponse.getDevices().size() != 1 ||
                // a device with uuid -1 is treated as invalid
                Objects.equals((long) -1, deviceResponse.getDevices().iterator().next().getUuid())) {

            log.warn("LibreNMS get device response is not OK: '{}'", deviceResponse);
            log.trace("Removing device from response");
            deviceResponse.getDevices().clear();
        }

        log.debug("Returned HTTP response '{}'", deviceResponse);
        return deviceResponse;
    }

    /**
     * 404 is checked first so the group endpoint gets its own not-found message; every other code
     * goes on to the shared check.
     */
    private void checkGroupResponseStatusCode(CloseableHttpResponse httpResponse, String groupName) {
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        log.trace("Checking HTTP response status code for device group endpoint '{}'", statusCode);

        if (404 == statusCode) {
            // close the response before throwing, other status codes are closed in 'checkResponseStatusCode'
            close(httpResponse);

            throw new LibreNmsImporterException("Group '" + groupName + "' not found or is empty");
        }

        // delegate to 'checkResponseStatusCode' to handle all remaining http response status codes
        checkResponseStatusCode(httpResponse);
    }

    private void checkResponseStatusCode(CloseableHttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        log.trace("Checking HTTP response status code '{}'", statusCode);

        // On success the response stays open because the caller still reads its body and closes it
        // afterwards.
        if (statusCode >= 200 && statusCode < 300) {
            return;
        }

        close(httpResponse); // exception is thrown after this

        // 401 gets its own message. Every other code outside 2xx, including 3xx, produces a
        // generic message that carries the code.
        if (401 == statusCode) {
            throw new LibreNmsImporterException("Authentication failed");
        }

        throw new LibreNmsImporterException("HTTP response code is not 2xx. Code: " + statusCode);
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
            throw new LibreNmsImporterException("Unable to resolve address for LibreNMS device");
        }

        String uuid = String.valueOf(device.getUuid());
        // Only a disabled value of 0 marks the device as managed; any other value imports it as
        // unmanaged.
        boolean managed = device.getDisabled() == 0;

        NmsDevice nmsDevice = NmsDevice.newInstance(uuid,
                NmsAddress.newInstance(address, DeviceAddressValidator.isValid(address)),
                device.getDescription(), managed);

        log.trace("Converted '{}'", nmsDevice);

        return nmsDevice;
    }

    /**
     * Accepts null, and logs close errors instead of throwing them, so they never replace the
     * exception or result already in flight.
     */
    private void close(CloseableHttpResponse httpResponse) {
        if (Objects.nonNull(httpResponse)) {
            try {
                httpResponse.close();
            } catch (IOException e) {
                log.debug("Failed to close HTTP response. '{}'", e.getMessage());
            }
        }
    }

    /**
     * Unchecked, so it can leave the stream lambdas in importDevices, where checked exceptions are
     * not allowed, and reach the catch in doImport.
     */
    private static class LibreNmsImporterException extends RuntimeException {
        LibreNmsImporterException(String message) {
            super(message);
        }

        public LibreNmsImporterException(String s, Throwable throwable) {
            super(s, throwable);
        }
    }
}
