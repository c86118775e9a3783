/*
 * State change event with no payload; its toString always returns the fixed text
 * LicensingOfflineTimeTolerancePassedEvent{}.
 */
package software.pritanor.dravevan.licensing.spi.event;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.data.AbstractDravevanEvent;

public class LicensingOfflineTooLongEvent extends AbstractDravevanEvent implements StateChangeEvent {

    @Override
    public String toString() {
        return "LicensingOfflineTimeTolerancePassedEvent{}";
    }
}
