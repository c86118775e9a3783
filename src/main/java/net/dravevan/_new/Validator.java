/*
 * Validates a target; by default validate_2 wraps the unchanged target in a successful Result.
 */
package net.dravevan._new;

import net.dravevan.common.lang.Result;

public interface Validator<T> {

    @Deprecated
    void validate(T target) throws ValidationException;

    default Result<T> validate_2(T target) {
        return Result.success(target);
    }
}
