/*
 * Accepts a username/password create command only when both fields are usable and no SSH key is
 * present. Username rules run before password rules, and the SSH check comes last. The first
 * broken rule becomes a failure Result; otherwise the same command is returned as success.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation;

import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.CONFIG_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.PASSWORD_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.PASSWORD_REQUIRED;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.USERNAME_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.USERNAME_REQUIRED;
import static net.dravevan.common.lang.Error.error;

import java.util.Objects;

import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

public class UsernamePasswordValidator implements Validator<CredentialsCreateCommand> {

    @Override
    public Result<CredentialsCreateCommand> validate(final CredentialsCreateCommand command) {
        // If both username and password are missing, only USERNAME_REQUIRED is reported, because
        // this check runs first.
        if (Objects.isNull(command.getUsername())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, USERNAME_REQUIRED));
        }

        // Blank means null, empty or whitespace-only; the length limit lets 255 characters pass
        // and fails at 256.
        if (StringUtils.isBlank(command.getUsername()) || command.getUsername().length() > 255) {
            return Result.failure(error(ValidationErrorCodes.INVALID, USERNAME_INVALID));
        }

        // This is reached only after the username has passed both of its checks.
        if (Objects.isNull(command.getPassword())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, PASSWORD_REQUIRED));
        }

        // The password may be up to 256 characters, so 256 passes and 257 fails; '   ' is rejected
        // as blank.
        if (StringUtils.isBlank(command.getPassword()) || command.getPassword().length() > 256) {
            return Result.failure(error(ValidationErrorCodes.INVALID, PASSWORD_INVALID));
        }

        // username/password credentials must not carry ssh key
        if (Objects.nonNull(command.getSshKey())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, CONFIG_INVALID));
        }

        // The success value is the same command instance that was passed in, unchanged.
        return Result.success(command);
    }
}
