/*
 * Event announcing the end of a push job retention run. It carries the IDs of the push jobs
 * deleted and how many remain.
 */
package net.dravevan.data.database.retention;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.AbstractDravevanEvent;

@Slf4j
public class PushJobRetentionFinishedEvent extends AbstractDravevanEvent {

    @Getter
    private final Set<Long> deletedPushJobIds;

    @NonNull
    @Getter
    private final Long remainingPushJobCount;

    @Override
    public String toString() {
        // Only the size of the deleted set is printed, not the IDs themselves.
        return "PushJobRetentionFinishedEvent{" +
                "deletedPushJobs=" + deletedPushJobIds.size() +
                ", remainingPushJobCount=" + remainingPushJobCount +
                '}';
    }

    public PushJobRetentionFinishedEvent(final Set<Long> deletedPushJobIds, @NonNull final Long remainingPushJobCount) {
        this.deletedPushJobIds = deletedPushJobIds;
        this.remainingPushJobCount = remainingPushJobCount;
    }
}
