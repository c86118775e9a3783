package software.pritanor.dravevan.licensing.offline.certificate;

import java.time.Instant;

/**
 * App build time provider
 */
@FunctionalInterface
public interface BuildTimeProvider {

    /**
     * Returns the app build time
     *
     * @return Instant
     */
    Instant getBuildTime();

}
