/*
 * Immutable event carrying the used and total license seat counts after a license refresh.
 * createTime is inherited from the base event and is shown only in toString.
 */
package net.dravevan.system.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Dispatched after the license data is refreshed
 *
 */
public class LicenseRefreshedEvent extends AbstractDravevanEvent {
    /**
     * A fixed value keeps serialized instances readable after recompiles, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 8532121366871527285L;
    private final long usedSeats;
    private final long totalSeats;

    public LicenseRefreshedEvent(long usedSeats, long totalSeats) {
        this.usedSeats = usedSeats;
        this.totalSeats = totalSeats;
    }


    @Override
    public String toString() {
        return "LicenseRefreshedEvent{" +
                "usedSeats=" + usedSeats +
                ", totalSeats=" + totalSeats +
                ", createTime=" + createTime +
                '}';
    }

    public long getUsedSeats() {
        return usedSeats;
    }

    public long getTotalSeats() {
        return totalSeats;
    }
}
