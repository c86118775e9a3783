/*
 * Accepts a password-only create command only when it carries a usable password and neither a
 * username nor an SSH key. It returns the unchanged command as success, or a failure for the first
 * rule broken. Checks run in a fixed order, so a command that breaks several rules reports only
 * the earliest.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation;

import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.CONFIG_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.PASSWORD_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.PASSWORD_REQUIRED;
import static net.dravevan.common.lang.Error.error;

import java.util.Objects;

import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

public class PasswordOnlyValidator implements Validator<CredentialsCreateCommand> {

    @Override
    public Result<CredentialsCreateCommand> validate(final CredentialsCreateCommand command) {
        // A null command throws NullPointerException here at the first getter. Null is tested
        // before blank, so a missing password gives PASSWORD_REQUIRED, while '' or '   ' gives
        // PASSWORD_INVALID below.
        if (Objects.isNull(command.getPassword())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, PASSWORD_REQUIRED));
        }

        // Up to 256 characters pass, so a 256-character password is accepted and a 257-character
        // one fails.
        if (StringUtils.isBlank(command.getPassword()) || command.getPassword().length() > 256) {
            return Result.failure(error(ValidationErrorCodes.INVALID, PASSWORD_INVALID));
        }

        // password only credentials must not carry username or ssh key
        if (Objects.nonNull(command.getUsername())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, CONFIG_INVALID));
        }

        // Only null counts as absent, so an empty-string SSH key, like an empty username above,
        // still fails with CONFIG_INVALID.
        if (Objects.nonNull(command.getSshKey())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, CONFIG_INVALID));
        }

        return Result.success(command);
    }
}
