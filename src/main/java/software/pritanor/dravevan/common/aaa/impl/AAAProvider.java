package software.pritanor.dravevan.common.aaa.impl;

import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;

/**
 * A login mechanism for one authentication type, with session accounting.
 */
interface AAAProvider {

    boolean authentication(Account storedAccount, String password);

    /**
     * provider is the authenticating provider on START and null on STOP, as passed by
     * AAAServiceImpl.
     */
    void accounting(AccountingType type, String username, String sessionId, AAAProvider provider, long sessionDuration)
        throws AccountingException;

    AuthenticationType getAuthenticationType();
}
