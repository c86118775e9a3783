/*
 * Fetches a Panopta device inventory with one token-authenticated GET and places every returned
 * device in a single container for the zone of the preset's first sync rule. doImport maps
 * connection, status and parsing failures to distinct error codes. It then checks the payload's
 * own result field, because errors can also arrive with a 2xx status. Only after that does it
 * convert the devices. close releases the response and client on every path that obtained them.
 * Instances are built through the Lombok builder, which supplies a default inventory URL.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.panopta;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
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
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;

/**
 * The builder's build() runs the null checks on url, syncPreset and httpClientFactory.
 */
@Builder
public class PanoptaImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(PanoptaImporter.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Used when the builder does not set url; an explicit null fails the null check.
     */
    @Builder.Default
    @NonNull
    private final String url = "https://aggregator2.panopta.com/v2/ncm_device_inventory";

    @NonNull
    private final SyncPresetModel syncPreset;

    @NonNull
    private final HttpClientFactory httpClientFactory;

    /**
     * The shared Result type is written fully qualified because the simple name Result in this
     * package is the Panopta enum.
     */
    @Override
    public net.dravevan.common.lang.Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from Panopta");

        HttpGet get = new HttpGet(url);
        // The token is sent as the whole header value, with no scheme prefix.
        get.addHeader("Authorization", syncPreset.getCredentials().getToken());

        // Unlike the Observium importer, the preset's connection details are not consulted; the
        // factory always receives false.
        CloseableHttpClient httpClient = httpClientFactory.apply(false);

        CloseableHttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(get);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                close(httpClient, httpResponse);
                log.warn("Panopta import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);

                // A 401 maps to UNAUTHORIZED; every other non-2xx code maps to
                // UNEXPECTED_STATUS_CODE with the code in the message.
                if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                    log.warn("Panopta import failed - Authentication failed");

                    return net.dravevan.common.lang.Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.UNAUTHORIZED, "Authentication failed"));
                } else {
                    return net.dravevan.common.lang.Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, "HTTP response code is not 2xx. Code: " + statusCode));
                }
            }
        } catch (IOException e) {
            log.warn("Failed to connect to Panopta", e);
            // Only the client exists to close, because execute threw.
            close(httpClient, null);
            return net.dravevan.common.lang.Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.FAILED_TO_CONNECT, "Failed to connect to Panopta. Reason: " + e.getMessage()));
        }

        PanoptaResponse panoptaResponse;
        try {
            // Reads the stream before the finally block closes the response; a parse failure
            // returns RESPONSE_MAPPING_ERROR.
            panoptaResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), PanoptaResponse.class);
        } catch (IOException e) {
            log.warn("Panopta import failed - failed to convert Panopta response", e);
            return net.dravevan.common.lang.Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.RESPONSE_MAPPING_ERROR, "Failed to convert response from Panopta"));
        } finally {
            close(httpClient, httpResponse);
        }

        /*
            Errors with a 2xx HTTP response code are reflected in the response payload
        */
        if (panoptaResponse.getResult() == Result.ERROR) {
            // A payload error reuses UNEXPECTED_STATUS_CODE, with Panopta's own message as the
            // text.
            log.warn("Panopta import failed - '{}'", panoptaResponse.getErrorMessage());
            return net.dravevan.common.lang.Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, panoptaResponse.getErrorMessage()));
        }

        // Exactly one container is produced, so its capacity is 1.
        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);
        // The UUID becomes the device ID and the description becomes the name. The flag is true
        // only for ACTIVE, so UNMANAGED or a missing state gives false.
        Set<NmsDevice> nmsDevices = panoptaResponse.getDevices().stream()
                .map(
                        panoptaDevice -> NmsDevice.newInstance(
                                panoptaDevice.getUuid(),
                                NmsAddress.newInstance(panoptaDevice.getAddress(), DeviceAddressValidator.isValid(panoptaDevice.getAddress())),
                                panoptaDevice.getDescription(),
                                panoptaDevice.getState() == DeviceState.ACTIVE)
                ).collect(Collectors.toSet());

        // Requires at least one sync rule; with none, next() throws NoSuchElementException. Rules
        // after the first are ignored.
        Long zoneId = syncPreset.getSyncRules().iterator().next().getToZoneId();

        containers.add(NmsContainer.newInstance(zoneId, nmsDevices));

        log.debug("Importer returning '{}' addresses", nmsDevices.size());

        return net.dravevan.common.lang.Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), containers));
    }

    /**
     * Null-tolerant; close failures are logged at debug level and never rethrown, so they cannot
     * replace the result being returned.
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
     * @return the importer type
     */
    @Override
    public ImporterType getType() {
        return ImporterType.PANOPTA;
    }

    /**
     * @return unique importer name
     */
    @Override
    public String getUniqueName() {
        // A constant, so every Panopta import reports the same name regardless of preset.
        return "";
    }
}
