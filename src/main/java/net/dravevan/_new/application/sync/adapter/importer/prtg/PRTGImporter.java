/*
 * Builds a NetworkMonitoringSystem from a PRTG server by reading its device table over HTTP GET.
 * doImport walks the sync rules in order; importDevices splits each rule's source lines into
 * numeric container ids and tags, and doHttpRequest fetches and parses one table per id plus, when
 * tags exist, one unfiltered table that is matched against the tags locally. Request failures are
 * thrown as PrtgImporterException and turned by doImport into a single failed Result, so one bad
 * request discards everything gathered from earlier rules. Devices are grouped per target zone
 * through ImporterUtils.
 */
package net.dravevan._new.application.sync.adapter.importer.prtg;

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

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Import from PRTG implementation
 *
 * @see Importer
 *
 */
@RequiredArgsConstructor
public class PRTGImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(PRTGImporter.class);

    /**
     * Every request asks for the device, host and tags columns and up to 50000 rows; the id filter
     * and credentials are appended after this as further query parameters.
     */
    private static final String PATH = "/api/table.json?&content=devices&columns=device,host,tags&count=50000";

    private static final String TAGS_DELIMITER = " ";

    /**
     * Unknown JSON properties are ignored, so extra fields in the table reply do not break
     * parsing.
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
        // Devices keyed by target zone id; how rules sharing a zone are merged is left to
        // ImporterUtils.addImportedDevicesByMostRecentRule.
        Map<Long, Set<NmsDevice>> nmsDevicesMap = Maps.newHashMap();

        try {

            for (SyncRuleModel syncRule : syncPreset.getSyncRules()) {
                Set<NmsDevice> devices = importDevices(syncRule.getSyncFrom());
                ImporterUtils.addImportedDevicesByMostRecentRule(syncRule.getToZoneId(), nmsDevicesMap, devices);
            }

        } catch (PrtgImporterException e) {
            // Every failure kind, including unknown host and bad credentials, is reported under
            // UNEXPECTED_STATUS_CODE, with the exception message carrying the detail.
            return Result.failure(
                    error(SyncErrorCodes.UNEXPECTED_STATUS_CODE,
                            e.getMessage()
                    )
            );
        }

        // The count is summed over all zones, so a device present in two zone sets counts twice.
        log.debug("Importer returning '{}' addresses", nmsDevicesMap.values().stream().mapToInt(Set::size).sum());

        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), ImporterUtils.transportImportMapToNmsContainersSet(nmsDevicesMap)));
    }

    private Set<NmsDevice> importDevices(Set<String> containers) throws PrtgImporterException {

        Set<Long> ids = new HashSet<>();
        Set<String> tags = new HashSet<>();

        NmsCredentialsModel credentials = syncPreset.getCredentials();
        // Credentials are form-escaped and sent as username and passhash query parameters on every
        // request, so they become part of each URL.
        String auth = "&username=" + UrlEscapers.urlFormParameterEscaper().escape(credentials.getUsername()) +
                "&passhash=" + UrlEscapers.urlFormParameterEscaper().escape(credentials.getPassword());

        // A line of # plus digits selects a container id, e.g. #2045 gives 2045; a line of @ plus
        // at least one character selects a tag, e.g. @core gives core; any other line is skipped
        // silently. Duplicate lines collapse in the sets.
        for (String containerLine : containers) {

            if (containerLine.matches("^#\\d+$")) {
                log.trace("Container '{}' matched as container ID", containerLine);
                ids.add(Long.parseLong(containerLine.substring(1)));

            } else if (containerLine.matches("^@.+$")) {
                log.trace("Container '{}' matched as tag", containerLine);
                tags.add(containerLine.substring(1));
            }
        }

        Set<NmsDevice> nmsDevices = Sets.newHashSet();
        String rootId;
        String completeURI;
        String serverUrl = syncPreset.getConnectionDetails().getAddress();

        // One request per id, with no tag filtering; all results accumulate in the same nmsDevices
        // set.
        for (Long id : ids) {
            rootId = "&id=" + id;
            completeURI = serverUrl + PATH + rootId + auth;

            doHttpRequest(completeURI, nmsDevices, false, Collections.emptySet());
        }

        if (!tags.isEmpty()) {
            // all devices are fetched and filtered by tags locally
            completeURI = serverUrl + PATH + auth;

            // Sent once however many tags there are, with the whole tag set passed for local
            // matching.
            doHttpRequest(completeURI, nmsDevices, true, tags);
        }

        return nmsDevices;
    }

    @Override
    public String getUniqueName() {
        return syncPreset.getConnectionDetails().getAddress();
    }

    /**
     * Closes the response, then the client, each on its own; an IOException is only logged at
     * debug, so cleanup cannot replace the exception already being thrown.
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
     * Performs one GET and adds devices to the caller's nmsDevices set: with checkTags false every
     * returned row is added, with it true only rows carrying at least one of the given tags. Any
     * failure is thrown as PrtgImporterException after the client, and the response when present,
     * is closed.
     */
    private void doHttpRequest(String completeURI, Set<NmsDevice> nmsDevices, boolean checkTags, Set<String> tags) throws PrtgImporterException {
        final HttpGet get = new HttpGet(completeURI);
        CloseableHttpClient httpClient = httpClientFactory.apply(syncPreset.getConnectionDetails().isSkipCertCheck());
        CloseableHttpResponse httpResponse;

        try {
            httpResponse = httpClient.execute(get);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // PrtgImporterException is not an IOException, so the exceptions thrown here bypass
            // the catch blocks below and reach the caller; 401 gets an authentication message,
            // other codes such as 404 or 500 carry the number.
            if (statusCode < 200 || statusCode >= 300) {
                close(httpClient, httpResponse);

                log.warn("PRTG import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);

                if (401 == statusCode) {
                    throw new PrtgImporterException("Authentication failed");
                } else {
                    throw new PrtgImporterException("HTTP response code is not 2xx. Code: " + statusCode);
                }
            }

        } catch (UnknownHostException uhe) {

            // Caught ahead of IOException, its parent type, so an unknown host gets its own
            // message; no response exists here, so only the client is closed.
            log.warn("Failed to connect to PRTG. Reason: unknown host");

            close(httpClient, null);
            throw new PrtgImporterException("Failed to connect to PRTG. Reason: unknown host");

        } catch (IOException e) {

            log.warn("Failed to connect to PRTG", e);

            close(httpClient, null);
            throw new PrtgImporterException("Failed to connect to PRTG. Reason: " + e.getMessage());
        }

        PRTGResponse prtgResponse;

        try {

            // The stream is read before the finally block closes response and client, which
            // happens whether parsing succeeds or fails.
            prtgResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), PRTGResponse.class);

        } catch (IOException e) {

            log.warn("PRTG import failed - failed to convert PRTG response", e);

            throw new PrtgImporterException("Failed to convert response from PRTG");

        } finally {
            close(httpClient, httpResponse);
        }

        // A null reply, null devices or an empty set add nothing and leave the caller's set
        // unchanged.
        if (!checkTags &&
                Objects.nonNull(prtgResponse) &&
                Objects.nonNull(prtgResponse.getDevices()) &&
                !prtgResponse.getDevices().isEmpty()) {

            nmsDevices.addAll(
                    prtgResponse.getDevices().stream()
                            .map(prtgDevice ->
                                    NmsDevice.newInstance(
                                            null,
                                            NmsAddress.newInstance(prtgDevice.getHost(), DeviceAddressValidator.isValid(prtgDevice.getHost())),
                                            prtgDevice.getDevice(),
                                            true
                                    ))
                            .collect(Collectors.toSet())
            );
        }

        if (checkTags &&
                Objects.nonNull(prtgResponse) &&
                Objects.nonNull(prtgResponse.getDevices()) &&
                !prtgResponse.getDevices().isEmpty()) {
            String[] prtgTags;

            for (PRTGDevice device : prtgResponse.getDevices()) {
                if (StringUtils.hasLength(device.getTags())) {
                    // Tags are split on single spaces and compared exactly, case included: tags
                    // core edge match the requested tag edge but not Edge or ed. The break only
                    // ends the scan for the current requested tag, so a device matching two
                    // requested tags is added once per match and the set decides whether that
                    // leaves one entry.
                    prtgTags = device.getTags().split(TAGS_DELIMITER);

                    for (String tag : tags) {
                        for (String prtgTag : prtgTags) {
                            if (Objects.equals(prtgTag, tag)) {
                                nmsDevices.add(NmsDevice.newInstance(
                                        null,
                                        NmsAddress.newInstance(device.getHost(), DeviceAddressValidator.isValid(device.getHost())),
                                        device.getDevice(),
                                        true));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checked exception that carries a user-facing message from the request path up to doImport.
     */
    private static class PrtgImporterException extends Exception {
        private static final long serialVersionUID = -5887787273154780111L;

        PrtgImporterException(String message) {
            super(message);
        }
    }
}
