package net.dravevan.common.lang;

/**
 * Outcome of an operation: either a success holding a value or a failure holding an {@link Error}.
 * Callers check {@link #isSuccess()} before calling {@link #get()} or {@link #error()}.
 */
public interface Result<T> {

    boolean isSuccess();

    T get();

    Error error();

    static <T> Result<T> success(final T value) {
        return new Success<>(value);
    }

    /**
     * A success that carries no value.
     */
    static <T> Result<T> success() {
        return new ValidationSuccess<>();
    }

    static <T> Result<T> failure(final Error error) {
        return new Failure<>(error);
    }
}
