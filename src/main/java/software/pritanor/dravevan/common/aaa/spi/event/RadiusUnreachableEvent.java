/*
 * Event published when authentication can't reach the RADIUS server, holding the communication
 * error message as its cause beside the creation time it inherits.
 */
package software.pritanor.dravevan.common.aaa.spi.event;

public class RadiusUnreachableEvent extends AbstractUserAuthenticationEvent {

    private static final long serialVersionUID = 7279199949093009856L;

    private final String cause;

    @Override
    public String toString() {
        return "RadiusUnreachableEvent{" +
                "cause='" + cause + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    public RadiusUnreachableEvent(final String cause) {
        this.cause = cause;
    }

    public String getCause() {
        return this.cause;
    }
}
