package net.dravevan.business.licensing.exception;

/**
 * Possible reasons why {@link LicenseKeyException} exception was thrown.
 */
public enum LicenseKeyErrorCode {

    /**
     * Such license key could not be found.
     */
    LICENSE_NOT_FOUND,

    /**
     * The license amount was exceeded.
     */
    LICENSE_AMOUNT_EXCEEDED,
}
