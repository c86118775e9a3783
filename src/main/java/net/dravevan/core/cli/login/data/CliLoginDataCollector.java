package net.dravevan.core.cli.login.data;

import java.io.IOException;
import java.time.Instant;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.core.cli.util.CliDataObserver;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * What a login works with: the session and the credential.
 */
@Getter
@Builder
public final class CliLoginDataCollector {

    @NonNull
    private final DeviceCommandLine cli;
    private final String username;
    private final String password;
    /**
     * Milliseconds without data after which a log message line counts as the end of the output.
     */
    private final long logMessageValidationLimit;

    /**
     * @return whether the device sent more data within the time; the data stays unread
     */
    public boolean anyNewDataReceived(long waitMs) throws IOException {
        return CliDataObserver.anyNewDataReceived(Instant.now().toEpochMilli() + waitMs, cli, "");
    }
}
