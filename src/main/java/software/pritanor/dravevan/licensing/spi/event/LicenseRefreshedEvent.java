/*
 * Event reporting seat usage after a license refresh. Both counts are fixed at construction, and
 * toString adds the inherited timestamp: new LicenseRefreshedEvent(3, 10) prints usedSeats=3,
 * totalSeats=10, then createTime.
 */
package software.pritanor.dravevan.licensing.spi.event;

import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;

@Getter
public class LicenseRefreshedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 8532121366871527285L;

    private final long usedSeats, totalSeats;

    public LicenseRefreshedEvent(long usedSeats, long totalSeats) {
        this.usedSeats = usedSeats;
        this.totalSeats = totalSeats;
    }

    @Override
    public String toString() {
        return "LicenseRefreshedEvent{" +
                "usedSeats=" + usedSeats +
                ", totalSeats=" + totalSeats +
                ", createTime=" + getTimestamp() +
                '}';
    }
}
