package net.dravevan.business.aaa;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.repository.AccountingRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.SystemAccount;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
class LocalAAAProvider implements AAAProvider {

    @NonNull private final AccountingRepository accountingRepository;
    @NonNull private final SystemAccountRepository systemAccountRepository;
    @NonNull private final PasswordEncoder passwordEncoder;
    @NonNull private final PasswordEncoder bCryptPasswordEncoder;

    @Override
    public AuthenticationType getAuthenticationType() {
        return AuthenticationType.LOCAL;
    }

    /**
     * Accounts still on bCrypt are checked against the bCrypt hash and the stored password length.
     * On success the password is rehashed with passwordEncoder and saved, so later logins use the
     * migrated path.
     */
    @Override
    public boolean authentication(SystemAccount storedAccount, String password) {
        log.trace(
            "'{}' authenticating user '{}' with {} character password.",
            LocalAAAProvider.class.getSimpleName(),
            storedAccount.getUsername(),
            password.length());

        // password migration from bCrypt to argon2
        if (!storedAccount.isPasswordMigrated()) {
            log.trace("Detected account requiring password migration from bCrypt to argon2");

            if (bCryptPasswordEncoder.matches(password, storedAccount.getPassword())
                && password.length() == Integer.parseInt(storedAccount.getPasswordLength())) {
                storedAccount.setPassword(passwordEncoder.encode(password));
                storedAccount.setPasswordMigrated(true);

                // Saving the migrated flag and new hash makes the migration run only once per
                // account.
                systemAccountRepository.save(storedAccount);

                return true;
            } else {
                log.trace("Password does not match with stored bCrypt hash. Authentication failed");
                return false;
            }
        }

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
    public void accounting(AccountingType type, SystemAccount acc, String sessionId, AAAProvider provider, long sessionDuration)
        throws AccountingException {

        log.trace(
            "'{}' processing accounting for user '{}', type '{}'.",
            LocalAAAProvider.class.getSimpleName(),
            acc.getUsername(),
            type);

        // Epoch seconds. Example: a session started at 1000 and stopped at 1600 gets a duration of
        // 600.
        final long now = System.currentTimeMillis() / 1000L;

        try {
            if (type == AccountingType.START) {
                AccountingRecord ar = new AccountingRecord();

                // On START the authenticating provider must be passed, because its type is stored
                // on the record.
                ar.setAuthenticatedBy(provider.getAuthenticationType());
                ar.setSessionId(sessionId);
                ar.setSessionStart(now);
                ar.setUsername(acc.getUsername());
                ar.setGroup(acc.getGroup());

                accountingRepository.save(ar);
            } else if (type == AccountingType.STOP) {
                // STOP finds the record written at START by session id and fills in the end time
                // and duration.
                AccountingRecord ar = accountingRepository.findBySessionId(sessionId);

                ar.setSessionEnd(now);
                ar.setSessionDuration(now - ar.getSessionStart());

                accountingRepository.save(ar);
            } else {
                throw new IllegalStateException("Unsupported accounting type");
            }

        } catch (Exception e) {
            // Every failure, including an unsupported type, is rethrown as AccountingException
            // carrying only the message.
            log.warn("Failed to save accounting record. Reason = '{}'.", e.getMessage());
            throw new AccountingException(e.getMessage());
        }
    }
}
