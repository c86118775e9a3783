/*
 * Pairs an ErrorCode with details text; error() throws NullPointerException on null arguments.
 */
package net.dravevan.common.lang;

import lombok.NonNull;

public interface Error {

    ErrorCode getErrorCode();

    String getDetails();

    static Error error(@NonNull ErrorCode code, @NonNull String details){
        return new ErrorImpl(code, details);
    }

}
