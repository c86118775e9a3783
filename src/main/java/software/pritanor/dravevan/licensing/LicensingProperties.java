/*
 * Mutable holder for the four licensing REST timeouts, bound by Spring through its setters. The
 * adapter factory passes each value to OkHttp as milliseconds, and OkHttp treats 0 as "no
 * timeout". A value left unset therefore disables that limit; for example, restCallTimeout = 5000
 * caps a whole call at five seconds.
 */
package software.pritanor.dravevan.licensing;

import lombok.ToString;

@ToString
public class LicensingProperties {

    /**
     * Timeout for reading response data, in milliseconds when applied by the adapter factory.
     */
    private int restReadTimeout;
    private int restWriteTimeout;
    private int restConnectTimeout;
    /**
     * Bounds the whole call, from connect to reading the body, and not a single phase.
     */
    private int restCallTimeout;

    public int getRestReadTimeout() {
        return this.restReadTimeout;
    }

    public int getRestWriteTimeout() {
        return this.restWriteTimeout;
    }

    public int getRestConnectTimeout() {
        return this.restConnectTimeout;
    }

    public int getRestCallTimeout() {
        return this.restCallTimeout;
    }

    public void setRestReadTimeout(final int restReadTimeout) {
        this.restReadTimeout = restReadTimeout;
    }

    public void setRestWriteTimeout(final int restWriteTimeout) {
        this.restWriteTimeout = restWriteTimeout;
    }

    public void setRestConnectTimeout(final int restConnectTimeout) {
        this.restConnectTimeout = restConnectTimeout;
    }

    public void setRestCallTimeout(final int restCallTimeout) {
        this.restCallTimeout = restCallTimeout;
    }
}
