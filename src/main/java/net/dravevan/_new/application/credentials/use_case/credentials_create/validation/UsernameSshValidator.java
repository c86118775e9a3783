/*
 * Accepts a username/SSH-key create command only when both fields are usable and no password is
 * present. Username rules run first, then SSH key rules, then the password-absence check. The
 * first broken rule becomes a failure Result carrying one message; otherwise the unchanged command
 * is returned as success.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation;

import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.CONFIG_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.SSH_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.SSH_REQUIRED;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.USERNAME_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.USERNAME_REQUIRED;
import static net.dravevan.common.lang.Error.error;

import java.util.Objects;

import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

public class UsernameSshValidator implements Validator<CredentialsCreateCommand> {

    @Override
    public Result<CredentialsCreateCommand> validate(final CredentialsCreateCommand command) {
        // Username rules come first, so a command with no username and no SSH key reports only
        // USERNAME_REQUIRED.
        if (Objects.isNull(command.getUsername())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, USERNAME_REQUIRED));
        }

        // The username may be up to 255 characters, so 256 fails.
        if (StringUtils.isBlank(command.getUsername()) || command.getUsername().length() > 255) {
            return Result.failure(error(ValidationErrorCodes.INVALID, USERNAME_INVALID));
        }

        // Null is tested before blank, so a missing key gives SSH_REQUIRED and an empty or
        // whitespace-only key gives SSH_INVALID.
        if (Objects.isNull(command.getSshKey())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, SSH_REQUIRED));
        }

        // SSH key text is allowed up to 10240 characters, so 10240 passes and 10241 fails.
        if (StringUtils.isBlank(command.getSshKey()) || command.getSshKey().length() > 10240) {
            return Result.failure(error(ValidationErrorCodes.INVALID, SSH_INVALID));
        }

        // username/ssh key credentials must not carry password
        if (Objects.nonNull(command.getPassword())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, CONFIG_INVALID));
        }

        // The success value is the same command that was passed in.
        return Result.success(command);
    }
}
