/*
 * Fetches the device list from a Powercode server and turns it into one NetworkMonitoringSystem
 * holding a single container. doImport serializes the preset's token into a JSON body, POSTs it
 * over HTTPS to the preset's address, checks the HTTP status and then the status code inside the
 * JSON reply, and maps each returned equipment entry to an NmsDevice. Every exit path closes the
 * HTTP client, and the response too once one exists. Every failure comes back as a failed Result
 * with a SyncErrorCodes value instead of an exception.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.powercode;

import static net.dravevan.common.lang.Error.error;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.HttpClientFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsAddress;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsContainer;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;
import software.pritanor.dravevan.nms.spi.domain.NmsConnectionDetailsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;

@RequiredArgsConstructor
public class PowercodeImporter implements Importer {

    /**
     * Logs only connection and status outcomes; the API key and request body are never written to
     * the log.
     */
    private static final Logger log = LoggerFactory.getLogger(PowercodeImporter.class);

    /**
     * The URL is built by concatenation as PROTOCOL + configured address + PORT +
     * DRAVEVAN_ENDPOINT, so the configured address must be a bare host with no scheme or port of
     * its own.
     */
    private static final String PROTOCOL = "https://";
    private static final String PORT = ":444";
    private static final String DRAVEVAN_ENDPOINT = "/api/dravevan/index.php";

    /**
     * Shared by all instances for both writing the request and reading the reply; it is configured
     * once in the static block and is not changed afterwards.
     */
    private static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
        // Lets reply keys match PowercodeResponse properties whatever their case, so "StatusCode"
        // and "statuscode" both fill statusCode; unknown keys still fail under Jackson's default
        // settings and end up as RESPONSE_MAPPING_ERROR.
        OBJECT_MAPPER.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
    }

    /**
     * Lombok's generated constructor throws a NullPointerException if either dependency is passed
     * as null.
     */
    @NonNull
    private final SyncPresetModel syncPreset;

    @NonNull
    private final HttpClientFactory httpClientFactory;

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from Powercode");

        String bodyString;
        try {
            // RequestEntity is serialized through its Lombok getter, so the body is a single JSON
            // object with an apiKey field holding the preset token.
            bodyString = OBJECT_MAPPER.writeValueAsString(new RequestEntity(syncPreset.getCredentials().getToken()));
        } catch (JsonProcessingException e) {
            log.warn("Failed to create request body", e);
            return Result.failure(error(SyncErrorCodes.FAILED_TO_CREATE_REQUEST_BODY, "Failed to create request body"));
        }

        NmsConnectionDetailsModel connectionDetails = syncPreset.getConnectionDetails();

        HttpPost post = new HttpPost(PROTOCOL + connectionDetails.getAddress() + PORT + DRAVEVAN_ENDPOINT);
        post.setEntity(new StringEntity(bodyString, ContentType.APPLICATION_JSON));

        // A new client is created for each import, and the preset's skipCertCheck flag is passed
        // to the factory; this method owns the client and must close it on every return.
        CloseableHttpClient httpClient = httpClientFactory.apply(connectionDetails.isSkipCertCheck());
        CloseableHttpResponse httpResponse;

        try {
            httpResponse = httpClient.execute(post);
        } catch (UnknownHostException uhe) {
            log.warn("Failed to connect to Powercode. Reason: unknown host");
            // No response object exists when execute throws, so only the client is closed.
            close(httpClient, null);
            return Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT_UNKNOWN_HOST, "Failed to connect to Powercode. Reason: unknown host"));
        } catch (IOException e) {
            log.warn("Failed to connect to Powercode", e);
            String msg;
            // Takes the cause's message when there is one, so a wrapped low-level error is
            // reported instead of its wrapper text; with no cause, the exception's own message is
            // used.
            if (Objects.nonNull(e.getCause())) {
                msg = e.getCause().getMessage();
            } else {
                msg = e.getMessage();
            }
            close(httpClient, null);
            return Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT, "Failed to connect to Powercode. Reason: " + msg));
        }

        int statusCode = httpResponse.getStatusLine().getStatusCode();

        if (statusCode < 200 || statusCode >= 300) {
            // The finally block further down is not reached on this path, so both resources are
            // closed here before the early return.
            close(httpClient, httpResponse);
            // A 401 gets its own error code because it stands for either a bad key or a blocked
            // source address; every other code outside 200..299 falls through to
            // UNEXPECTED_STATUS_CODE.
            if (401 == statusCode) {
                log.warn("Powercode import failed - invalid API key, or Dravevan IP is not allowed to connect to API");
                return Result.failure(error(SyncErrorCodes.UNAUTHORIZED, "Invalid API key, or Dravevan IP is not allowed to connect to API"));
            }

            log.warn("Powercode import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);
            return Result.failure(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, "HTTP response code is not 2xx. Code: " + statusCode));
        }

        PowercodeResponse powerCodeResponse;
        try {
            // The body stream is read completely here, before the finally block closes the
            // response; closing first would leave nothing to parse.
            powerCodeResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), PowercodeResponse.class);
        } catch (IOException e) {
            log.warn("Powercode import failed - failed to convert Powercode response", e);
            return Result.failure(error(SyncErrorCodes.RESPONSE_MAPPING_ERROR, "Failed to convert response from Powercode. " + e.getMessage()));
        } finally {
            close(httpClient, httpResponse);
        }

        // Powercode signals errors inside a 2xx reply, so a non-zero statusCode is treated as a
        // failure and its message is copied into the error text.
        if (powerCodeResponse.getStatusCode() != 0) {
            log.warn("Powercode import failed - Powercode response status code '{}'", powerCodeResponse.getStatusCode());
            return Result.failure(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, "Failed to import from Powercode. Status code " + powerCodeResponse.getStatusCode() + ". Message: " + powerCodeResponse.getMessage()));
        }
        Set<NmsDevice> nmsDevices = Sets.newHashSet();
        // A null or empty equipment collection is not an error and yields a container with no
        // devices.
        if (Objects.nonNull(powerCodeResponse.getEquipment()) && !powerCodeResponse.getEquipment().isEmpty()) {
            for (Equipment equipment : powerCodeResponse.getEquipment()) {
                // Each address is stored even when DeviceAddressValidator rejects it; the validity
                // flag travels with the NmsAddress instead of the device being dropped.
                nmsDevices.add(
                        NmsDevice.newInstance(
                                null,
                                NmsAddress.newInstance(
                                        equipment.getAddress(),
                                        DeviceAddressValidator.isValid(equipment.getAddress())),
                                equipment.getDescription(),
                                true));
            }
        }

        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);
        // Only the first sync rule's target zone is used, so every device lands in one container;
        // next() throws NoSuchElementException when the preset has no sync rules.
        Long zoneId = syncPreset.getSyncRules().iterator().next().getToZoneId();
        containers.add(NmsContainer.newInstance(zoneId, nmsDevices));

        log.debug("Importer returning '{}' addresses", nmsDevices.size());

        return Result.success(NetworkMonitoringSystem.newInstance(this.getUniqueName(), containers));
    }

    @Override
    public ImporterType getType() {
        return ImporterType.POWERCODE;
    }

    @Override
    public String getUniqueName() {
        // The configured server address doubles as the importer's unique name and as the name of
        // the returned system.
        return syncPreset.getConnectionDetails().getAddress();
    }

    /**
     * Either argument may be null. Close failures are only logged at debug level, so they never
     * replace the result already being returned.
     */
    private void close(CloseableHttpClient httpClient, CloseableHttpResponse httpResponse) {
        if (Objects.nonNull(httpResponse)) {
            try {
                httpResponse.close();
            } catch (IOException e) {
                log.debug("Failed to close HTTP response. {}", e.getMessage());
            }
        }
        if (Objects.nonNull(httpClient)) {
            try {
                httpClient.close();
            } catch (IOException e) {
                log.debug("Failed to close HTTP client. {}", e.getMessage());
            }
        }
    }

    /**
     * Request body holder. Its only property is serialized under the name apiKey.
     */
    @AllArgsConstructor
    @Getter
    private static class RequestEntity {
        private final String apiKey;
    }
}
