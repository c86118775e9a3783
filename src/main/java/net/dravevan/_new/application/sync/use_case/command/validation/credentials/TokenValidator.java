/*
 * Accepts credentials that hold only a token. The token must be present, non-blank and at most 256
 * characters, and the username and password must both be null.
 */
package net.dravevan._new.application.sync.use_case.command.validation.credentials;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsCredentials;

import org.apache.commons.lang3.StringUtils;

final class TokenValidator implements Validator<NmsCredentials> {

    @Override
    public void validate(@NonNull NmsCredentials credentials) throws ValidationException {
        if (Objects.isNull(credentials.getToken())) {
            throw new ValidationException("Token is required");
        }
        if (StringUtils.isBlank(credentials.getToken()) || credentials.getToken().length() > 256) {
            throw new ValidationException("Token invalid format");
        }
        // A username or password fails here even when it is an empty string, because only null
        // counts as absent.
        if (Objects.nonNull(credentials.getUsername()) || Objects.nonNull(credentials.getPassword())) {
            throw new ValidationException("Nms sync preset configuration invalid");
        }
    }

}
