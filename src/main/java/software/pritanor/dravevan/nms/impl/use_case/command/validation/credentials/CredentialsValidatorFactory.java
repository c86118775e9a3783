/*
 * Picks the credentials validator for an importer type: ZABBIX, NETXMS, OBSERVIUM and PRTG get a
 * username-and-password check, while PANOPTA, LIBRENMS and POWERCODE get a token-only check.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.credentials;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
public final class CredentialsValidatorFactory {

    /**
     * Select {@link Validator} based on {@link ImporterType}
     *
     * @param importerType importer type
     * @return implementation of {@link Validator}
     */
    public Validator<NmsCredentials> getValidator(@NonNull ImporterType importerType) {

        // Each call builds a new validator. A null type is rejected by Lombok's @NonNull with a
        // NullPointerException, and any enum constant not listed falls to the default and throws
        // IllegalStateException.
        switch (importerType) {
            case ZABBIX:
            case NETXMS:
            case OBSERVIUM:
            case PRTG:
                return new UsernamePasswordValidator();
            case PANOPTA:
            case LIBRENMS:
            case POWERCODE:
                return new TokenValidator();

            default:
                throw new IllegalStateException("Unsupported importer type: " + importerType);
        }
    }
}
