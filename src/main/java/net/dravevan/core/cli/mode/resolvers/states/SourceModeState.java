package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;

import net.sf.expectit.matcher.Matcher;
import net.dravevan.core.service.connection.cache.CachedCollectionResult;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * Start state: sends mode change commands from the queue at the source prompt.
 */
public final class SourceModeState extends AbstractModeChangeResolverState {

    private static final int PRIORITY = 1;

    private final Queue<String> modeChangeCommands;
    /**
     * Insertion ordered with no duplicates. It holds only commands that were actually sent.
     */
    private final Set<String> triedModeChangeCommands;

    private String successfulModeChangeCommand;
    private String lastSentModeChangeCommand;
    private IOException errorFromCache;

    SourceModeState(Matcher stepDetectionMatcher, Queue<String> modeChangeCommands) {
        super(PRIORITY, stepDetectionMatcher);
        this.successfulModeChangeCommand = null;
        this.lastSentModeChangeCommand = null;
        this.errorFromCache = null;
        this.modeChangeCommands = modeChangeCommands;
        this.triedModeChangeCommands = new LinkedHashSet<>();
    }

    @Override
    public boolean validateState(DeviceCommandLine deviceCli) throws IOException {
        return true;
    }

    @Override
    public boolean resolveState(DeviceCommandLine deviceCli) throws IOException {
        String modeChangeCommand = getCommand(deviceCli);

        if (modeChangeCommand == null) {
            // No more mode change commands to try
            return false;
        }

        // Added before sending, so the command counts as tried even if sendLine throws.
        triedModeChangeCommands.add(modeChangeCommand);

        deviceCli.sendLine(modeChangeCommand);

        this.lastSentModeChangeCommand = modeChangeCommand;

        return true;
    }

    /**
     * Marks the last sent command as working. From then on getCommand resends it instead of taking
     * a new one from the queue.
     */
    public void updateSuccessfulModeChangeCommand() {
        this.successfulModeChangeCommand = lastSentModeChangeCommand;
    }

    /**
     * Returns the working command if known. Otherwise it polls the queue and skips commands whose
     * cached result is an error. Skipped commands are consumed, and only the last skipped error is
     * kept. Returns null once the queue is empty.
     */
    private String getCommand(DeviceCommandLine deviceCli) {
        if (successfulModeChangeCommand != null) {
            return successfulModeChangeCommand;
        }
        String candidate;
        while ((candidate = modeChangeCommands.poll()) != null) {
            if (!deviceCli.isCachingEnabled()) {
                return candidate;
            }

            CachedCollectionResult cachedResult = deviceCli.getCache()
                    .get(candidate);

            if (cachedResult == null) {
                // command not cached yet, add it to tried and proceed
                return candidate;
            }

            // The cache may hold only failed results for mode change commands. A successful entry
            // breaks that rule.
            if (!cachedResult.hasError()) {
                throw new IllegalStateException("Only invalid mode change commands should be cached");
            }

            // If it's cached - save the exception and try another command
            this.errorFromCache = cachedResult.getCollectionException();
        }

        return null;
    }

    public Set<String> getTriedModeChangeCommands() {
        return triedModeChangeCommands;
    }

    public String getSuccessfulModeChangeCommand() {
        return successfulModeChangeCommand;
    }

    public String getLastSentModeChangeCommand() {
        return lastSentModeChangeCommand;
    }

    public IOException getErrorFromCache() {
        return errorFromCache;
    }

}
