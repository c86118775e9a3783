package net.dravevan.business.licensing.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Event that notifies subscribers of the latest revision number.
 */
public class NewRevisionNumberEvent extends AbstractDravevanEvent {

    /**
     * Stored as given; zero and negative values are accepted.
     */
    private final long revisionNumber;

    // Constructor

    public NewRevisionNumberEvent(long revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    // Getters

    public long getRevisionNumber() {
        return revisionNumber;
    }
}
