/*
 * Binds one operation id to the register, so a run can mark itself running when it starts and
 * remove its entry with cancel when it finishes.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;

@RequiredArgsConstructor
public class OperationRegistration {

    @NonNull
    private final Object id;

    @NonNull
    private final SyncOperationRegister register;

    public void cancel() {
        this.register.unregister(this.id);
    }

    public void started() {
        this.register.makeRunning(this.id);
    }
}
