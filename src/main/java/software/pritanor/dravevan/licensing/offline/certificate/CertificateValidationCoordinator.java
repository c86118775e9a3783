package software.pritanor.dravevan.licensing.offline.certificate;

import java.time.Duration;
import java.time.Instant;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to coordinate if certificate validation process should be executed
 */
public class CertificateValidationCoordinator {

    private static final Logger log = LoggerFactory.getLogger(CertificateValidationCoordinator.class);

    /**
     * Period which should be skipped before validation process is performed
     */
    private final Duration verificationSkipPeriod;

    /**
     * Instance of ServerTimeProvider implementation
     */
    @NonNull
    private final ServerTimeProvider serverTimeProvider;

    /**
     * Starts at Instant.MIN so the first call sees a very large elapsed time and returns true
     * unless the skip period is larger still.
     */
    private Instant lastVerification = Instant.MIN;

    /**
     * The server time provider is null-checked by Lombok. The skip period is not checked here and
     * is first dereferenced in shouldValidate.
     */
    public CertificateValidationCoordinator(final Duration verificationSkipPeriod, @NonNull final ServerTimeProvider serverTimeProvider) {
        this.verificationSkipPeriod = verificationSkipPeriod;
        this.serverTimeProvider = serverTimeProvider;
    }

    /**
     * Check if validation process should be executed
     *
     * @return true if should be validated
     */
    public boolean shouldValidate() {
        log.debug("Checking if license key should be validated");

        //checks if minus is negative
        boolean shouldVerify = verificationSkipPeriod
                .minus(Duration.between(this.lastVerification, this.serverTimeProvider.getServerTime()))
                .isNegative();

        // True only when the elapsed time strictly exceeds the skip period. With a one-hour
        // period, 90 minutes elapsed gives -30 minutes and returns true. Exactly 60 minutes gives
        // zero and returns false. The stamp changes only on a true result.
        if(shouldVerify) {
            this.lastVerification = Instant.now();
            log.debug("validation should be skipped");
            return true;
        }

        log.debug("Validation should proceed");
        return false;
    }
}
