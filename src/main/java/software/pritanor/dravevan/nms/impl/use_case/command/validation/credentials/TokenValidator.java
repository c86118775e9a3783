/*
 * Accepts credentials only when they carry a usable token and nothing else, returning the first
 * failure found in this order: missing token, malformed token, then a stray username or password.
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

final class TokenValidator implements Validator<NmsCredentials> {

    @Override
    public Result<NmsCredentials> validate(@NonNull NmsCredentials credentials) {

        if (Objects.isNull(credentials.getToken())) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Token is required"));
        }

        // A token must have a non-whitespace character and at most 256 characters, so a
        // 256-character token passes and a 257-character one fails as invalid format.
        if (StringUtils.isBlank(credentials.getToken())
                || credentials.getToken().length() > 256) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Token invalid format"));
        }

        // Only null counts as absent here, so an empty-string username or password still fails;
        // token credentials must leave both unset.
        if (Objects.nonNull(credentials.getUsername())
                || Objects.nonNull(credentials.getPassword())) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Nms sync preset configuration invalid"));
        }

        return Result.success(credentials);
    }
}
