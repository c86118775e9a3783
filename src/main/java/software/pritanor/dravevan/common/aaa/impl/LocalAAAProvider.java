/*
 * Authenticates against locally stored password hashes and keeps accounting records in AAAStorage:
 * a START call saves a new record keyed by session id, and a later STOP call with the same id
 * looks it up and stamps end time and duration. Both times are whole seconds since the epoch.
 */
package software.pritanor.dravevan.common.aaa.impl;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.common.aaa.spi.AAAStorage;
import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.common.aaa.spi.data.AccountingRecord;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;

@Slf4j
@RequiredArgsConstructor
class LocalAAAProvider implements AAAProvider {

    @NonNull private final AAAStorage storage;
    @NonNull private final PasswordEncoder passwordEncoder;

    @Override
    public AuthenticationType getAuthenticationType() {
        return AuthenticationType.LOCAL;
    }

    /**
     * Checks the password against the stored argon2 hash. Accounts still on bCrypt are migrated by
     * the caller before the login reaches this module, so an unmigrated hash simply does not match.
     */
    @Override
    public boolean authentication(Account storedAccount, String password) {
        // Logs the password's length rather than its text.
        log.trace(
            "'{}' authenticating user '{}' with {} character password.",
            LocalAAAProvider.class.getSimpleName(),
            storedAccount.getUsername(),
            password.length());

        if (passwordEncoder.matches(password, storedAccount.getPassword())) {
            log.trace("Authentication passed '{}'.", storedAccount);
            return true;
        } else {
            log.trace("Authentication failed, passwords does not match");
            return false;
        }
    }

    @Override
    @Transactional(rollbackFor = AccountingException.class)
    public void accounting(AccountingType type, String username, String sessionId, AAAProvider provider, long sessionDuration)
        throws AccountingException {

        log.trace(
            "'{}' processing accounting for user '{}', type '{}'.",
            LocalAAAProvider.class.getSimpleName(),
            username,
            type);

        final long now = System.currentTimeMillis() / 1000L;

        try {
            if (type == AccountingType.START) {
                AccountingRecord ar = new AccountingRecord();

                // provider is dereferenced here, so START needs the authenticating provider, not
                // null; its type records how the user logged in.
                ar.setAuthenticatedBy(provider.getAuthenticationType());
                ar.setSessionId(sessionId);
                ar.setSessionStart(now);
                ar.setUsername(username);

                storage.save(ar);
            } else if (type == AccountingType.STOP) {
                AccountingRecord ar = storage.findBySessionId(sessionId);
                // A STOP for an unknown session only logs and returns, so nothing is rolled back.
                if (ar == null) {
                    log.warn("No accounting record for session '{}', nothing to close.", sessionId);
                    return;
                }

                ar.setSessionEnd(now);
                // Duration comes from the stored start, not from the sessionDuration argument; a
                // start of 1000 and now of 1060 give 60.
                ar.setSessionDuration(now - ar.getSessionStart());

                storage.save(ar);
            } else {
                // Reached only for a null type, since START and STOP are the enum's only values;
                // the catch below turns it into an AccountingException.
                throw new IllegalStateException("Unsupported accounting type");
            }

        } catch (Exception e) {
            // Every failure, storage errors included, becomes an AccountingException carrying only
            // the message; that type is named in rollbackFor, so the transaction rolls back.
            log.warn("Failed to save accounting record. Reason = '{}'.", e.getMessage());
            throw new AccountingException(e.getMessage());
        }
    }
}
