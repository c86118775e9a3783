package software.pritanor.dravevan.licensing.spi.exception;

import net.dravevan.DravevanException;

/**
 * Common base of the licensing client's failures: the key is rejected ({@link LicenseKeyException}), the exchange
 * fails ({@link CommunicationException}) or no server is reached ({@link ServerUnreachableException}).
 */
public class LicensingException extends DravevanException {

    public LicensingException(String message) {
        super(message);
    }

    public LicensingException(String message, Throwable cause) {
        super(message, cause);
    }
}
