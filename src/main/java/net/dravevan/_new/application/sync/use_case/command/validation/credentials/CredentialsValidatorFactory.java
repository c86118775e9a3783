/*
 * Picks the credentials validator for an importer type. ZABBIX, NETXMS, OBSERVIUM and PRTG need a
 * username and password, while LIBRENMS, PANOPTA and POWERCODE need a token.
 */
package net.dravevan._new.application.sync.use_case.command.validation.credentials;

import lombok.NonNull;

import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsCredentials;
import net.dravevan.data.schema.job.sync.ImporterType;

public final class CredentialsValidatorFactory {

    public Validator<NmsCredentials> getValidator(@NonNull ImporterType importerType) {
        switch (importerType) {
            case ZABBIX:
            case NETXMS:
            case OBSERVIUM:
            case PRTG:
                return new UsernamePasswordValidator();
            case LIBRENMS:
            case PANOPTA:
            case POWERCODE:
                return new TokenValidator();
            // Importer types not listed above throw IllegalStateException, so each new type needs
            // a case here.
            default:
                throw new IllegalStateException("Unsupported importer type: " + importerType);
        }
    }

}
