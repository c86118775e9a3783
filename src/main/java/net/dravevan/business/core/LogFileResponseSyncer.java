/*
 * Hands a log file from a delivering thread to a thread blocked waiting for it, matched by
 * correlation ID. A caller of waitLogFile registers a fresh wait point in the concurrent map and
 * blocks for up to 15 seconds. deliverLogFile, from another thread, looks that point up, stores
 * the file and releases the latch. A delivery that arrives before registration or after removal
 * finds no point and is dropped.
 */
package net.dravevan.business.core;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogFileResponseSyncer {

    private static final Logger log = LoggerFactory.getLogger(LogFileResponseSyncer.class);
    private static final long RESPONSE_WAIT_TIME_SEC = 15;

    private final Map<String, WaitPoint> waitPointMapping = Maps.newConcurrentMap();

    public LogFile waitLogFile(String correlationId) {
        log.trace("Waiting for log file using correlation ID '{}'", correlationId);

        WaitPoint waitPoint = new WaitPoint();
        waitPointMapping.put(correlationId, waitPoint);

        LogFile logFile ;
        try {
            logFile = waitPoint.waitForResponse();
        } finally {
            // Removing in finally keeps abandoned points out of the map even when the wait ends by
            // timeout or interrupt.
            waitPointMapping.remove(correlationId);
        }

        return logFile;
    }

    public void deliverLogFile(String correlationId, LogFile logFile) {
        log.trace("Delivering log file using correlation ID '{}'", correlationId);
        WaitPoint waitPoint = waitPointMapping.get(correlationId);
        if (waitPoint == null) {
            log.trace("Synchronization point not found, no thread is waiting for this log file");
            return;
        }

        waitPoint.wakeUp(logFile);
    }

    private static class WaitPoint {

        private final CountDownLatch latch = new CountDownLatch(1);

        /**
         * Starts as the timed-out marker, so a waiter left without a delivery after a timeout or
         * interrupt gets that marker rather than null.
         */
        private volatile LogFile theLogFile = LogFile.TIMED_OUT_LOG_FILE;

        private LogFile waitForResponse() {
            boolean wokenByResponseThread;
            try {
                wokenByResponseThread = latch.await(RESPONSE_WAIT_TIME_SEC, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.trace("Thread has been interrupted while waiting for response");
                return theLogFile;
            }

            if (!wokenByResponseThread) {
                log.trace("Log file not delivered before wait time elapsed");
            }

            return theLogFile;
        }

        private void wakeUp(LogFile logFile) {
            log.trace("Assigning log file response");
            this.theLogFile = logFile;
            log.trace("Waking up waiting thread");
            latch.countDown();
        }
    }
}
