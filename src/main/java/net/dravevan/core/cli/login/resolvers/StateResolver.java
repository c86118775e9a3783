package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.dravevan.core.cli.login.data.CliLoginDataCollector;

/**
 * Answers the device in a login state.
 */
@FunctionalInterface
public interface StateResolver {

    /**
     * @param stateData the data the state was detected in
     */
    void resolve(CliLoginDataCollector dataCollector, String stateData) throws IOException;
}
