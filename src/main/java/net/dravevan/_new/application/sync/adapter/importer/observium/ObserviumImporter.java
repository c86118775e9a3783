/*
 * Imports devices from an Observium server's REST API into a NetworkMonitoringSystem named after
 * the configured server address. For each sync rule of the preset, it turns the rule's group lines
 * into group IDs. It issues one authenticated GET per group, or a single GET for all devices when
 * no group ID is found, and maps each returned device to an NmsDevice. The resulting set is merged
 * under the rule's target zone. Each request builds its own HTTP client from the factory and
 * closes it together with the response. A failure in any request aborts the whole import as a
 * failure Result, and devices fetched for earlier rules are dropped.
 */
package net.dravevan._new.application.sync.adapter.importer.observium;

import static net.dravevan.common.lang.Error.error;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Base64;
import java.util.HashSet;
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
import net.dravevan._new.application.sync.adapter.importer.ImporterUtils;
import net.dravevan._new.application.sync.domain.preset.NmsCredentialsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.preset.SyncRuleModel;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

@Slf4j
@RequiredArgsConstructor
public class ObserviumImporter implements Importer {
    /**
     * One mapper is reused to parse every response body into ObserviumResponse.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @NonNull
    private final SyncPresetModel syncPreset;
    @NonNull
    private final HttpClientFactory httpClientFactory;

    @Override
    public ImporterType getType() {
        return ImporterType.OBSERVIUM;
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from Observium");

        final Map<Long, Set<NmsDevice>> nmsDeviceMap = Maps.newHashMap();
        try {
            // Rules are processed one after another, and each may hit the server several times.
            // The helper receives each rule's devices keyed by its target zone, so several rules
            // can feed the same map.
            for (SyncRuleModel syncRule : syncPreset.getSyncRules()) {
                Set<NmsDevice> importDevices = importDevices(syncRule.getSyncFrom());
                ImporterUtils.addImportedDevicesByMostRecentRule(syncRule.getToZoneId(), nmsDeviceMap, importDevices);
            }
        } catch (ObserviumImporterException e) {
            // Every importer exception is reported under UNEXPECTED_STATUS_CODE, including
            // authentication, connection and parsing failures; only the message tells them apart.
            return Result.failure(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, e.getMessage()));
        }

        log.debug("Importer returning '{}' addresses", nmsDeviceMap.values().stream().mapToInt(Set::size).sum());

        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), ImporterUtils.transportImportMapToNmsContainersSet(nmsDeviceMap)));
    }

    /**
     * Builds the device set for one rule. Group lines are filtered to container IDs, then one
     * request per ID (or one request overall) appends into the shared set.
     */
    private Set<NmsDevice> importDevices(Set<String> groupLines) throws ObserviumImporterException {
        Set<String> groups = new HashSet<>();
        String allDevicesURI = syncPreset.getConnectionDetails().getAddress() + "/api/v0/devices/";

        //create list of containers
        if (Objects.nonNull(groupLines) && !groupLines.isEmpty()) {

            for (String groupsLine : groupLines) {
                //add only if container ID
                if (groupsLine.matches("^#\\d+$")) {
                    log.trace("Container '{}' matched as container ID", groupsLine);
                    groups.add(groupsLine.substring(1));
                }
            }

        }

        Set<NmsDevice> nmsDevices = Sets.newHashSet();

        log.debug("Started import from Observium");

        // A null or empty line set, or lines with no valid ID, means the unfiltered device list is
        // fetched.
        if (groups.isEmpty()) {
            doHttpRequest(allDevicesURI, nmsDevices);
        } else {
            for (String group : groups) {
                // For example, group "12" requests ".../api/v0/devices/?group=12". Devices
                // returned by several groups collapse in the set according to NmsDevice equality.
                String groupURI = allDevicesURI + "?group=" + group;
                doHttpRequest(groupURI, nmsDevices);
            }
        }

        return nmsDevices;
    }

    @Override
    public String getUniqueName() {
        return syncPreset.getConnectionDetails().getAddress();
    }

