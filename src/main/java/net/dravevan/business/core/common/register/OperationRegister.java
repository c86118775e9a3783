package net.dravevan.business.core.common.register;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.business.core.specific.operation.AbstractOperation;

/**
 * Holds operations keyed by their registration key, with at most one operation per key. Lookups by
 * UUID or by entity id return null when nothing matches. getOps returns a read-only collection, so
 * callers cannot change the register through it.
 */
public interface OperationRegister {

    /**
     * Register an operation in the {@link OperationRegister}.
     *
     * @param op operation to register
     * @return True if the operation was registered successfully, false if the operation
     * is already registered
     */
    boolean register(@NonNull AbstractOperation op);

    /**
     * Removes an operation registered in the {@link OperationRegister} based on the key sent.
     * Returns the reference to the removed operation.
     *
     * @param key the key sent to remove
     * @return reference to the removed operation, if the element is not present returns null
     */
    AbstractOperation remove(@NonNull RegistrationKey key);

    /**
     * Returns a reference to the operation found by the specified uuid sent
     *
     * @param uuid uuid sent to find by
     * @return reference to the operation, if the element is not present returns null
     */
    AbstractOperation getByUuid(@NonNull final String uuid);

    /**
     * Returns a reference to one of the operations found by the specified entity Id sent
     *
     * @param entityId  entityId sent to find by
     * @param operation operation type sent to find by - PushOperation/NetworkScanOperation
     * @return reference to the operation, if the element is not present returns null
     */
    AbstractOperation getByEntityId(@NonNull final Long entityId, @NonNull final Class<? extends AbstractOperation> operation);

    /**
     * Returns an unmodifiable Collection of all operations in the {@link OperationRegister}
     */
    Collection<AbstractOperation> getOps();
}
