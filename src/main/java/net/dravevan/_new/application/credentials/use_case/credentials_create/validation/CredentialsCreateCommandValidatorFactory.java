/*
 * Maps a CredentialsType to the validator for a credentials-create command of that type.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan.common.Validator;
import net.dravevan.data.schema.credentials.CredentialsType;

@Deprecated
@Builder
public class CredentialsCreateCommandValidatorFactory {

    /**
     * Each factory instance creates these four validators once, so every getValidator call for the
     * same type returns the same object; the validators shown keep no fields.
     */
    private final UsernamePasswordValidator usernamePasswordValidator = new UsernamePasswordValidator();
    private final UsernameSshValidator usernameSshValidator = new UsernameSshValidator();
    private final UsernameOnlyValidator usernameOnlyValidator = new UsernameOnlyValidator();
    private final PasswordOnlyValidator passwordOnlyValidator = new PasswordOnlyValidator();

    /**
     * Validator factory method, uses {@link CredentialsType} to return matching validator
     *
     * @param type   credentials type used to match validator
     * @return validator
     */
    public Validator<CredentialsCreateCommand> getValidator(@NonNull final CredentialsType type) {
        // A null type never reaches the switch, because Lombok's @NonNull throws
        // NullPointerException first.
        switch (type) {
            case USERNAME_PASSWORD:
                return usernamePasswordValidator;
            case USERNAME_SSH:
                return usernameSshValidator;
            case USERNAME_ONLY:
                return usernameOnlyValidator;
            case PASSWORD_ONLY:
                return passwordOnlyValidator;
            // Any CredentialsType constant not listed above ends here with an
            // IllegalStateException naming the constant, so a new type needs its own case.
            default:
                throw new IllegalStateException("Unsupported credentials type: " + type.name());
        }
    }
}
