/*
 * Base for handlers of job responses tied to a registered operation. It finds the operation by the
 * response's op id and lets the operation decide whether that job and zone may be processed.
 * Accepted responses go to the subclass's doHandle while the operation's processing counter is
 * raised. Afterwards it checks the operation and its chain for termination. The operation and
 * device registers are the shared state.
 */
package net.dravevan.business.core.specific.operation;

import lombok.NonNull;

import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.data.schema.device.DeviceEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.JobMessage;

public abstract class AbstractJobResponseHandler<O extends AbstractOperation, R extends JobMessage> implements JobResponseProcessor<R> {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    private final OperationRegister operationRegister;
    private final DeviceRegister deviceRegister;

    protected AbstractJobResponseHandler(@NonNull OperationRegister operationRegister,
                                         @NonNull DeviceRegister deviceRegister) {

        this.operationRegister = operationRegister;
        this.deviceRegister = deviceRegister;
    }

    @Override
    public void handleResponse(R response) {

        log.debug("Handling job response op '{}' device '{}'", response.getOpId(), response.getJobId());

        AbstractOperation operation = operationRegister.getByUuid(response.getOpId());

        if (operation == null) {

            log.debug("Unable to handle job response '{}', operation '{}' not found in register", response.getJobId(), response.getOpId());
            return;
        }

        // A denied response is not handled, but termination is still checked below, so the
        // operation still gets a chance to terminate.
        boolean processingAllowed = operation.canProcess(response.getJobId(), response.getZoneId());

        if (processingAllowed) {

            operation.incrementResponseProcessingCounter();

            doHandle(response, (O) operation);

            operation.decrementResponseProcessingCounter();
        } else {
            log.debug("Response processing denied, device '{}', operation '{}'", response.getJobId(), response.getOpId());
        }

        checkTermination((O) operation);
    }

    protected void unregisterDevice(String deviceUuid) {
        deviceRegister.remove(deviceUuid);
    }

    /**
     * Null devices are ignored. The uuid overload passes its argument straight to the register.
     */
    protected void unregisterDevice(DeviceEntity device) {

        if (device != null) {
            deviceRegister.remove(device);
        }
    }

    protected abstract void doHandle(R response, O operation);

    public abstract void afterOperationTermination(O operation);

    private void checkTermination(O operation) {

        // Walks the operation and each getNextOperation successor until null. Each one whose
        // terminate() returns true is removed from the register under its registration key before
        // afterTermination runs.
        for (AbstractOperation op = operation; op != null; op = op.getNextOperation()) {

            if (op.terminate()) {

                log.debug("Terminating operation '{}'", op);

                operationRegister.remove(op.getRegistrationKey());
                op.afterTermination();
            }
        }
    }
}
