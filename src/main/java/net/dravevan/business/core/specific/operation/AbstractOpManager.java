/*
 * Registers an operation together with every operation chained after it through getNextOperation,
 * and removes the whole chain again if any later link is refused.
 */
package net.dravevan.business.core.specific.operation;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.common.register.OperationRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public abstract class AbstractOpManager {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    @NonNull
    private final OperationRegister opRegister;

    /**
     * If the head is refused, returns false and leaves the register untouched; for a chain A→B→C
     * where C is refused, the keys of A, B and C are all removed.
     */
    protected boolean registerOp(AbstractOperation op) {
        log.trace("Registering operation(s)");

        boolean registered = opRegister.register(op);

        if (registered) {
            for (AbstractOperation nextOp = op.getNextOperation(); nextOp != null; nextOp = nextOp.getNextOperation()) {
                registered = opRegister.register(nextOp);

                if (!registered) {
                    unregister(op);
                    break;
                }
            }
        }

        return registered;
    }

    /**
     * Walks from op to the end of its chain, removing each operation by its registration key.
     */
    protected void unregister(AbstractOperation op) {
        log.trace("Unregistering operation(s)");

        for (AbstractOperation nextOp = op; nextOp != null; nextOp = nextOp.getNextOperation()) {
            opRegister.remove(nextOp.getRegistrationKey());
        }
    }

}
