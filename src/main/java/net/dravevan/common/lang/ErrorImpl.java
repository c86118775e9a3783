package net.dravevan.common.lang;

import lombok.Value;

/**
 * The {@link Error} built by {@link Error#error(ErrorCode, String)}.
 */
@Value
class ErrorImpl implements Error {

    ErrorCode errorCode;

    String details;
}
