package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import net.sf.expectit.ExpectIOException;
import net.sf.expectit.matcher.Matchers;

/**
 * Takes what a device has sent so far out of the session buffer.
 */
final class ExpectConsumer {

    private ExpectConsumer() {
    }

    /**
     * @return the buffered data, null when there is none
     */
    static String consumeBuffer(DeviceCommandLine cli) throws IOException {
        try {
            return cli.withTimeout(1, TimeUnit.MILLISECONDS).expect(Matchers.anyString()).group();
        } catch (ExpectIOException e) {
            return null;
        }
    }
}
