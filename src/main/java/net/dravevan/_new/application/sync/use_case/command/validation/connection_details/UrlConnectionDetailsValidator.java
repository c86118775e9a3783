/*
 * Checks connection details for importers reached by URL. The address must be non-null, non-blank,
 * at most 255 characters and accepted by UrlValidator, and no port may be set.
 */
package net.dravevan._new.application.sync.use_case.command.validation.connection_details;

import java.util.Objects;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsConnectionDetails;

import org.apache.commons.lang3.StringUtils;

final class UrlConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    @Override
    public void validate(NmsConnectionDetails connectionDetails) throws ValidationException {
        final var url = connectionDetails.getAddress();
        if (Objects.isNull(url)) {
            throw new ValidationException("Server URL is required");
        }
        // The short-circuit order keeps UrlValidator from seeing blank or over-long input, and all
        // three failures share one message.
        if (!StringUtils.isBlank(url) && url.length() <= 255 && UrlValidator.validate(url)) {
            if (Objects.nonNull(connectionDetails.getPort())) {
                throw new ValidationException("Nms sync preset configuration invalid");
            }
        } else {
            throw new ValidationException("Server url invalid format");
        }
    }

}
