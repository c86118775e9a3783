/*
 * Carries the result of one push job retention run to application event listeners: the ids of the
 * deleted push jobs and how many non-regular push jobs remain.
 */
package net.dravevan.business.database.retention;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class PushJobRetentionFinishedEvent extends AbstractDravevanEvent{

    private static final Logger log = LoggerFactory.getLogger(PushJobRetentionFinishedEvent.class);

    private final Set<Long> deletedPushJobIds;

    @NonNull
    private final Long remainingPushJobCount;

    @Override
    public String toString() {
        // Shows only the size of the deleted id set, not the ids themselves.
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
