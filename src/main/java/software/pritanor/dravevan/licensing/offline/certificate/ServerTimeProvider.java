/*
 * Supplies the server's current time as an Instant, usable as a lambda.
 */
package software.pritanor.dravevan.licensing.offline.certificate;

import java.time.Instant;

@FunctionalInterface
public interface ServerTimeProvider {
    Instant getServerTime();
}
