/*
 * Sends GET and POST requests described by GetMetadata and PostMetadata, and returns a result
 * typed by the metadata's returnType.
 */
package software.pritanor.dravevan.licensing.spi.adapter;

import lombok.NonNull;

import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;

public interface LicensingHttpAdapter {

    <T> T sendGet(@NonNull final GetMetadata<T> metadata)
            throws CommunicationException, ServerUnreachableException, LicenseKeyException;

    <T> T sendPost(@NonNull final PostMetadata<T> metadata)
            throws CommunicationException, ServerUnreachableException, LicenseKeyException;

    /**
     * Reports server health as a boolean and, unlike the send methods, declares no checked
     * exceptions.
     */
    boolean healthCheck();
}
