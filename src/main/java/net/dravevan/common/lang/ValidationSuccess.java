/*
 * Successful Result carrying no value: get() always returns null and error() always throws
 * UnsupportedOperationException.
 */
package net.dravevan.common.lang;

public class ValidationSuccess<T> implements Result<T> {

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public T get() {
        return null;
    }

    @Override
    public Error error() {
        throw new UnsupportedOperationException("Error method cannot be called on the successful result");
    }
}
