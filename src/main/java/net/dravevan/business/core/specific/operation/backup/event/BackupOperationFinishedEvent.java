/*
 * Signals that a backup operation has finished. It keeps the operation and answers the parent
 * event's job queries by reading that operation's result on every call, so the counts and failed
 * set reflect the result at query time rather than at construction.
 */
package net.dravevan.business.core.specific.operation.backup.event;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.event.AbstractOperationFinishedEvent;

/**
 * A core event yielded when the backup operation is finished. Use the {@link BackupJobFinishedEvent}
 * to get details on each device that was backed up.
 */
@Getter
@ToString
public class BackupOperationFinishedEvent extends AbstractOperationFinishedEvent {

    private static final long serialVersionUID = -7169383965890657850L;

    private final BackupOperation operation;

    public BackupOperationFinishedEvent(@NonNull BackupOperation operation) {
        this.setIgnoreUserInfo(true);
        this.operation = operation;
    }

    @Override
    public int getSuccessfulJobsCount() {
        // Each count reads the result again instead of caching it. For example, three successful
        // jobs give 3.
        return this.operation.getResult().getSuccessfulJobs().size();
    }

    @Override
    public int getFailedJobsCount() {
        return this.operation.getResult().getFailedJobs().size();
    }

    @Override
    public Set<String> getFailedJobs() {
        // Gives the set whose size getFailedJobsCount reports.
        return this.operation.getResult().getFailedJobs();
    }

    @Override
    protected AbstractOperation getOp() {
        return this.operation;
    }
}
