/*
 * Links an operation id to its register: started marks the id as running and cancel unregisters
 * it.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.use_case.SyncOperationRegister;

@RequiredArgsConstructor
public class OperationRegistration {

    @NonNull
    private final Object id;

    @NonNull
    private final SyncOperationRegister register;

    public void cancel() {
        register.unregister(id);
    }

    public void started() {
        register.makeRunning(id);
    }
}
