package net.dravevan.business.aaa;

import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.SystemAccount;

/**
 * A login mechanism for one authentication type, with session accounting.
 */
interface AAAProvider {

    boolean authentication(SystemAccount storedAccount, String password);

    /**
     * provider is the authenticating provider on START and null on STOP, as passed by
     * AAAHandlerImpl.
     */
    void accounting(AccountingType type, SystemAccount acc, String sessionId, AAAProvider provider, long sessionDuration)
        throws AccountingException;

    AuthenticationType getAuthenticationType();
}
