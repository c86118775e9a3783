/*
 * Base class for bootstrap steps that tracks whether a step finished, whether it failed, and its
 * error code and exception; subclasses set these from run(). setStepSucceed and setStepFailed mark
 * a step finished, resolve clears any failure while keeping it finished, and reset returns it to
 * unfinished. The status fields are volatile, so a status written on one thread is visible to
 * readers on another. A context map is injected from outside and read by subclasses.
 */
package net.dravevan.system.bootstrap;

import java.util.Map;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

public abstract class Step {

    private volatile boolean finished;
    protected volatile boolean failed;
    protected volatile ErrorCode errorCode;
    protected volatile DravevanException exception;
    private Map<Object, Object> context;

    public void setContext(Map<Object, Object> context) {
        this.context = context;
    }

    /**
     * @return String representing translation key that should be mapped to a step name.
     */
    public abstract String getStepNameI18Key();

    public abstract void run() throws StepException;

    public void resolve() {
        this.finished = true;
        this.failed = false;
        this.errorCode = null;
        this.exception = null;
    }

    public void reset() {
        this.finished = false;
        this.failed = false;
        this.errorCode = null;
        this.exception = null;
    }

    /**
     * This leaves errorCode and exception from an earlier failure in place; only resolve or reset
     * clears them.
     */
    protected void setStepSucceed() {
        this.finished = true;
        this.failed = false;
    }

    protected void setStepFailed(ErrorCode errorCode) {
        this.finished = true;
        this.failed = true;
        this.errorCode = errorCode;
    }

    /**
     * The error code is taken from the exception, so getErrorCode and getException stay
     * consistent.
     */
    protected void setStepFailed(DravevanException ex) {
        this.finished = true;
        this.failed = true;
        this.errorCode = ex.getErrorCode();
        this.exception = ex;
    }

    @Override
    public String toString() {
        return "Step{" +
                "name=" + getStepNameI18Key() + // should result in key in string resources
                '}';
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFailed() {
        return failed;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public DravevanException getException() {
        return exception;
    }

    protected Map<Object, Object> getContext() {
        return context;
    }
}
