/*
 * Pulls a device list from a Powercode server with a single JSON POST and turns it into one
 * NetworkMonitoringSystem. doImport serializes the preset's API token, posts it to a fixed HTTPS
 * port and path on the configured address, checks the HTTP status, parses the body into
 * PowercodeResponse and then checks that reply's own status field. Each failure along that path is
 * returned as a Result failure with a SyncErrorCodes value rather than thrown. On success all
 * equipment goes into one container whose zone comes from the preset's first sync rule.
 */
package net.dravevan._new.application.sync.adapter.importer.powercode;

import static net.dravevan.common.lang.Error.error;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Result;
import net.dravevan._new.SyncErrorCodes;
import net.dravevan._new.application.sync.adapter.importer.HttpClientFactory;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.domain.preset.NmsConnectionDetailsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsContainer;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import from Powercode implementation
 *
 * @see Importer
 *
 */
@RequiredArgsConstructor
public class PowercodeImporter implements Importer {
    private static final Logger log = LoggerFactory.getLogger(PowercodeImporter.class);

    private static final String PROTOCOL = "https://";
    private static final String PORT = ":444";
    private static final String DRAVEVAN_ENDPOINT = "/api/dravevan/index.php";

    /**
     * Used both to write the request and to read the reply; the static block makes property
     * matching case-insensitive, so a reply key such as StatusCode or statuscode still fills
     * statusCode.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        OBJECT_MAPPER.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
    }

    @NonNull
    private final SyncPresetModel syncPreset;
    @NonNull
    private final HttpClientFactory httpClientFactory;

    @Override
    public ImporterType getType() {
        return ImporterType.POWERCODE;
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from Powercode");

        String bodyString;
        try {
            // The body is a JSON object with one apiKey property holding the preset token, written
            // through RequestEntity's Lombok getter.
            bodyString = OBJECT_MAPPER.writeValueAsString(new RequestEntity(syncPreset.getCredentials().getToken()));
        } catch (JsonProcessingException e) {

            log.warn("Failed to create request body", e);

            return Result.failure(
                error(SyncErrorCodes.FAILED_TO_CREATE_REQUEST_BODY, "Failed to create request body")
            );
        }

        NmsConnectionDetailsModel connectionDetails = syncPreset.getConnectionDetails();

        final HttpPost post = new HttpPost(
            PROTOCOL + connectionDetails.getAddress() + PORT + DRAVEVAN_ENDPOINT
        );
        post.setEntity(new StringEntity(bodyString, ContentType.APPLICATION_JSON));

        // The factory gets the preset's skip-certificate-check flag; every return path after this
        // point closes the client.
        CloseableHttpClient httpClient = httpClientFactory.apply(connectionDetails.isSkipCertCheck());
        CloseableHttpResponse httpResponse;

        try {

            httpResponse = httpClient.execute(post);

        } catch (UnknownHostException uhe) {

            // UnknownHostException is a subclass of IOException, so it is caught first to get its
            // own error code; no response exists yet, so only the client is closed.
            log.warn("Failed to connect to Powercode. Reason: unknown host");

            close(httpClient, null);
            return Result.failure(
                error(SyncErrorCodes.FAILED_TO_CONNECT_UNKNOWN_HOST, "Failed to connect to Powercode. Reason: unknown host")
            );
        } catch (IOException e) {

            log.warn("Failed to connect to Powercode", e);

            // The reason shown is the cause's message when there is a cause, otherwise the
            // exception's own message; a null message is appended as the text null.
            String msg;
            if (Objects.nonNull(e.getCause())) {
                msg = e.getCause().getMessage();
            } else {
                msg = e.getMessage();
            }

            close(httpClient, null);
            return Result.failure(
                 error(SyncErrorCodes.FAILED_TO_CONNECT, "Failed to connect to Powercode. Reason: " + msg)
            );
        }

        int statusCode = httpResponse.getStatusLine().getStatusCode();

        // Anything outside 200-299 fails: 401 gets UNAUTHORIZED, while 302 or 500 get
        // UNEXPECTED_STATUS_CODE with the number in the text. The response is closed before either
        // return.
        if (statusCode < 200 || statusCode >= 300) {

            close(httpClient, httpResponse);

            if (401 == statusCode) {

                log.warn("Powercode import failed - invalid API key, or Dravevan IP is not allowed to connect to API");

                return Result.failure(
                     error(SyncErrorCodes.UNAUTHORIZED, "Invalid API key, or Dravevan IP is not allowed to connect to API")
                );
            }

            log.warn("Powercode import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);

            return Result.failure(
                 error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, "HTTP response code is not 2xx. Code: " + statusCode)
            );
        }

        PowercodeResponse powerCodeResponse;

        try {

            // The stream is read before the finally block closes response and client, which
            // happens whether parsing succeeds or fails.
            powerCodeResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), PowercodeResponse.class);

        } catch (IOException e) {

            log.warn("Powercode import failed - failed to convert Powercode response", e);

            return Result.failure(
                 error(SyncErrorCodes.RESPONSE_MAPPING_ERROR, "Failed to convert response from Powercode. " + e.getMessage())
            );

        } finally {
            close(httpClient, httpResponse);
        }

        // A 2xx reply can still report failure in its own statusCode field; only 0 counts as
        // success, and Powercode's message is passed on in the error text.
        if (powerCodeResponse.getStatusCode() != 0) {

            log.warn("Powercode import failed - Powercode response status code '{}'", powerCodeResponse.getStatusCode());

            return Result.failure(
                 error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, "Failed to import from Powercode. Status code " + powerCodeResponse.getStatusCode() + ". Message: " + powerCodeResponse.getMessage())
            );

        }

        // Null or empty equipment leaves this set empty, which still yields a successful import
        // with one empty container.
        Set<NmsDevice> nmsDevices = Sets.newHashSet();

        if (Objects.nonNull(powerCodeResponse.getEquipment()) && !powerCodeResponse.getEquipment().isEmpty()) {

            for (Equipment equipment : powerCodeResponse.getEquipment()) {

                // Every equipment entry is kept whatever its address; the address goes in together
                // with the DeviceAddressValidator result for it.
                nmsDevices.add(
                    NmsDevice.newInstance(
                        null,
                        NmsAddress.newInstance(equipment.getAddress(), DeviceAddressValidator.isValid(equipment.getAddress())),
                        equipment.getDescription(),
                        true
                    )
                );
            }
        }

        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);
        // Only the first sync rule in iteration order supplies the zone, so the preset needs at
        // least one rule or next() throws NoSuchElementException; later rules are not consulted.
        final Long zoneId = syncPreset.getSyncRules().iterator().next().getToZoneId();
        containers.add(NmsContainer.newInstance(zoneId, nmsDevices));

        log.debug("Importer returning '{}' addresses", nmsDevices.size());

        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), containers));
    }

    @Override
    public String getUniqueName() {
        return syncPreset.getConnectionDetails().getAddress();
    }

    /**
     * Closes the response before the client, each on its own; an IOException is only logged at
     * debug, so cleanup never changes the result. Either argument may be null.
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

    @Getter
    @RequiredArgsConstructor
    private static class RequestEntity {
        private final String apiKey;
    }

}
