package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.time.Instant;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.interaction.interfaces.CliPagination;
import net.dravevan.core.cli.util.CliDataObserver;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * Checks used while an output is collected.
 */
@RequiredArgsConstructor
final class CliCollectionUtils {

    /**
     * Milliseconds that must pass without data for a prompt to count.
     */
    private final int promptValidationTime;
    private final boolean requiredPromptValidation;

    static boolean usesPagination(Set<CliPagination> preferredPagination, Set<CliPagination> allPagination) {
        return (preferredPagination != null && !preferredPagination.isEmpty())
                || (allPagination != null && !allPagination.isEmpty());
    }

    /**
     * @return whether more data came within the time after the command echo or bell, so the match
     * was not the end of the output
     */
    boolean anyNewDataAfterPromptCommandBell(DeviceCommandLine cli, long waitMs) throws IOException {
        return CliDataObserver.anyNewDataReceived(Instant.now().toEpochMilli() + waitMs, cli, "");
    }

    /**
     * @return whether a matched prompt is to be ignored because more data followed it; only when
     * the device family asks for prompt validation
     */
    boolean validatePrompt(DeviceCommandLine cli) throws IOException {
        if (!requiredPromptValidation) {
            return false;
        }
        return CliDataObserver.anyNewDataReceived(Instant.now().toEpochMilli() + promptValidationTime, cli, "");
    }
}
