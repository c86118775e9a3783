/*
 * Tracks sync operations in progress in a concurrent map from an arbitrary id to its SyncStatus.
 * register claims an id as QUEUED and returns an OperationRegistration, makeRunning moves it to
 * RUNNING, and unregister drops it. Any id not in the map reads as IDLE.
 */
package net.dravevan._new.application.sync.use_case;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.NonNull;

import net.dravevan._new.application.sync.domain.SyncStatus;
import net.dravevan._new.application.sync.use_case.sync.operation.OperationRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SyncOperationRegister {

    private static final Logger log = LoggerFactory.getLogger(SyncOperationRegister.class);

    private final Map<Object, SyncStatus> map;

    public SyncOperationRegister() {
        this.map = Maps.newConcurrentMap();
    }

    public OperationRegistration register(@NonNull Object id) {
        log.debug("Registering import operation with key '{}'", id);
        // putIfAbsent makes the claim atomic. When two callers register the same id at once, only
        // one sees null and gets a registration, and the other gets null.
        SyncStatus oldStatus = map.putIfAbsent(id, SyncStatus.QUEUED);

        if (oldStatus == null) {
            return new OperationRegistration(id, this);
        } else {
            return null;
        }
    }

    public void unregister(@NonNull Object id) {
        log.debug("Unregistering import operation with key '{}'", id);
        map.remove(id);
    }

    public void makeRunning(@NonNull Object id) {
        log.debug("State of import operation with key '{}' changed to Running", id);
        // put does not check for an existing entry, so calling this for an unregistered id adds it
        // as RUNNING.
        map.put(id, SyncStatus.RUNNING);
    }

    public boolean isRegistered(@NonNull Object registrationId) {
        return map.containsKey(registrationId);
    }

    public boolean hasAnyRegistration() {
        return !map.isEmpty();
    }

    public SyncStatus getSyncStatus(@NonNull Object id) {
        return map.getOrDefault(id, SyncStatus.IDLE);
    }
}
