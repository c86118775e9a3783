/*
 * Stores the licensing-specific LicenseKeyErrorCode. In the same constructor it also sets the
 * general ErrorCode through the inherited setErrorCode. Callers can therefore react to either the
 * licensing code or the shared error code.
 */
package net.dravevan.business.licensing.exception;

import lombok.NonNull;

import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thrown when license key-related error occurred.
 * <p>
 * The {@link LicenseKeyErrorCode} is also mapped to the matching {@link ErrorCode}.
 */
public class LicenseKeyException extends LicensingException {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyException.class);

    @NonNull
    private final LicenseKeyErrorCode licenseKeyErrorCode;

    public LicenseKeyException(String message, LicenseKeyErrorCode errorCode) {
        super(message);

        this.licenseKeyErrorCode = errorCode;

        // Example: LICENSE_AMOUNT_EXCEEDED sets ErrorCode.LICENSE_USAGE_EXCEEDED. A null code
        // throws NullPointerException here.
        switch (errorCode) {
            case LICENSE_NOT_FOUND:
                this.setErrorCode(ErrorCode.INVALID_LICENSE_KEY);
                break;
            case LICENSE_AMOUNT_EXCEEDED:
                this.setErrorCode(ErrorCode.LICENSE_USAGE_EXCEEDED);
                break;
            // Both current constants are covered, so this branch only logs for a constant added
            // later, and setErrorCode is then not called.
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
