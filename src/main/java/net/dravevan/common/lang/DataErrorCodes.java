/*
 * Four error codes for entity existence, removal and data-access failures.
 */
package net.dravevan.common.lang;

public enum DataErrorCodes implements ErrorCode {
    ENTITY_ALREADY_EXISTS,
    ENTITY_NOT_FOUND,
    ENTITY_UNREMOVABLE,
    DATA_ACCESS_EXCEPTION;
}
