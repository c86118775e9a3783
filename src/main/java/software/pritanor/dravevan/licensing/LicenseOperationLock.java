package software.pritanor.dravevan.licensing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Manages operational locks for license operations
 */
@Slf4j
public class LicenseOperationLock {

    /**
     * One single-permit semaphore per license key, so operations on the same key run one at a time
     * while different keys do not block each other. The shown code never removes entries, so a key
     * keeps its semaphore for the life of this object.
     */
    private final Map<String, Semaphore> locks = new ConcurrentHashMap<>();

    /**
     * Obtains lock for given license key, if lock does not exist, creates one, if the lock exists waits until the lock
     * is released
     *
     * @param licenseKey given license key
     */
    public void beforeOperation(final String licenseKey) {

        // clear potential interrupt flag
        Thread.interrupted();

        log.debug("Obtaining licensing lock for license key");

        final Semaphore semaphore;

        if (!this.locks.containsKey(licenseKey)) {

            log.debug("Creating new licensing semaphore for license key");

            final Semaphore newSemaphore = new Semaphore(1);

            // Two threads may both pass the containsKey check. putIfAbsent keeps only the first
            // semaphore stored, and the losing thread uses that one, so both contend on the same
            // permit.
            final Semaphore replaced = this.locks.putIfAbsent(licenseKey, newSemaphore);

            semaphore = null != replaced ? replaced : newSemaphore;

        } else {
            semaphore = this.locks.get(licenseKey);
        }

        try {
            // waits if the lock does not have available permit
            semaphore.acquire();

            log.debug("Licensing lock for license key acquired");

        } catch (InterruptedException e) {
            // reset the flag
            Thread.currentThread().interrupt();
            log.warn("Thread has been interrupted while waiting for permit.");
        }
    }

    /**
     * Release semaphore for given license key Call only after {@link #beforeOperation}
     *
     * @param licenseKey given license key
     * @throws IllegalStateException if there is no active semaphore for given license key
     */
    public void afterOperation(final String licenseKey) {

        log.debug("Releasing licensing lock for license key");

        final Semaphore semaphore = locks.get(licenseKey);

        // if semaphore is null or there are no missing permits (should be 0 if one permit was acquired earlier)
        if (null == semaphore || 0 != semaphore.availablePermits()) {
            throw new IllegalStateException("Call beforeOperation(String) method before this one.");
        }

        semaphore.release();
    }

    public boolean isOperationRunning(@NonNull final String licenseKey) {
        final Semaphore semaphore = locks.get(licenseKey);

        // True only while a permit is held. A key never passed to beforeOperation has no semaphore
        // and counts as idle.
        return null != semaphore && 0 == semaphore.availablePermits();
    }
}
