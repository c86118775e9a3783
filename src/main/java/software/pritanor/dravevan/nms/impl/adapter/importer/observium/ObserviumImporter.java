/*
 * Imports devices from an Observium HTTP API for each sync rule of a preset and returns them as a
 * NetworkMonitoringSystem named after the connection address. doImport walks the sync rules. For
 * each rule, importDevices turns the rule's lines into group IDs and picks one all-devices URL or
 * one URL per group. doHttpRequest sends an authenticated GET, checks the status, parses the JSON
 * and converts each device into a shared set. Any failed request raises
 * ObserviumImporterException, which unwinds to doImport and becomes one failure Result, so devices
 * gathered from earlier rules are dropped. Each request creates its own HTTP client and closes it
 * before returning.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.observium;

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

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.HttpClientFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterUtils;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsAddress;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;
import software.pritanor.dravevan.nms.spi.domain.NmsCredentialsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;

/**
 * Generates a constructor for the two final fields, with Lombok null checks on both.
 */
@RequiredArgsConstructor
public class ObserviumImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(ObserviumImporter.class);

    /**
     * Shared by all instances; ObjectMapper can be reused across threads once configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @NonNull
    private final SyncPresetModel syncPreset;

    @NonNull
    private final HttpClientFactory httpClientFactory;

    /**
     * @return the importer type
     */
    @Override
    public ImporterType getType() {
        return ImporterType.OBSERVIUM;
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from Observium");

        // Keyed by target zone ID, so devices from several rules aimed at the same zone are merged
        // by ImporterUtils.
        Map<Long, Set<NmsDevice>> nmsDeviceMap = Maps.newHashMap();

        try {
            for (SyncRuleModel syncRule : syncPreset.getSyncRules()) {
                // Each rule triggers its own request or requests, even when two rules list the
                // same groups.
                Set<NmsDevice> importDevices = importDevices(syncRule.getSyncFrom());
                ImporterUtils.addImportedDevicesByMostRecentRule(syncRule.getToZoneId(), nmsDeviceMap, importDevices);
            }
        } catch (ObserviumImporterException e) {
            // Every importer failure is reported as UNEXPECTED_STATUS_CODE, including
            // authentication, connection and parsing failures; only the message tells them apart.
            return Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, e.getMessage()));
        }

        // Counts the sum of the per-zone set sizes, so a device placed in two zones is counted
        // twice.
        log.debug("Importer returning '{}' addresses",
                nmsDeviceMap.values().stream().mapToInt(Set::size).sum());
        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), ImporterUtils.transportImportMapToNmsContainersSet(nmsDeviceMap)));
    }

    /**
     * groupLines may be null; the result is built fresh for each call and filled by doHttpRequest.
     */
    private Set<NmsDevice> importDevices(Set<String> groupLines) throws ObserviumImporter.ObserviumImporterException {

        // A set, so a group listed twice, such as "#5" on two lines, is requested only once.
        Set<String> groups = new HashSet<>();

        String allDevicesURI = syncPreset.getConnectionDetails().getAddress() + "/api/v0/devices/";

        if (Objects.nonNull(groupLines) && !groupLines.isEmpty()) {
            for (String groupsLine : groupLines) {
                // Only lines of the form "#<digits>" are used: "#12" becomes group "12", while
                // "core" or "#12a" are skipped without error.
                if (groupsLine.matches("^#\\d+$")) {
                    log.trace("Container '{}' matched as container ID", groupsLine);

                    groups.add(groupsLine.substring(1));
                }
            }
        }

        Set<NmsDevice> nmsDevices = Sets.newHashSet();

        log.debug("Started import from Observium");
        // When no line qualifies (null, empty or none matching), the whole device list is fetched,
        // so a rule with only non-matching lines imports every device.
        if (groups.isEmpty()) {
            doHttpRequest(allDevicesURI, nmsDevices, null);
        } else {
            for (String group : groups) {
                String groupURI = allDevicesURI + "?group=" + group;

                // The group name is passed so that a 404 can be reported as a missing or empty
                // group.
                doHttpRequest(groupURI, nmsDevices, group);
            }
        }

        return nmsDevices;
    }

    /**
     * @return unique importer name
     */
    @Override
    public String getUniqueName() {
        // The connection address doubles as the name of the imported system.
        return syncPreset.getConnectionDetails().getAddress();
    }

    /**
     * Null-tolerant on both arguments. Close failures are only logged at debug level, so closing
     * never masks the error being reported.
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
     * Adds the converted devices into nmsDevices in place; groupName is null for the all-devices
     * request.
     */
    private void doHttpRequest(String completeURI, Set<NmsDevice> nmsDevices, String groupName) throws ObserviumImporterException {
        NmsCredentialsModel credentials = syncPreset.getCredentials();

        HttpGet get = new HttpGet(completeURI);
        // Basic authentication value: Base64 of "username:password", using the platform default
        // charset for the bytes.
        String encoding = Base64.getEncoder().encodeToString(
                (credentials.getUsername() + ":" + credentials.getPassword()).getBytes());
        get.addHeader("Authorization", "Basic " + encoding);

        // The preset's skip-cert-check flag decides how the factory builds the client.
        CloseableHttpClient httpClient = httpClientFactory.apply(syncPreset.getConnectionDetails().isSkipCertCheck());

        CloseableHttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(get);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // On a non-2xx status, the client and response are closed here because the parsing
            // block below, with its finally, is never reached.
            if ((statusCode < 200 || statusCode >= 300)) { // non-2xx response codes
                close(httpClient, httpResponse);
                log.warn("Observium import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);

                // A 401 is always reported as an authentication failure. A 404 names the group
                // only for group requests; an all-devices 404 falls to the generic message.
                if (401 == statusCode) {
                    throw new ObserviumImporterException("Authentication failed");
                } else if (404 == statusCode && Objects.nonNull(groupName)) {
                    throw new ObserviumImporterException("Group '" + groupName + "' not found or is empty");
                } else {
                    throw new ObserviumImporterException("HTTP response code is not 2xx. Code: " + statusCode);
                }
            }
        } catch (IOException e) {
            // The exceptions thrown above are not IOExceptions, so this block only handles
            // failures from execute itself.
            log.warn("Failed to connect to Observium", e);
            // execute failed, so there is no response to close, only the client.
            close(httpClient, null);
            throw new ObserviumImporterException("Failed to connect to Observium. Reason: " + e.getMessage());
        }

        ObserviumResponse observiumResponse;
        try {
             // The entity stream must be read before the finally block closes the response.
             observiumResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), ObserviumResponse.class);
        } catch (IOException e) {
            log.warn("Observium import failed - failed to convert Observium response", e);
            throw new ObserviumImporterException("Failed to convert response from Observium");
        } finally {
            close(httpClient, httpResponse);
        }

        // A JSON body of null or one without "devices" adds nothing and is not treated as an
        // error.
        if (Objects.nonNull(observiumResponse) && Objects.nonNull(observiumResponse.getDevices())) {
            // The map keys are ignored; only the device values are converted.
            nmsDevices.addAll(observiumResponse.getDevices().values().stream().map(this::convert).collect(Collectors.toSet()));
        }
    }

    private NmsDevice convert(ObserviumDevice observiumDevice) {
        // A hostname that fails validation is still imported, with the flag set to false.
        NmsAddress nmsAddress = NmsAddress.newInstance(observiumDevice.getHostname(), DeviceAddressValidator.isValid(observiumDevice.getHostname()));

        // The numeric ID is stored as text. The last argument is always true here, whereas the
        // Panopta importer derives it from the device state.
        return NmsDevice.newInstance(String.valueOf(observiumDevice.getDeviceId()), nmsAddress, observiumDevice.getSysName(), true);
    }

    /**
     * Checked and private, it carries a message from deep in the request path up to doImport.
     */
    private static class ObserviumImporterException extends Exception {
        private static final long serialVersionUID = -5887787273154780111L;

        ObserviumImporterException(String message) {
            super(message);
        }
    }
}
