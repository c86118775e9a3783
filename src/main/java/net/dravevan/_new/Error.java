/*
 * Pairs an error code with detail text; the static error factory builds ErrorImpl instances.
 */
package net.dravevan._new;

import lombok.NonNull;

public interface Error {

    ErrorCode getErrorCode();

    String getDetails();

    static Error error(@NonNull ErrorCode code, @NonNull String details) {
        return new ErrorImpl(code, details);
    }
}
