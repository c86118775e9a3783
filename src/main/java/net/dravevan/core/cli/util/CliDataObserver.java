package net.dravevan.core.cli.util;

import java.io.IOException;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import net.dravevan.core.cli.interaction.util.matchers.NonConsumingMatcher;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import net.sf.expectit.ExpectIOException;
import net.sf.expectit.matcher.Matchers;

/**
 * Watches a session for data that has not been read yet, leaving it in the buffer.
 */
public final class CliDataObserver {

    private CliDataObserver() {
    }

    /**
     * @param timeoutAt     epoch milliseconds up to which to wait
     * @param receivedData  data read already, only for the log of the caller
     * @return whether unread data arrived before the time
     */
    public static boolean anyNewDataReceived(long timeoutAt, DeviceCommandLine cli, String receivedData) throws IOException {
        final long waitMs = Math.max(1, timeoutAt - Instant.now().toEpochMilli());
        try {
            cli.withTimeout(waitMs, TimeUnit.MILLISECONDS).expect(NonConsumingMatcher.from(Matchers.anyString()));
            return true;
        } catch (ExpectIOException e) {
            return false;
        }
    }
}
