/*
 * Announces that a backup operation has started, carrying the operation and flagged like the
 * requested event to ignore user information.
 */
package net.dravevan.business.core.specific.operation.backup.event;

import lombok.Getter;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.data.AbstractDravevanEvent;

@Getter
@ToString
public class BackupOperationStartedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 6891735104609807988L;

    private final BackupOperation operation;

    /**
     * Unlike the requested event, the operation here is not null-checked.
     */
    public BackupOperationStartedEvent(BackupOperation operation) {
        super();
        this.operation = operation;

        setIgnoreUserInfo(true);
    }
}
