/*
 * Immutable schedule reference whose ID may be null, while the generated constructor throws
 * NullPointerException for a null tracking flag.
 */
package software.pritanor.dravevan.nms.spi.use_case;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public final class ScheduledSync {

    private final Long scheduleId;

    @NonNull
    private final Boolean shouldTrackDefault;

    @Override
    public String toString() {
        return "ScheduledSync{scheduleId=" + scheduleId + ", shouldTrackDefault=" + shouldTrackDefault + '}';
    }
}
