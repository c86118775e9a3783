/*
 * Checks URL-style connection details, where the address field holds the server URL. The URL must
 * be present, non-blank, at most 255 characters long and accepted by UrlValidator, and no port may
 * be set.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details;

import java.util.Objects;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;

final class UrlConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    @Override
    public Result<NmsConnectionDetails> validate(NmsConnectionDetails connectionDetails) {

        final int MAX_URL_LENGTH = 255;

        // connectionDetails is not null-checked, so a null argument throws NullPointerException at
        // this call rather than producing a failure Result.
        String url = connectionDetails.getAddress();

        if (Objects.isNull(url)) {
            return Result.failure(Error.error(
                    ValidationErrorCodes.INVALID,
                    "Server URL is required"
            ));
        }

        if (StringUtils.isBlank(url) || url.length() > MAX_URL_LENGTH || !UrlValidator.validate(url)) {
            return Result.failure(Error.error(
                    ValidationErrorCodes.INVALID,
                    "Server url invalid format"
            ));
        }

        // The port is checked only after the URL passes, so a request with both a bad URL and a
        // port reports the URL error.
        if (Objects.nonNull(connectionDetails.getPort())) {
            return Result.failure(Error.error(
                    ValidationErrorCodes.INVALID,
                    "Nms sync preset configuration invalid"
            ));
        }

        // Success is returned without the details object, unlike the NetXMS and Powercode
        // validators.
        return Result.success();
    }
}
