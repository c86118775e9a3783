/*
 * Performs licensing-server HTTP calls over a shared OkHttpClient, writing POST bodies and parsing
 * responses with Jackson into the requested class. GET and POST both build a URL under the
 * server's /api/v3/ path and pass through one send routine that checks the status and then parses
 * the body. IOExceptions from executing the call are turned into ServerUnreachableException by
 * ExceptionResolver. Status 409 and 500 become CommunicationException with distinct codes, and any
 * other unsuccessful status is reported as the server being offline. The health check uses a
 * separate /status URL and swallows IO failures.
 */
package net.dravevan.business.licensing.adapter.okHttp;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.licensing.adapter.ExceptionResolver;
import net.dravevan.business.licensing.adapter.GetMetadata;
import net.dravevan.business.licensing.adapter.LicensingHttpAdapter;
import net.dravevan.business.licensing.adapter.PostMetadata;
import net.dravevan.business.licensing.exception.CommunicationErrorCode;
import net.dravevan.business.licensing.exception.CommunicationException;
import net.dravevan.business.licensing.exception.ServerUnreachableException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
final class OkHttp3LicensingHttpAdapter implements LicensingHttpAdapter {

    private static final Logger log = LoggerFactory.getLogger(OkHttp3LicensingHttpAdapter.class);

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    @NonNull
    private final OkHttpClient okHttpClient;
    @NonNull
    private final String licensingServerAddress;
    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    public <T> T sendGet(final GetMetadata<T> metadata) throws CommunicationException, ServerUnreachableException {
        log.debug("Sending GET request to endpoint '{}'", metadata.getEndpoint());

        // An endpoint e yields <address>/api/v3/e; neither part has a slash trimmed, so a trailing
        // slash on the address doubles it.
        final Request okRequest = new Request.Builder()
                .url(String.format("%s/api/v3/%s", licensingServerAddress, metadata.getEndpoint()))
                .build();

        return sendRequestAndBuildResponse(okRequest, metadata.getReturnType());
    }

    @Override
    public <T> T sendPost(PostMetadata<T> metadata) throws CommunicationException, ServerUnreachableException {
        log.debug("Sending POST request '{}' to endpoint '{}'", metadata.getBody(), metadata.getEndpoint());

        String json;
        // Serialization happens before any request is built, so a body Jackson cannot write fails
        // with REQUEST_DATA_MALFORMED and never reaches the network.
        try {
            json = objectMapper.writeValueAsString(metadata.getBody());
        } catch (JsonProcessingException e) {
            throw new CommunicationException("Failed to build request", CommunicationErrorCode.REQUEST_DATA_MALFORMED, e);
        }

        final Request okRequest = new Request.Builder()
                .url(String.format("%s/api/v3/%s", licensingServerAddress, metadata.getEndpoint()))
                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                .build();

        return sendRequestAndBuildResponse(okRequest, metadata.getReturnType());
    }

    @Override
    public boolean healthCheck() {
        final Request request = new Request.Builder()
                .url(String.format("%s/status", licensingServerAddress))
                .build();

        // Try-with-resources closes the response, and any IOException, timeouts included, counts
        // as unhealthy instead of propagating.
        try (Response response = okHttpClient.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    private <T> T sendRequestAndBuildResponse(final Request request, final Class<T> returnType) throws CommunicationException, ServerUnreachableException {
        try (Response response = okHttpClient.newCall(request).execute()) {
            // The status is checked before parsing, so error bodies are never mapped to
            // returnType, and try-with-resources closes the response on every path.
            validateResponse(response);

            return buildResponse(response, returnType);
        } catch (IOException e) {
            throw ExceptionResolver.resolve(e);
        }
    }

    private <T> T buildResponse(final Response response, final Class<T> returnType) throws CommunicationException {
        try {
            // Reads the whole body as a string, and any IO or Jackson failure here is reported as
            // RESPONSE_DATA_MALFORMED instead of reaching ExceptionResolver.
            return objectMapper.readValue(response.body().string(), returnType);
        } catch (IOException e) {
            throw new CommunicationException("Failed to process response", CommunicationErrorCode.RESPONSE_DATA_MALFORMED, e);
        }
    }

    private void validateResponse(final Response response) throws CommunicationException, ServerUnreachableException {
        if (response.isSuccessful()) {
            return;
        }

        // For example, a 404 or a 503 passes neither check and ends in the "offline"
        // ServerUnreachableException below.
        if (response.code() == 409) {
            throw new CommunicationException("License concurrently modified", CommunicationErrorCode.RESOURCE_CONCURRENT_MODIFICATION);
        }

        if (response.code() == 500) {
            throw new CommunicationException("Licensing server internal error", CommunicationErrorCode.SERVER_ERROR);
        }

        // fallback to show as if server is unreachable
        throw new ServerUnreachableException("Licensing server is offline");
    }
}
