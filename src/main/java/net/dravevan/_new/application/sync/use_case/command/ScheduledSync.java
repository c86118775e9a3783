/*
 * Immutable value with an optional schedule id and a required flag, exposed through Lombok
 * getters.
 */
package net.dravevan._new.application.sync.use_case.command;

import lombok.Getter;
import lombok.NonNull;

@Getter
public final class ScheduledSync {
    private final Long scheduleId;
    @NonNull
    private final Boolean shouldTrackDefault;

    public ScheduledSync(Long scheduleId, @NonNull Boolean shouldTrackDefault) {
        this.scheduleId = scheduleId;
        this.shouldTrackDefault = shouldTrackDefault;
    }

    @Override
    public String toString() {
        return "ScheduledSync{scheduleId=" + scheduleId + ", shouldTrackDefault=" + shouldTrackDefault + '}';
    }

}
