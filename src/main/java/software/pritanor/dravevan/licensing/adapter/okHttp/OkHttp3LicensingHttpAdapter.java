/*
 * Sends JSON requests to the licensing server over a shared OkHttpClient and maps the replies to
 * typed objects or licensing exceptions. GET and POST build a URL of the form
 * address/api/version/endpoint with a User-Agent of application name and version. Both go through
 * one path: execute, check the status, then deserialize the body with Jackson. Transport failures
 * are turned into ServerUnreachableException by ExceptionResolver. Non-2xx statuses map to
 * license, communication or unreachable exceptions. The health check instead reports any failure
 * as false.
 */
package software.pritanor.dravevan.licensing.adapter.okHttp;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.DravevanProperties;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import software.pritanor.dravevan.licensing.adapter.ExceptionResolver;
import software.pritanor.dravevan.licensing.spi.adapter.GetMetadata;
import software.pritanor.dravevan.licensing.spi.adapter.LicensingHttpAdapter;
import software.pritanor.dravevan.licensing.spi.adapter.PostMetadata;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;

@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
final class OkHttp3LicensingHttpAdapter implements LicensingHttpAdapter {

    /**
     * Content type for POST bodies serialized by the ObjectMapper.
     */
    private static final MediaType MEDIA_TYPE_JSON =
            MediaType.parse("application/json");

    @NonNull
    private final OkHttpClient okHttpClient;

    @NonNull
    private final String licensingServerAddress;

    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final DravevanProperties dravevanProperties;

    @Override
    public <T> T sendGet(@NonNull GetMetadata<T> metadata) throws CommunicationException, ServerUnreachableException, LicenseKeyException {
        log.debug("Sending GET request to endpoint '{}'", metadata.getEndpoint());

        Request okRequest = new Request.Builder()
                .url(licensingServerAddress + "/api/" + metadata.getEndpointVersion() + "/" + metadata.getEndpoint())
                .header("User-Agent", ApplicationName.VALUE + "/" + dravevanProperties.getVersion())
                .build();

        return sendRequestAndBuildResponse(okRequest, metadata.getReturnType());
    }

    @Override
    public <T> T sendPost(@NonNull PostMetadata<T> metadata) throws CommunicationException, ServerUnreachableException, LicenseKeyException {
        log.debug("Sending POST request '{}' to endpoint '{}'", metadata.getBody(), metadata.getEndpoint());

        String json;
        try {
            // Serialization happens before any network call, so a body Jackson cannot write fails
            // as REQUEST_DATA_MALFORMED without contacting the server.
            json = this.objectMapper.writeValueAsString(metadata.getBody());
        } catch (JsonProcessingException e) {
            throw new CommunicationException("Failed to build request", CommunicationErrorCode.REQUEST_DATA_MALFORMED, e);
        }

        Request okRequest = new Request.Builder()
                .url(licensingServerAddress + "/api/" + metadata.getEndpointVersion() + "/" + metadata.getEndpoint())
                .header("User-Agent", ApplicationName.VALUE + "/" + dravevanProperties.getVersion())
                .post(RequestBody.create(json, MEDIA_TYPE_JSON))
                .build();

        return sendRequestAndBuildResponse(okRequest, metadata.getReturnType());
    }

    @Override
    public boolean healthCheck() {
        // The status endpoint sits outside the /api/ prefix and is called without a version
        // segment.
        final Request request = new Request.Builder()
                .url(licensingServerAddress + "/status")
                .header("User-Agent", ApplicationName.VALUE + "/" + dravevanProperties.getVersion())
                .build();

        // Any 2xx counts as healthy. Other statuses return false, and so do I/O failures, with
        // nothing thrown; try-with-resources releases the connection.
        try (final Response response = okHttpClient.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    private <T> T sendRequestAndBuildResponse(Request request, Class<T> returnType) throws CommunicationException, ServerUnreachableException, LicenseKeyException {
        // The status is checked before the body is read, so error replies are never parsed as the
        // return type. The response is closed after deserialization, which buffers the whole body.
        try (Response response = okHttpClient.newCall(request).execute()) {
            validateResponse(response, request);

            return buildResponse(response, returnType);
        } catch (IOException e) {
            // Only IOExceptions from the call or the body read reach this point, and they become
            // ServerUnreachableException.
            throw ExceptionResolver.resolve(e);
        }
    }

    private <T> T buildResponse(Response response, Class<T> returnType) throws CommunicationException {
        try {
            // Reads the whole body into a string and maps it onto the requested class. A malformed
            // or mismatched body is reported as RESPONSE_DATA_MALFORMED.
            return this.objectMapper.readValue(response.body().string(), returnType);
        } catch (IOException e) {
            throw new CommunicationException("Failed to process response", CommunicationErrorCode.RESPONSE_DATA_MALFORMED, e);
        }
    }

    private void validateResponse(Response response, Request request) throws CommunicationException, ServerUnreachableException, LicenseKeyException {
        if (response.isSuccessful()) {
            return;
        }

        // A 400 counts as "license not found" only for the v3 key refresh path. A 400 on any other
        // path falls through to the final branch.
        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST && request.url().url().getPath().contains("/api/v3/key_refresh")) {
            throw new LicenseKeyException("License key not found", LicenseKeyErrorCode.LICENSE_NOT_FOUND);
        } else if (response.code() == HttpURLConnection.HTTP_CONFLICT) {
            throw new CommunicationException("License concurrently modified", CommunicationErrorCode.RESOURCE_CONCURRENT_MODIFICATION);
        } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new CommunicationException("Licensing server internal error", CommunicationErrorCode.SERVER_ERROR);
        } else {
            // Every other non-2xx status, such as 404, 502 or 503, is reported as the server being
            // offline.
            throw new ServerUnreachableException("Licensing server is offline");
        }
    }
}
