/*
 * Error body carrying the time it was created, a numeric status code, the matching reason phrase
 * and a message.
 */
package net.dravevan._new.infrastructure.rest.v2.data.api;

import java.time.Instant;

import lombok.NonNull;

import org.springframework.http.HttpStatus;

public class ApiError {

    private final long timestamp;
    private final int code;

    @NonNull
    private final String error;
    @NonNull
    private final String message;

    /**
     * Code and error both come from the given status; NOT_FOUND gives code 404 and error "Not
     * Found". The timestamp is epoch milliseconds taken at construction.
     */
    public ApiError(HttpStatus httpStatus, String message) {
        this.timestamp = Instant.now().toEpochMilli();
        this.code = httpStatus.value();
        this.error = httpStatus.getReasonPhrase();
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getError() {
        return error;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

}
