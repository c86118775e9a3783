/*
 * Nine component error codes covering license keys, server communication, duplicates, devices and
 * zones.
 */
package net.dravevan.common.lang;

public enum LicensingErrorCodes implements ComponentErrorCodes {
    LICENSE_KEY_EXCEEDED,
    LICENSE_KEY_NOT_FOUND,
    COMMUNICATION_ERROR,
    SERVER_UNREACHABLE,
    DUPLICITY,
    DEFAULT_ZONE_REMOVAL_FORBIDDEN,
    DEVICE_ALREADY_EXIST,
    NEW_ZONE_NOT_FOUND,
    ZONE_NOT_FOUND;
}
