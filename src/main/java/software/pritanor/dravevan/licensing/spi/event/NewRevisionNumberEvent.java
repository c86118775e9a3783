/*
 * Event carrying a revision number, fixed at construction and read through getRevisionNumber().
 */
package software.pritanor.dravevan.licensing.spi.event;

import net.dravevan.data.AbstractDravevanEvent;

public class NewRevisionNumberEvent extends AbstractDravevanEvent {

    private final long revisionNumber;

    public NewRevisionNumberEvent(long revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public long getRevisionNumber() {
        return revisionNumber;
    }
}
