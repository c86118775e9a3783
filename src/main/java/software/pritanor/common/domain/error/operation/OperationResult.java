package software.pritanor.common.domain.error.operation;

import java.io.Serializable;

import lombok.ToString;

import software.pritanor.common.domain.error.data.ErrorMessage;

/**
 * Outcome of a persistence or service operation: data on success, an {@link ErrorMessage} on failure.
 */
@ToString
public final class OperationResult<T> implements Serializable {

    private static final long serialVersionUID = -6034311925473434383L;

    private final transient T data;

    private final ErrorMessage error;

    public static <T> OperationResult<T> ofSuccess(final T data) {
        return new OperationResult<>(data, null);
    }

    /**
     * A success that carries no data.
     */
    public static <T> OperationResult<T> ofSuccess() {
        return new OperationResult<>(null, null);
    }

    public static <T> OperationResult<T> ofFailure(final ErrorMessage error) {
        return new OperationResult<>(null, error);
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public boolean isFailure() {
        return !isSuccessful();
    }

    /**
     * @return the data of a success; null for a failure
     */
    public T getData() {
        return data;
    }

    /**
     * @return the readable text of the error; null for a success
     */
    public String prettyErrorMessage() {
        return isSuccessful() ? null : error.getErrorType().getErrorMessage();
    }

    private OperationResult(final T data, final ErrorMessage error) {
        this.data = data;
        this.error = error;
    }
}
