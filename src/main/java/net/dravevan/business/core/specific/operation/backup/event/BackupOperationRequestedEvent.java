/*
 * Announces a requested backup operation together with the number of devices it targets.
 */
package net.dravevan.business.core.specific.operation.backup.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.data.AbstractDravevanEvent;

/**
 * An event, which holds information about a requested backup.
 */
@Getter
@ToString
public class BackupOperationRequestedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 1303310730340039332L;

    private final int devicesCount;

    private final BackupOperation operation;

    /**
     * devicesCount is stored as given and is not compared with the operation. Only the operation
     * is null-checked.
     */
    public BackupOperationRequestedEvent(int devicesCount, @NonNull BackupOperation operation) {
        super();

        this.devicesCount = devicesCount;
        this.operation = operation;

        // The inherited ignore-user-info flag is set once super() has run, as the started event
        // also does.
        setIgnoreUserInfo(true);
    }
}
