/*
 * Imports the device inventory from a single Panopta endpoint with one GET authorized by the
 * preset's token. It parses the JSON body into a PanoptaResponse and places all devices in one
 * container under the zone of the preset's first sync rule. Transport, status, parsing and in-body
 * errors each return a failure Result with their own error code instead of throwing. The HTTP
 * client and response are closed once the status check fails or parsing finishes.
 */
package net.dravevan._new.application.sync.adapter.importer.panopta;

import static net.dravevan.common.lang.Error.error;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.SyncErrorCodes;
import net.dravevan._new.application.sync.adapter.importer.HttpClientFactory;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsContainer;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

@Slf4j
@Builder
public class PanoptaImporter implements Importer {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * The default endpoint applies unless the builder sets another url; null is rejected.
     */
    @Builder.Default
    @NonNull
    private final String url = "https://aggregator2.panopta.com/v2/ncm_device_inventory";
    @NonNull
    private final SyncPresetModel syncPreset;
    @NonNull
    private final HttpClientFactory httpClientFactory;

    @Override
    public net.dravevan.common.lang.Result<NetworkMonitoringSystem> doImport() {

        log.debug("Started import from Panopta");

        HttpGet get = new HttpGet(url);
        // The token is sent as the whole header value, with no scheme prefix added.
        get.addHeader("Authorization", syncPreset.getCredentials().getToken());

        // Passes false where the Observium importer passes the preset's skip-certificate-check
        // flag.
        CloseableHttpClient httpClient = this.httpClientFactory.apply(false);
        CloseableHttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(get);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Accepts 200 through 299 only. A 401 maps to UNAUTHORIZED, and any other status
            // outside the range maps to UNEXPECTED_STATUS_CODE.
            if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                // Closed here because the early returns below skip the later finally block.
                close(httpClient, httpResponse);

                log.warn("Panopta import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);

                if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                    log.warn("Panopta import failed - Authentication failed");
                    return net.dravevan.common.lang.Result.failure(error(SyncErrorCodes.UNAUTHORIZED, "Authentication failed"));
                } else {
                    return net.dravevan.common.lang.Result.failure(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, "HTTP response code is not 2xx. Code: " + statusCode));
                }
            }

        } catch (IOException e) {
            log.warn("Failed to connect to Panopta", e);

            // No response exists when execute throws, so only the client is closed.
            close(httpClient, null);
            return net.dravevan.common.lang.Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT, "Failed to connect to Panopta. Reason: " + e.getMessage()));
        }

        PanoptaResponse panoptaResponse;
        try {
            panoptaResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), PanoptaResponse.class);

        } catch (IOException e) {
            log.warn("Panopta import failed - failed to convert Panopta response", e);
            return net.dravevan.common.lang.Result.failure(error(SyncErrorCodes.RESPONSE_MAPPING_ERROR, "Failed to convert response from Panopta"));
        } finally {
            // Runs after the body stream has been read, whether parsing succeeded or not.
            close(httpClient, httpResponse);
        }

        // A 2xx reply can still carry an error flag in its body; its error message becomes the
        // failure text.
        if (Result.ERROR == panoptaResponse.getResult()) {
            log.warn("Panopta import failed - '{}'", panoptaResponse.getErrorMessage());
            return net.dravevan.common.lang.Result.failure(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, panoptaResponse.getErrorMessage()));
        }

        // Sized for exactly one container, since all devices go to a single zone.
        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);

        // The Panopta UUID becomes the device identifier, and the address validity is recorded
        // rather than used as a filter. The final flag is true only for ACTIVE, so UNMANAGED
        // devices come through as false.
        Set<NmsDevice> nmsDevices = panoptaResponse.getDevices().stream()
                .map(
                        panoptaDevice -> NmsDevice.newInstance(panoptaDevice.getUuid(),
                                NmsAddress.newInstance(panoptaDevice.getAddress(), DeviceAddressValidator.isValid(panoptaDevice.getAddress())),
                                panoptaDevice.getDescription(), panoptaDevice.getState() == DeviceState.ACTIVE)
                ).collect(Collectors.toSet());

        // Only the first rule returned by the set's iterator supplies the zone, and any other
        // rules are not consulted. With no rules at all, next() throws NoSuchElementException.
        Long zoneId = syncPreset.getSyncRules().iterator().next().getToZoneId();
        containers.add(NmsContainer.newInstance(zoneId, nmsDevices));

        log.debug("Importer returning '{}' addresses", nmsDevices.size());

        return net.dravevan.common.lang.Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), containers));
    }

    /**
     * Closes the response before the client, and only logs close failures so that cleanup never
     * masks the returned result. Either argument may be null.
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

    @Override
    public ImporterType getType() {
        return ImporterType.PANOPTA;
    }

    @Override
    public String getUniqueName() {
        return "";
    }
}
