/*
 * Rejects a null id with an INVALID validation error and accepts any non-null value.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation;

import static net.dravevan.common.lang.Error.error;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

public final class IdValidator implements Validator<Long> {

    @Override
    public Result<Long> validate(Long id) {
        if (id == null) {
            return Result.failure(error(ValidationErrorCodes.INVALID, "Object id cannot be null"));
        } else {
            // Success carries no value, unlike CreateCommandValidator, which returns the command.
            return Result.success();
        }
    }

}
