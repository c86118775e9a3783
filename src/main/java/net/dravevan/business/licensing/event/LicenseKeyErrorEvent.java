/*
 * Event carrying a LicenseKeyErrorCode, fixed when the event is constructed and read back through
 * the getter.
 */
package net.dravevan.business.licensing.event;

import lombok.NonNull;

import net.dravevan.business.licensing.exception.LicenseKeyErrorCode;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Event that carries a license key error code.
 */
public class LicenseKeyErrorEvent extends AbstractDravevanEvent {

    @NonNull
    private final LicenseKeyErrorCode errorCode;

    public LicenseKeyErrorEvent(LicenseKeyErrorCode errorCode) {
        // No check is written in this constructor; the value is stored as given.
        this.errorCode = errorCode;
    }

    @NonNull
    public LicenseKeyErrorCode getErrorCode() {
        return errorCode;
    }

}
