/*
 * Declares the contract for logging a user in, which returns a SystemAccount, and for logging a
 * user out.
 */
package software.pritanor.dravevan.aaa.spi;

import lombok.NonNull;

import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;

public interface DravevanAAAService {

    SystemAccount login(String username, String password, String IpAddress, String Target) throws AccountingException;

    /**
     * username and instigator are annotated non-null; sessionExpired marks a session that ended by
     * expiry.
     */
    void logout(@NonNull final String username, @NonNull final String instigator, final long secondsInactive, final boolean sessionExpired);

}
