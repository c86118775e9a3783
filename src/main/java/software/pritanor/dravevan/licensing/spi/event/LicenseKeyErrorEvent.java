/*
 * Event carrying the LicenseKeyErrorCode for a license key failure; the code is set once in the
 * constructor and read back through getErrorCode().
 */
package software.pritanor.dravevan.licensing.spi.event;

import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;

import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;

public class LicenseKeyErrorEvent extends AbstractDravevanEvent {

    @NonNull
    private final LicenseKeyErrorCode errorCode;

    public LicenseKeyErrorEvent(LicenseKeyErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @NonNull
    public LicenseKeyErrorCode getErrorCode() {
        return errorCode;
    }
}
