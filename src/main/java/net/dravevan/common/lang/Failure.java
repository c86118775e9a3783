/*
 * Result that always reports failure and holds one Error, returned by error(); get() throws
 * instead of returning a value.
 */
package net.dravevan.common.lang;

import lombok.EqualsAndHashCode;

/**
 * Equality and hash code come from the wrapped error alone, so failures with equal errors are
 * equal.
 */
@EqualsAndHashCode
public final class Failure<T> implements Result<T> {

    private final Error error;

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public T get() {
        throw new UnsupportedOperationException("Get method cannot be called on the error result");
    }

    @Override
    public Error error() {
        return error;
    }

    @Override
    public String toString() {
        return "Failure{error=" + error + '}';
    }

    /**
     * Package-private, so a failure can only be built inside net.dravevan.common.lang.
     */
    Failure(final Error error){
        this.error = error;
    }
}