    /**
     * Closes the response before the client, and only logs close failures so that cleanup never
     * masks the real outcome. Either argument may be null.
     */
    private void close(CloseableHttpClient httpClient, CloseableHttpResponse httpResponse) {
        if (Objects.nonNull(httpResponse)) {
            try {
                httpResponse.close();
            } catch (IOException e) {
                log.debug("Failed to close HTTP response. '{}'", e.getMessage());
            }
        }

        if (Objects.nonNull(httpClient)) {
            try {
                httpClient.close();
            } catch (IOException e) {
                log.debug("Failed to close HTTP client. '{}'", e.getMessage());
            }
        }
    }

    /**
     * Performs one GET and adds the parsed devices into the caller's set. It throws
     * ObserviumImporterException on transport, status or parsing failure, and by then the client
     * and response are already closed.
     */
    private void doHttpRequest(final String completeURI, Set<NmsDevice> nmsDevices) throws ObserviumImporterException {

        final NmsCredentialsModel credentials = syncPreset.getCredentials();

        final HttpGet get = new HttpGet(completeURI);

        // Builds HTTP Basic credentials as base64 of "username:password". The no-argument getBytes
        // uses the platform default charset.
        final String encoding = Base64.getEncoder().encodeToString(
                (credentials.getUsername() + ":" + credentials.getPassword()).getBytes());
        get.addHeader("Authorization", "Basic " + encoding);

        // A fresh client per request, honouring the preset's flag for skipping certificate checks.
        CloseableHttpClient httpClient = this.httpClientFactory.apply(syncPreset.getConnectionDetails().isSkipCertCheck());

        CloseableHttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(get);

            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Accepts 200 through 299 only. For example, 204 passes, while 302 and 401 fail.
            if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                // The exception thrown next is not an IOException, so the catch below does not
                // run; the client and response must be closed here.
                close(httpClient, httpResponse);
                log.warn("Observium import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);
                if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                    throw new ObserviumImporterException("Authentication failed");

                } else {
                    throw new ObserviumImporterException("HTTP response code is not 2xx. Code: " + statusCode);
                }
            }

        } catch (IOException e) {
            log.warn("Failed to connect to Observium", e);

            // The response variable is unassigned when execute fails, so only the client is
            // closed.
            close(httpClient, null);
            throw new ObserviumImporterException("Failed to connect to Observium. Reason: " + e.getMessage());
        }

        ObserviumResponse observiumResponse;
        try {
            observiumResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), ObserviumResponse.class);
        } catch (IOException e) {
            log.warn("Observium import failed - failed to convert Observium response", e);

            throw new ObserviumImporterException("Failed to convert response from Observium");
        } finally {
            // Closing happens after readValue has consumed the stream, on both success and parse
            // failure.
            close(httpClient, httpResponse);
        }

        // A body without a devices map, or a null result, adds nothing and is not an error.
        if (Objects.nonNull(observiumResponse) && Objects.nonNull(observiumResponse.getDevices())) {
            // Only the map values are used; the string keys are discarded.
            nmsDevices.addAll(observiumResponse.getDevices().values().stream()
                    .map(
                            this::convert
                    ).collect(Collectors.toSet()));
        }
    }

    private NmsDevice convert(final ObserviumDevice observiumDevice) {
        // The hostname serves as the address, and the validator's verdict is stored alongside it
        // rather than filtering the device out.
        NmsAddress nmsAddress = NmsAddress.newInstance(observiumDevice.getHostname(), DeviceAddressValidator.isValid(observiumDevice.getHostname()));
        // No identifier is set, and the last flag is always true here, whereas the Panopta
        // importer derives it from device state.
        return NmsDevice.newInstance(null, nmsAddress, observiumDevice.getSysName(), true);
    }

    /**
     * A checked exception private to this importer, used to unwind from doHttpRequest through
     * importDevices to doImport, where its message becomes the failure Result.
     */
    private static class ObserviumImporterException extends Exception {

        private static final long serialVersionUID = -5887787273154780111L;

        ObserviumImporterException(String message) {
            super(message);
        }
    }
}
