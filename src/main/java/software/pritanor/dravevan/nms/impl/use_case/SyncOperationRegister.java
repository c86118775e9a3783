/*
 * Tracks sync operations by an arbitrary key in a concurrent map: register marks a key QUEUED,
 * makeRunning switches it to RUNNING, and unregister drops it. Keys not in the map report IDLE.
 */
package software.pritanor.dravevan.nms.impl.use_case;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.job.sync.preset.SyncStatus;

import software.pritanor.dravevan.nms.impl.use_case.sync.operation.OperationRegistration;

@Slf4j
public final class SyncOperationRegister {

    private final Map<Object, SyncStatus> map = Maps.newConcurrentMap();

    public OperationRegistration register(@NonNull Object id) {
        log.debug("Registering import operation with key '{}'", id);
        // putIfAbsent is atomic, so when two callers register the same key at once only one gets a
        // registration and the other gets null.
        if (this.map.putIfAbsent(id, SyncStatus.QUEUED) == null) {
            return new OperationRegistration(id, this);
        } else {
            return null;
        }
    }

    public void unregister(@NonNull Object id) {
        log.debug("Unregistering import operation with key '{}'", id);
        this.map.remove(id);
    }

    public void makeRunning(@NonNull Object id) {
        log.debug("State of import operation with key '{}' changed to Running", id);
        // Uses put, so calling this for a key that was never registered or already removed adds it
        // again as RUNNING.
        this.map.put(id, SyncStatus.RUNNING);
    }

    public boolean isRegistered(@NonNull Object registrationId) {
        return this.map.containsKey(registrationId);
    }

    public boolean hasAnyRegistration() {
        return this.map.isEmpty() == false;
    }

    public SyncStatus getSyncStatus(@NonNull Object id) {
        return this.map.getOrDefault(id, SyncStatus.IDLE);
    }
}
