/*
 * Empty ErrorCode subtype that LicensingErrorCodes implements instead of ErrorCode directly.
 */
package net.dravevan.common.lang;

public interface ComponentErrorCodes extends ErrorCode {

}
