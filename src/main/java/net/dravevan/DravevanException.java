/*
 * Checked exception that can carry an optional ErrorCode, which getErrorCode returns; the three
 * constructors without one leave it null.
 */
package net.dravevan;

import net.dravevan.unsorted.ErrorCode;

/**
 * Central Dravevan Exception type
 */
public class DravevanException extends Exception {

    private ErrorCode errorCode;

    public DravevanException(String s) {
        super(s);
    }

    public DravevanException(Throwable ex) {
        super(ex);
    }

    public DravevanException(String s, Throwable ex) {
        super(s, ex);
    }

    public DravevanException(String s, ErrorCode errorCode) {
        super(s);
        this.errorCode = errorCode;
    }

    public DravevanException(Throwable ex, ErrorCode errorCode) {
        super(ex);
        this.errorCode = errorCode;
    }

    public DravevanException(String s, Throwable ex, ErrorCode errorCode) {
        super(s, ex);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Lets subclasses attach or replace the code after construction, such as when the exception
     * was built from only a message or cause.
     */
    protected void setErrorCode(final ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
