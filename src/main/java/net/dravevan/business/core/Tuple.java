/*
 * Pairs one AbstractOperation, fixed at construction, with a DeviceState that can be replaced
 * later. The constructor and the setter both reject null, so neither getter returns null.
 */
package net.dravevan.business.core;

import lombok.NonNull;

import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.data.DeviceState;

public class Tuple {
    @NonNull
    private volatile DeviceState state;
    @NonNull
    private final AbstractOperation op;

    @NonNull
    public DeviceState getState() {
        return state;
    }

    @NonNull
    public AbstractOperation getOp() {
        return op;
    }

    public void setState(@NonNull final DeviceState state) {
        // Throws before assigning, so a null never replaces the current state.
        if (state == null) {
            throw new NullPointerException("state is marked non-null but is null");
        } else {
            this.state = state;
        }
    }

    @Override
    public String toString() {
        return "Tuple(state=" + this.getState() + ", op=" + this.getOp() + ")";
    }

    public Tuple(@NonNull final DeviceState state, @NonNull final AbstractOperation op) {
        if (state == null) {
            throw new NullPointerException("state is marked non-null but is null");
        } else if (op == null) {
            throw new NullPointerException("op is marked non-null but is null");
        } else {
            this.state = state;
            this.op = op;
        }
    }
}
