/*
 * Keeps the currently registered operations in a concurrent map keyed by each operation's
 * registration key, so one key holds at most one operation and registering or removing a key is
 * atomic. Lookups by UUID or by preset id have no index and walk all stored values, returning the
 * first match. getOps hands out a read-only view of the same values.
 */
package net.dravevan.business.core.common.register;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;

@Slf4j
public class OperationRegisterImpl implements OperationRegister {

    private final Map<RegistrationKey, AbstractOperation> opMapping;

    public OperationRegisterImpl() {
        // Guava returns a ConcurrentHashMap, so null keys or values throw and iteration is weakly
        // consistent under concurrent changes.
        this.opMapping = Maps.newConcurrentMap();
    }

    @Override
    public boolean register(AbstractOperation operation) {
        log.debug("Registering operation '{}'", operation.getUuid());

        // putIfAbsent returns null only for a new key; registering a second operation with an
        // equal key returns false and keeps the first.
        boolean registered = this.opMapping.putIfAbsent(operation.getRegistrationKey(), operation) == null;

        log.debug("Registered: '{}'", registered);

        return registered;
    }

    @Override
    public AbstractOperation remove(RegistrationKey registrationKey) {
        log.debug("Removing operation '{}'", registrationKey);

        AbstractOperation removed = this.opMapping.remove(registrationKey);

        log.debug("Removed: '{}'", removed != null);

        return removed;
    }

    @Override
    public AbstractOperation getByUuid(@NonNull String uuid) {
        log.debug("Looking for operation by UUID '{}'", uuid);

        // Iteration order is unspecified, so if two operations share a UUID either may be
        // returned.
        final AbstractOperation operation = this.opMapping.values().stream()
                .filter(op -> Objects.equals(uuid, op.getUuid()))
                .findFirst()
                .orElse(null);

        log.debug("Operation found '{}'", operation != null);

        return operation;
    }

    @Override
    public AbstractOperation getByEntityId(@NonNull final Long entityId, @NonNull final Class<? extends AbstractOperation> type) {
        log.debug("Looking for operation by entityId '{}', type '{}'", entityId, type);

        AbstractOperation opFound = null;

        for (AbstractOperation op : this.opMapping.values()) {
            // Exact class match: asking for PushOperation.class skips subclasses of it.
            if (!Objects.equals(type, op.getClass())) {
                continue;
            }

            // Only these two types carry a preset id; any other matching class is never returned.
            if (op instanceof NetworkScanOperation) {
                NetworkScanOperation nso = (NetworkScanOperation) op;

                if (Objects.equals(entityId, nso.getScanPresetId())) {
                    opFound = nso;

                    break;
                }

            } else if (op instanceof PushOperation) {
                PushOperation po = (PushOperation) op;

                if (Objects.equals(entityId, po.getPushPresetId())) {
                    opFound = po;

                    break;
                }
            }
        }

        log.debug("Operation found '{}'", opFound != null);

        return opFound;
    }

    @Override
    public Collection<AbstractOperation> getOps() {
        // Live view: later register and remove calls show through it.
        return Collections.unmodifiableCollection(this.opMapping.values());
    }

}
