/*
 * Accepts a username-only create command only when it carries a usable username and neither a
 * password nor an SSH key. It returns the unchanged command as success, or a failure for the first
 * rule broken. Because checks run in order, a command with a bad username and a stray password
 * reports only USERNAME_INVALID.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation;

import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.CONFIG_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.USERNAME_INVALID;
import static net.dravevan._new.application.credentials.use_case.credentials_create.validation.ValidatorConstants.USERNAME_REQUIRED;
import static net.dravevan.common.lang.Error.error;

import java.util.Objects;

import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

public class UsernameOnlyValidator implements Validator<CredentialsCreateCommand> {

    @Override
    public Result<CredentialsCreateCommand> validate(final CredentialsCreateCommand command) {
        // Null is tested first, so a missing username gives USERNAME_REQUIRED while a blank one
        // gives USERNAME_INVALID.
        if (Objects.isNull(command.getUsername())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, USERNAME_REQUIRED));
        }

        // The username limit is 255 characters: 255 passes and 256 fails, one below the password
        // limit used elsewhere.
        if (StringUtils.isBlank(command.getUsername()) || command.getUsername().length() > 255) {
            return Result.failure(error(ValidationErrorCodes.INVALID, USERNAME_INVALID));
        }

        // username only credentials must not carry password or ssh key
        if (Objects.nonNull(command.getPassword())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, CONFIG_INVALID));
        }

        // Presence means non-null, so even an empty-string password or SSH key fails with
        // CONFIG_INVALID.
        if (Objects.nonNull(command.getSshKey())) {
            return Result.failure(error(ValidationErrorCodes.INVALID, CONFIG_INVALID));
        }

        return Result.success(command);
    }
}
