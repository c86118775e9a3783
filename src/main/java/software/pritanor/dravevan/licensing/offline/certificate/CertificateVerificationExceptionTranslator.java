/*
 * Converts a certificate verification failure into a LicenseKeyException that carries the error
 * type's own message and a matching LicenseKeyErrorCode, chosen by a switch on the error type.
 */
package software.pritanor.dravevan.licensing.offline.certificate;

import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;

public final class CertificateVerificationExceptionTranslator {

    /**
     * Returns the translated exception rather than throwing it, so the caller decides where to
     * throw; a null argument fails with a NullPointerException at getErrorType.
     */
    public static LicenseKeyException translate(CertificateVerificationException e) {
        switch (e.getErrorType()) {
            // The verifier reports every failure in the bundled root, authority and CRL checks
            // with this one type, so all of them reach callers under the generic certificate code.
            case LIC_GEN_OPERATION_FAILED:
                return new LicenseKeyException(e.getErrorType().getErrorMessage(), LicenseKeyErrorCode.LICENSE_CERTIFICATE_GENERIC);

            case LIC_CERTIFICATE_LOADING_FAILED:
                return new LicenseKeyException(e.getErrorType().getErrorMessage(), LicenseKeyErrorCode.LICENSE_CERTIFICATE_LOADING_ERROR);

            case LIC_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
                return new LicenseKeyException(e.getErrorType().getErrorMessage(), LicenseKeyErrorCode.LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED);

            case LIC_CERTIFICATE_REVOKED:
                return new LicenseKeyException(e.getErrorType().getErrorMessage(), LicenseKeyErrorCode.LICENSE_REVOKED);

            case LIC_CERTIFICATE_VALIDITY_VERIFICATION_FAILED:
                return new LicenseKeyException(e.getErrorType().getErrorMessage(), LicenseKeyErrorCode.LICENSE_VALIDITY_FAILED);

            case LIC_CERTIFICATE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
                return new LicenseKeyException(e.getErrorType().getErrorMessage(), LicenseKeyErrorCode.LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME);

            case LIC_CERTIFICATE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME:
                return new LicenseKeyException(e.getErrorType().getErrorMessage(), LicenseKeyErrorCode.LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME);


            // Any error type without a case above lands here and throws IllegalStateException
            // instead of returning, so each new error type needs its own case.
            default:
                throw new IllegalStateException("Unable to translate '" + e.getErrorType() + "' error type");
        }
    }

}
