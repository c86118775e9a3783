/*
 * Event announcing a new LicenseKeyState. Implementing StateChangeEvent groups it as a state
 * change alongside the reachability and offline events. Lombok's @Getter exposes
 * getLicenseKeyState(), and the state is fixed at construction.
 */
package software.pritanor.dravevan.licensing.spi.event;

import lombok.Getter;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.data.AbstractDravevanEvent;

import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

@Getter
public class LicenseKeyStateChangeEvent extends AbstractDravevanEvent implements StateChangeEvent {

    private static final long serialVersionUID = -4779093565513206807L;
    private final LicenseKeyState licenseKeyState;

    @Override
    public String toString() {
        return "LicenseKeyStateChangeEvent{" +
                ", licenseKeyState=" + licenseKeyState +
                '}';
    }

    public LicenseKeyStateChangeEvent(final LicenseKeyState licenseKeyState) {
        this.licenseKeyState = licenseKeyState;
    }
}
