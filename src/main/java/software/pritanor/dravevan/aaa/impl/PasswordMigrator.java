/*
 * Moves a system account from a bCrypt hash to an argon2 hash during login, using the plain
 * password the user just entered. Accounts already flagged as migrated are left untouched.
 * Otherwise the new hash is written through the database service only when the password matches
 * both the stored bCrypt hash and the stored password length.
 */
package software.pritanor.dravevan.aaa.impl;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;

import org.springframework.security.crypto.argon2.Argon2PasswordEncoder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;

/**
 * Takes care of {@link SystemAccount} password migration from a weaker encoder to stronger one during {@link SystemAccount} login.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class PasswordMigrator {

    private final PasswordEncoder argon2PasswordEncoder = new Argon2PasswordEncoder();
    private final PasswordEncoder bCryptPasswordEncoder = new BCryptPasswordEncoder();

    @NonNull
    private final SystemAccountDatabaseService systemAccountDatabaseService;

    void migrate(@NonNull SystemAccount account, @NonNull String password) {
        log.debug("[migrate] account = '{}', password '{}' characters long", account, password.length());

        if (account.isPasswordMigrated()) {
            log.debug("Password already migrated");
            return;
        }

        log.trace("Detected account requiring password migration from bCrypt to argon2, '{}'", account);

        // Both checks must pass: for example, a six-character password matching the hash migrates
        // only if the stored length parses to 6. The length is parsed only after the hash matches,
        // and a non-numeric stored length throws NumberFormatException.
        if (this.bCryptPasswordEncoder.matches(password, account.getPassword())
                && password.length() == Integer.parseInt(account.getPasswordLength())) {

            String argon2Password = this.argon2PasswordEncoder.encode(password);

            this.systemAccountDatabaseService.migratePassword(Identity.of(account.getId()), argon2Password);

        } else {
            log.trace("Password or password length does not match with stored bCrypt hash. Authentication failed");
        }
    }
}
