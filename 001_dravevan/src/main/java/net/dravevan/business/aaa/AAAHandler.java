package net.dravevan.business.aaa;

import net.dravevan.schema.SystemAccount;

/**
 * Entry point for login and logout. It picks the provider matching the account's authentication
 * type and records accounting with every provider.
 */
public interface AAAHandler {

    void addAAAProvider(AAAProvider provider);

    SystemAccount login(String username, String password, String sessionId, String ipAddress)
        throws AccountingException;

    void logout(SystemAccount acc, String sessionId, long sessionDuration, boolean sessionExpired);

}
