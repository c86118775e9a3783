/*
 * Accepts credentials that hold a username and password and no token. It checks the username, then
 * the password, then the token, and stops at the first failure.
 */
package net.dravevan._new.application.sync.use_case.command.validation.credentials;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsCredentials;

import org.apache.commons.lang3.StringUtils;

final class UsernamePasswordValidator implements Validator<NmsCredentials> {

    @Override
    public void validate(@NonNull NmsCredentials credentials) throws ValidationException {
        final String username = credentials.getUsername();
        if (Objects.isNull(username)) {
            throw new ValidationException("Username is required");
        }
        // The username limit is 255 characters while the password limit is 256, and
        // whitespace-only values count as blank and fail.
        if (StringUtils.isBlank(username) || username.length() > 255) {
            throw new ValidationException("Username invalid format");
        }

        final String password = credentials.getPassword();
        if (Objects.isNull(password)) {
            throw new ValidationException("Password is required");
        }
        if (StringUtils.isBlank(password) || password.length() > 256) {
            throw new ValidationException("Password invalid format");
        }

        // An empty-string token is still non-null, so it fails here.
        if (Objects.nonNull(credentials.getToken())) {
            throw new ValidationException("Nms sync preset configuration invalid");
        }
    }

}
