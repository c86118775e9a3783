/*
 * Runs a backup operation from start to finish. It publishes a requested event, registers the
 * operation, and lets the operation initialise itself with the devices. If at least one request
 * was sent during initialisation, the operation is started and a started event is published.
 * Otherwise it is unregistered again and reported as finished straight away.
 */
package net.dravevan.business.core.specific.operation.backup;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractOpManager;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationStartedEvent;
import net.dravevan.data.schema.device.DeviceEntity;

public final class BackupOperationManager extends AbstractOpManager {

    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    @Builder
    public BackupOperationManager(@NonNull OperationRegister opRegister, @NonNull CoreEventMulticaster eventMulticaster) {
        super(opRegister);
        this.eventMulticaster = eventMulticaster;
    }

    public void runBackup(Set<DeviceEntity> devices, BackupOperation backupOperation) {
        log.debug("Starting backup operation '{}' with '{}' requested device(s)", backupOperation.getUuid(), devices.size());
        log.trace("Device uuid(s) '{}'", devices);

        eventMulticaster.multicastEvent(new BackupOperationRequestedEvent(devices.size(), backupOperation));

        registerOp(backupOperation);
        backupOperation.init(devices);

        // The sent count comes from the init info that addJobs fills in, so an operation whose
        // devices were all filtered or busy ends here without ever starting.
        if (backupOperation.getInitProcessInfo().getSentCount() > 0) {
            backupOperation.start();
            eventMulticaster.multicastEvent(new BackupOperationStartedEvent(backupOperation));
        } else {
            unregister(backupOperation);
            eventMulticaster.multicastEvent(new BackupOperationFinishedEvent(backupOperation));
        }
    }

}
