/*
 * Validates Panopta connection details by requiring them to be absent. Null succeeds, and any
 * non-null object fails with INVALID, whatever its fields contain.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details;

import java.util.Objects;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;

final class PanoptaConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    @Override
    public Result<NmsConnectionDetails> validate(NmsConnectionDetails connectionDetails) {

        // panopta does not have any additional connection detail fields, if there is one that's invalid

        if (Objects.nonNull(connectionDetails)) {
            // This is the generic preset message that the Powercode and URL validators also use
            // when they find an unexpected port; it does not name Panopta.
            return Result.failure(Error.error(
                    ValidationErrorCodes.INVALID,
                    "Nms sync preset configuration invalid"
            ));
        }

        return Result.success();
    }
}
