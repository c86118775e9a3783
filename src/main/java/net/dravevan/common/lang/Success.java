package net.dravevan.common.lang;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public final class Success<T> implements Result<T> {

    private final T value;

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public Error error() {
        throw new UnsupportedOperationException("Error method cannot be called on the successful result");
    }

    @Override
    public String toString() {
        return "Success{value=" + value + '}';
    }

    /**
     * Package-private, so a success can only be built inside net.dravevan.common.lang.
     */
    Success(final T value) {
        this.value = value;
    }
}
