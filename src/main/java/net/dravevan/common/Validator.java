package net.dravevan.common;

import net.dravevan.common.lang.Result;

/**
 * Checks a target and reports the outcome as a {@link Result}: the target itself on success, the
 * reasons on failure.
 */
public interface Validator<T> {

    Result<T> validate(T target);
}
