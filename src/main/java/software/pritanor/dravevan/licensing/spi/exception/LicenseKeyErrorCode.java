/*
 * Lists the reasons a license key check can fail; LicenseKeyException maps each constant to a
 * general ErrorCode, so a new constant here also needs a case there.
 */
package software.pritanor.dravevan.licensing.spi.exception;

/**
 * Defines possible errors with provided dravevan installation key
 *
 */
public enum LicenseKeyErrorCode {

    LICENSE_NOT_FOUND,
    LICENSE_AMOUNT_EXCEEDED,
    LICENSE_CERTIFICATE_GENERIC,
    LICENSE_CERTIFICATE_LOADING_ERROR,
    LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED,
    LICENSE_REVOKED,
    LICENSE_VALIDITY_FAILED,
    LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME,
    LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME

}
