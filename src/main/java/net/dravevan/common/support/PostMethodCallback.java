package net.dravevan.common.support;

/**
 * Receives the result of an operation once the operation has finished, e.g. a settings test run in the
 * background.
 *
 * @param <T> type of the result
 */
@FunctionalInterface
public interface PostMethodCallback<T> {

    void execute(T result);
}
