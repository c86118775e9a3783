package net.dravevan.core.service.connection.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Outputs of the commands already sent in a session, by command text. Discovery uses it so
 * drivers asking for the same command do not send it again.
 */
public final class DeviceOutputCache {

    private final Map<String, CachedCollectionResult> results = new HashMap<>();

    public CachedCollectionResult get(String command) {
        return results.get(command);
    }

    public void put(String command, CachedCollectionResult result) {
        results.put(command, result);
    }
}
