/*
 * Wraps a LicenseKeyErrorCode in a LicensingException and, in the constructor, translates it into
 * the general ErrorCode set through setErrorCode, so one exception exposes both the
 * license-specific code and the general one.
 */
package software.pritanor.dravevan.licensing.spi.exception;

import lombok.NonNull;

import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseKeyException extends LicensingException {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyException.class);

    @NonNull
    private final LicenseKeyErrorCode licenseKeyErrorCode;

    public LicenseKeyException(String message, LicenseKeyErrorCode errorCode) {
        super(message);
        this.licenseKeyErrorCode = errorCode;

        // Most cases map to the ErrorCode of the same name, except LICENSE_NOT_FOUND, which
        // becomes INVALID_LICENSE_KEY, and LICENSE_AMOUNT_EXCEEDED, which becomes
        // LICENSE_USAGE_EXCEEDED; a null errorCode makes this switch throw NullPointerException
        // after the field is already set.
        switch (errorCode) {
            case LICENSE_NOT_FOUND:
                this.setErrorCode(ErrorCode.INVALID_LICENSE_KEY);
                break;
            case LICENSE_AMOUNT_EXCEEDED:
                this.setErrorCode(ErrorCode.LICENSE_USAGE_EXCEEDED);
                break;
            case LICENSE_CERTIFICATE_GENERIC:
                this.setErrorCode(ErrorCode.LICENSE_CERTIFICATE_GENERIC);
                break;
            case LICENSE_CERTIFICATE_LOADING_ERROR:
                this.setErrorCode(ErrorCode.LICENSE_CERTIFICATE_LOADING_ERROR);
                break;
            case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
                this.setErrorCode(ErrorCode.LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED);
                break;
            case LICENSE_REVOKED:
                this.setErrorCode(ErrorCode.LICENSE_REVOKED);
                break;
            case LICENSE_VALIDITY_FAILED:
                this.setErrorCode(ErrorCode.LICENSE_VALIDITY_FAILED);
                break;
            case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
                this.setErrorCode(ErrorCode.LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME);
                break;
            case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME:
                this.setErrorCode(ErrorCode.LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME);
                break;
            // Reached only by a constant with no case above; setErrorCode is then not called, so
            // the general code keeps whatever value LicensingException gave it, and the gap is
            // only logged.
            default:
                log.error("Unhandled license key error '{}'", errorCode);
                break;
        }

    }

    @NonNull
    public LicenseKeyErrorCode getLicenseKeyErrorCode() {
        return this.licenseKeyErrorCode;
    }
}
