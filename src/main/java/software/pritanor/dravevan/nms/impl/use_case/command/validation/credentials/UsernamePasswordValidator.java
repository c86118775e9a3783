/*
 * Accepts credentials only with a valid username and password and no token, checking the username
 * first, then the password, then the token, and returning the first failure.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.credentials;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;

final class UsernamePasswordValidator implements Validator<NmsCredentials> {

    @Override
    public Result<NmsCredentials> validate(@NonNull NmsCredentials credentials) {

        String username = credentials.getUsername();
        if (Objects.isNull(username)) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Username is required"));
        }
        // Usernames allow at most 255 characters, one fewer than passwords below, so a
        // 256-character username fails as invalid format while a 256-character password passes.
        if (StringUtils.isBlank(username) || username.length() > 255) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Username invalid format"));
        }

        String password = credentials.getPassword();
        if (Objects.isNull(password)) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Password is required"));
        }
        if (StringUtils.isBlank(password) || password.length() > 256) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Password invalid format"));
        }

        // This runs last, so a credential with a token and a missing username reports the username
        // problem; any non-null token, even an empty one, fails.
        if (Objects.nonNull(credentials.getToken())) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Nms sync preset configuration invalid"));
        }

        return Result.success(credentials);
    }

}
