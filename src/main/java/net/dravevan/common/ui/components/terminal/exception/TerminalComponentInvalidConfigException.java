package net.dravevan.common.ui.components.terminal.exception;

/**
 * Custom exception denoting that the specified {@link
 * TerminalConnectionDetails} in a terminal component is incomplete or invalid in order to authenticate any valid
 * connection.
 *
 */
public class TerminalComponentInvalidConfigException extends RuntimeException {

    /**
     * Unchecked, so code that throws it does not have to declare it.
     */
    private static final long serialVersionUID = 704339704175685904L;

    public TerminalComponentInvalidConfigException() {
        super();
    }

    public TerminalComponentInvalidConfigException(String message) {
        super(message);
    }

    public TerminalComponentInvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public TerminalComponentInvalidConfigException(Throwable cause) {
        super(cause);
    }

    /**
     * Also exposes the full RuntimeException constructor, which can turn off suppression and stack
     * trace capture.
     */
    public TerminalComponentInvalidConfigException(String message, Throwable cause,
            boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
