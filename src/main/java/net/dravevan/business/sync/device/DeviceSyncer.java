/*
 * Defines one operation that syncs a device request into a result.
 */
package net.dravevan.business.sync.device;

import lombok.NonNull;

import net.dravevan.business.sync.SyncException;

public interface DeviceSyncer {

    /**
     * Failures surface as the checked SyncException.
     */
    DeviceSyncResult sync(@NonNull DeviceSyncRequest request) throws SyncException;
}
