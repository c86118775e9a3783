package software.pritanor.dravevan.common.aaa.spi.event;

import java.io.Serializable;

/**
 * Common supertype of the events the AAA module publishes.
 */
public abstract class AbstractUserAuthenticationEvent implements Serializable {

    private static final long serialVersionUID = -5708073126785669809L;

    /**
     * Epoch milliseconds at which the event was created
     */
    protected final long createTime = System.currentTimeMillis();
}
