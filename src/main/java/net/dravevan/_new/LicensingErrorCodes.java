/*
 * Component error codes for licensing, server communication, duplicates, and zone or device
 * conflicts.
 */
package net.dravevan._new;

public enum LicensingErrorCodes implements ComponentErrorCodes {

    LICENSE_KEY_EXCEEDED,
    LICENSE_KEY_NOT_FOUND,
    COMMUNICATION_ERROR,
    SERVER_UNREACHABLE,

    DUPLICITY,

    DEFAULT_ZONE_REMOVAL_FORBIDDEN,

    DEVICE_ALREADY_EXIST,

    NEW_ZONE_NOT_FOUND,

    ZONE_NOT_FOUND
}
