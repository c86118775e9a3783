/*
 * Base for boot events tied to a single step: subclasses hand the step to this constructor, and
 * getBootStep returns that same reference unchanged.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.bootstrap.AbstractStep;

public abstract class AbstractBootStepEvent extends AbstractBootEvent {

    private final AbstractStep bootStep;

    public AbstractBootStepEvent(final AbstractStep bootStep) {
        this.bootStep = bootStep;
    }

    public AbstractStep getBootStep() {
        return this.bootStep;
    }
}
