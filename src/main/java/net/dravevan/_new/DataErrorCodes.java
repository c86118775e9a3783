/*
 * Error codes for persistence outcomes: duplicate, missing or unremovable entities, and data
 * access failures.
 */
package net.dravevan._new;

public enum DataErrorCodes implements ErrorCode {
    ENTITY_ALREADY_EXISTS,
    ENTITY_NOT_FOUND,
    ENTITY_UNREMOVABLE,
    DATA_ACCESS_EXCEPTION
}
