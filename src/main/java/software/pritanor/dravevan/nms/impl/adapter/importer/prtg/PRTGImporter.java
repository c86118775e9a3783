/*
 * Imports devices from a PRTG server, one set per sync rule, and groups them by each rule's target
 * zone into a NetworkMonitoringSystem. Each rule's source entries select devices either by group
 * ID ("#" prefix) or by tag ("@" prefix). Every ID costs one GET of the device table, and all tags
 * share a single unfiltered GET whose rows are filtered locally by tag. doHttpRequest appends
 * matches into a set owned by the caller, and signals any failure through PrtgImporterException,
 * which doImport turns into one failed Result.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.prtg;

import static net.dravevan.common.lang.Error.error;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.net.UrlEscapers;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collections;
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
import org.springframework.util.StringUtils;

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

@RequiredArgsConstructor
public class PRTGImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(PRTGImporter.class);

    /**
     * Asks the table API for the device, host and tags columns that PRTGDevice maps, with up to
     * 50000 rows per request; the id and credential parameters are appended after this.
     */
    private static final String PATH = "/api/table.json?&content=devices&columns=device,host,tags&count=50000";
    private static final String TAGS_DELIMITER = " ";

    /**
     * Extra fields in PRTG's JSON, beyond the mapped ones, are ignored instead of failing the
     * parse.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @NonNull
    private final SyncPresetModel syncPreset;

    @NonNull
    private final HttpClientFactory httpClientFactory;

    @Override
    public ImporterType getType() {
        return ImporterType.PRTG;
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {

        log.debug("Started import from PRTG");

        Map<Long, Set<NmsDevice>> nmsDevicesMap = Maps.newHashMap();
        try {
            for (SyncRuleModel syncRule : syncPreset.getSyncRules()) {
                Set<NmsDevice> devices = importDevices(syncRule.getSyncFrom());
                ImporterUtils.addImportedDevicesByMostRecentRule(syncRule.getToZoneId(), nmsDevicesMap, devices);
            }
        } catch (PrtgImporterException e) {
            return Result.failure(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, e.getMessage()));
        }

        // The logged count is the sum of set sizes over all zones.
        log.debug("Importer returning '{}' addresses",
                nmsDevicesMap.values().stream().mapToInt(Set::size).sum());

        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(),
                ImporterUtils.transportImportMapToNmsContainersSet(nmsDevicesMap)));
    }

    /**
     * Builds the credential suffix once, sorts entries into IDs and tags, then issues the
     * requests. Entries matching neither pattern are skipped without notice, so a rule with only
     * such entries yields an empty set.
     */
    private Set<NmsDevice> importDevices(Set<String> containers) throws PrtgImporterException {
        Set<Long> ids = new HashSet<>();
        Set<String> tags = new HashSet<>();
        NmsCredentialsModel credentials = syncPreset.getCredentials();
        // Both values are form-escaped, so for example a username "a b" is sent as "a+b". The
        // password field is sent as the passhash parameter.
        String auth = "&username=" + UrlEscapers.urlFormParameterEscaper().escape(credentials.getUsername())
                + "&passhash=" + UrlEscapers.urlFormParameterEscaper().escape(credentials.getPassword());

        for (String containerLine : containers) {
            // Accepts only "#" followed by digits; for "#1234" the ID 1234 is stored, while "#12a"
            // matches neither branch and is skipped.
            if (containerLine.matches("^#\\d+$")) { // Container ID
                log.trace("Container '{}' matched as container ID", containerLine);
                ids.add(Long.parseLong(containerLine.substring(1)));
            } else if (containerLine.matches("^@.+$")) { // Tag
                log.trace("Container '{}' matched as tag", containerLine);
                tags.add(containerLine.substring(1));
            }
        }

        Set<NmsDevice> nmsDevices = Sets.newHashSet();

        // Used as the URL prefix with no scheme or port added, so the configured address must
        // already carry them.
        String serverUrl = syncPreset.getConnectionDetails().getAddress();

        // Send requests for IDs first
        for (Long id : ids) {
            // Each ID gets its own request, filtered on the server by id, and its devices are
            // added without tag checks.
            String rootId = "&id=" + id;

            String completeURI = serverUrl + PATH + rootId + auth;
            doHttpRequest(completeURI, nmsDevices, false, Collections.emptySet());
        }

        // Then check tags
        if (!tags.isEmpty()) {
            // One request without ID for all devices, filtered by tags locally
            String completeURI = serverUrl + PATH + auth;
            doHttpRequest(completeURI, nmsDevices, true, tags);
        }

        return nmsDevices;
    }

    @Override
    public String getUniqueName() {
        return syncPreset.getConnectionDetails().getAddress();
    }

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
     * Performs one GET with a fresh client and parses the reply into PRTGResponse. With checkTags
     * false it adds every returned device; with it true it adds only devices sharing at least one
     * tag with the wanted set. The client and response are closed before any device is added.
     */
    private void doHttpRequest(String completeURI, Set<NmsDevice> nmsDevices, boolean checkTags, Set<String> tags) throws PrtgImporterException {
        CloseableHttpResponse httpResponse;
        HttpGet get = new HttpGet(completeURI);

        CloseableHttpClient httpClient = httpClientFactory.apply(syncPreset.getConnectionDetails().isSkipCertCheck());

        try {
            httpResponse = httpClient.execute(get);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // PrtgImporterException is not an IOException, so exceptions thrown here pass the
            // catch blocks below unchanged and keep their specific messages.
            if (statusCode < 200 || statusCode >= 300) {
                close(httpClient, httpResponse);
                log.warn("PRTG import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);

                // Maps 401 and 404 to readable messages; for example a 500 becomes "HTTP response
                // code is not 2xx. Code: 500".
                if (401 == statusCode) {
                    throw new PrtgImporterException("Authentication failed");
                } else if (404 == statusCode) {
                    throw new PrtgImporterException("One or more of configured IDs or tags were not found.");
                } else {
                    throw new PrtgImporterException("HTTP response code is not 2xx. Code: " + statusCode);
                }
            }
        } catch (UnknownHostException uhe) {
            log.warn("Failed to connect to PRTG. Reason: unknown host");
            close(httpClient, null);
            throw new PrtgImporterException("Failed to connect to PRTG. Reason: unknown host");
        } catch (IOException e) {
            // Also covers protocol and TLS errors thrown by execute; the response is not assigned
            // on this path, so only the client is closed.
            log.warn("Failed to connect to PRTG", e);
            close(httpClient, null);
            throw new PrtgImporterException("Failed to connect to PRTG. Reason: " + e.getMessage());
        }

        PRTGResponse prtgResponse;
        try {
            prtgResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), PRTGResponse.class);
        } catch (IOException e) {
            log.warn("PRTG import failed - failed to convert PRTG response", e);
            throw new PrtgImporterException("Failed to convert response from PRTG");
        } finally {
            // Runs after the stream has been fully parsed, on success and on parse failure alike.
            close(httpClient, httpResponse);
        }

        // Import IP addresses
        if (!checkTags && Objects.nonNull(prtgResponse)
                && Objects.nonNull(prtgResponse.getDevices()) && !prtgResponse.getDevices().isEmpty()) {
            nmsDevices.addAll(prtgResponse.getDevices().stream()
                    .map(prtgDevice -> NmsDevice.newInstance(
                            null,
                            NmsAddress.newInstance(
                                    prtgDevice.getHost(),
                                    DeviceAddressValidator.isValid(prtgDevice.getHost())),
                            prtgDevice.getDevice(),
                            true))
                    .collect(Collectors.toSet()));
        }

        // Import IP addresses of devices with a matching tag
        if (checkTags && Objects.nonNull(prtgResponse)
                && Objects.nonNull(prtgResponse.getDevices()) && !prtgResponse.getDevices().isEmpty()) {
            for (PRTGDevice device : prtgResponse.getDevices()) {
                // Devices with a null or empty tag string can never match and are skipped.
                if (StringUtils.hasLength(device.getTags())) {
                    String[] prtgTags = device.getTags().split(TAGS_DELIMITER);
                    for (String tag : tags) {
                        for (String prtgTag : prtgTags) {
                            // Comparison is exact and case-sensitive, so the wanted tag "Core"
                            // does not match the device tag "core".
                            if (Objects.equals(prtgTag, tag)) {
                                nmsDevices.add(NmsDevice.newInstance(null,
                                        NmsAddress.newInstance(device.getHost(),
                                                DeviceAddressValidator.isValid(device.getHost())),
                                        device.getDevice(),
                                        true));
                                // Stops scanning this device's tags for the current wanted tag;
                                // the outer loop still goes on to check the remaining wanted tags.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checked exception used only inside this class to carry a user-facing message from the
     * request code up to doImport.
     */
    private static class PrtgImporterException extends Exception {

        private static final long serialVersionUID = -5887787273154780111L;

        PrtgImporterException(String message) {
            super(message);
        }
    }
}
