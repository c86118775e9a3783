/*
 * Error-code enum with one constant covering validation failures.
 */
package net.dravevan.common.lang;

public enum ValidationErrorCodes implements ErrorCode {
    INVALID
}
