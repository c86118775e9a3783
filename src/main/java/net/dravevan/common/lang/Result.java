package net.dravevan.common.lang;

import java.util.function.Function;

/**
 * Outcome of an operation: either a success holding a value or a failure holding an {@link Error}.
 * Callers check {@link #isSuccess()} before calling {@link #get()} or {@link #error()}.
 */
public interface Result<T> {

    boolean isSuccess();

    T get();

    Error error();

    /**
     * A success gives the mapper's value as a success; a failure passes its error on.
     */
    default <U> Result<U> map(final Function<? super T, ? extends U> mapper) {
        return isSuccess() ? success(mapper.apply(get())) : failure(error());
    }

    /**
     * A success gives the mapper's result; a failure passes its error on without calling it.
     */
    default <U> Result<U> flatMap(final Function<? super T, Result<U>> mapper) {
        return isSuccess() ? mapper.apply(get()) : failure(error());
    }

    /**
     * Applies onSuccess to the value of a success, or onFailure to this failure.
     */
    default <U> U fold(final Function<? super T, ? extends U> onSuccess, final Function<? super Result<T>, ? extends U> onFailure) {
        return isSuccess() ? onSuccess.apply(get()) : onFailure.apply(this);
    }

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
