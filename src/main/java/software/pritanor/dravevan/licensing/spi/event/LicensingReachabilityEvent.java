/*
 * State change event for licensing server reachability. The boolean constructor records online
 * status and leaves sslFailed false. The no-argument constructor marks an SSL failure and leaves
 * online false. With no setters, both flags stay as constructed.
 */
package software.pritanor.dravevan.licensing.spi.event;

import lombok.Getter;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.data.AbstractDravevanEvent;

@Getter
public class LicensingReachabilityEvent extends AbstractDravevanEvent implements StateChangeEvent {

    private boolean online;

    private boolean sslFailed;

    public LicensingReachabilityEvent(boolean online) {
        this.online = online;
    }

    public LicensingReachabilityEvent() {
        this.sslFailed = true;
    }

    @Override
    public String toString() {
        return "LicensingReachabilityEvent{" +
                "online=" + online +
                ", sslFailed=" + sslFailed +
                '}';
    }
}
