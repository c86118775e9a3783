package software.pritanor.dravevan.common.aaa.spi;

/**
 * Entry point for login and logout. It picks the provider matching the account's authentication
 * type and records accounting with every provider.
 */
public interface AAAService {

    boolean login(String username, String password, String sessionId, String ipAddress)
        throws AccountingException;

    void logout(String username, String sessionId, long sessionDuration, boolean sessionExpired);

}
