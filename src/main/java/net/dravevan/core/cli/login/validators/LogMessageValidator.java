/*
 * Confirms a log-message state only when the collector reports no new data within its own
 * log-message validation limit; the state and text arguments are ignored.
 */
package net.dravevan.core.cli.login.validators;

import java.io.IOException;

import net.dravevan.core.cli.login.data.CliLoginDataCollector;
import net.dravevan.core.cli.login.states.State;

public final class LogMessageValidator implements StateValidator {

    @Override
    public boolean validateState(
            final CliLoginDataCollector dataCollector,
            final State stateToCheck,
            final String currentData,
            final String allCollectedData) throws IOException {
        return !dataCollector.anyNewDataReceived(dataCollector.getLogMessageValidationLimit());
    }
}
