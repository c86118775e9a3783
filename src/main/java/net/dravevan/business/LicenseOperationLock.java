/*
 * Serializes operations per license key with one single-permit Semaphore per key: beforeOperation
 * takes the permit, blocking while another caller holds it, and afterOperation gives it back, so
 * the two are called in pairs. Semaphores stay in the map once created.
 */
package net.dravevan.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LicenseOperationLock {

    private final Map<String, Semaphore> locks = new ConcurrentHashMap<>();

    public void beforeOperation(String licenseKey) {
        // Clears any pending interrupt so it cannot make acquire fail at once.
        Thread.interrupted();
        log.debug("Obtaining licensing lock for license key '{}'", licenseKey);

        Semaphore s;

        if (!locks.containsKey(licenseKey)) {
            log.debug("Creating new licensing semaphore for license key '{}'", licenseKey);

            Semaphore newSemaphore = new Semaphore(1);
            // Two threads may both miss the key; putIfAbsent lets one semaphore win and the other
            // thread uses the stored one.
            s = locks.putIfAbsent(licenseKey, newSemaphore);
            if(s == null) {
                s = newSemaphore;
            }

        } else {
            s = locks.get(licenseKey);
        }

        try {
            s.acquire();
            log.debug("Licensing lock for license key '{}' acquired", licenseKey);

        }
        catch (InterruptedException ie) {
            // Restores the flag cleared by the exception; the method then returns without the
            // permit.
            Thread.currentThread().interrupt();
            log.warn("Thread has been interrupted while waiting for permit.");
        }
    }

    public void afterOperation(String licenseKey) {
        log.debug("Releasing licensing lock for license key '{}'", licenseKey);

        Semaphore s = locks.get(licenseKey);

        // A semaphore does not track its holder, so this check stops a release that would raise
        // the permits above one.
        if (s == null || s.availablePermits() != 0) {
            throw new IllegalStateException("Call beforeOperation(String) method before this one.");
        }

        s.release();
    }

    public boolean isOperationRunning(@NonNull String licenseKey) {
        Semaphore semaphore = locks.get(licenseKey);

        return semaphore != null && semaphore.availablePermits() == 0;
    }
}
