package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.dravevan.core.cli.login.data.CliLoginDataCollector;

/**
 * Sends the username of the credential.
 */
public final class UsernameRequiredResolver implements StateResolver {

    @Override
    public void resolve(CliLoginDataCollector dataCollector, String stateData) throws IOException {
        dataCollector.getCli().sendLine(dataCollector.getUsername() == null ? "" : dataCollector.getUsername());
    }
}
