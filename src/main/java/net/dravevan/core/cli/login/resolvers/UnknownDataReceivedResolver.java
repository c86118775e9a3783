package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.dravevan.core.cli.login.data.CliLoginDataCollector;

/**
 * Sends an empty line, so the device answers with something recognisable, most often its prompt.
 */
public final class UnknownDataReceivedResolver implements StateResolver {

    @Override
    public void resolve(CliLoginDataCollector dataCollector, String stateData) throws IOException {
        dataCollector.getCli().sendLine();
    }
}
