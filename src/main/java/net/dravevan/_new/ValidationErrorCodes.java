/*
 * Single generic error code for a failed validation.
 */
package net.dravevan._new;

public enum ValidationErrorCodes implements ErrorCode {

    INVALID
}
