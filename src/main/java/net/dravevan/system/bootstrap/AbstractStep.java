/*
 * Base class for one boot step. Subclasses implement run and record their outcome through the
 * protected setters, and the runner reads it back through isFinished, isFailed, getErrorCode and
 * getException. The state fields are volatile, so an outcome written on the thread that runs the
 * step is visible to threads that later query it. resolve and reset both clear the failure data
 * and differ only in whether the step counts as finished.
 */
package net.dravevan.system.bootstrap;

import java.util.Map;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.DravevanException;

public abstract class AbstractStep {

    private volatile boolean finished;

    protected volatile boolean failed;

    protected volatile ErrorCode errorCode;

    protected volatile DravevanException exception;

    /**
     * Shared map handed in by the runner before any run call; it stays null until setContext is
     * called, so getContext returns null for a step that was never initialized.
     */
    private Map<Object, Object> context;

    public void setContext(Map<Object, Object> context) {
        this.context = context;
    }

    /**
     * Get i18n step name key
     *
     * @return i18n message key
     */
    public abstract String getStepNameI18Key();

    public abstract void run() throws StepException;

    /**
     * Manually set step as resolved
     */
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
     * Keeps any errorCode and exception left from an earlier failure; only resolve and reset clear
     * them.
     */
    protected void setStepSucceed() {
        this.finished = true;
        this.failed = false;
    }

    /**
     * Does not touch the exception field, so an exception from an earlier failure can remain next
     * to the new code.
     */
    protected void setStepFailed(ErrorCode errorCode) {
        this.finished = true;
        this.failed = true;
        this.errorCode = errorCode;
    }

    protected void setStepFailed(DravevanException ex) {
        this.finished = true;
        this.failed = true;
        this.errorCode = ex.getErrorCode();
        this.exception = ex;
    }

    @Override
    public String toString() {
        return "Step{" +
                "name=" + getStepNameI18Key() +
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
