/*
 * Boot event that carries the bootstrap step it concerns, fixed at construction and read via
 * getBootStep.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.bootstrap.Step;

public abstract class BootStepEvent extends BootEvent {
    private final Step bootStep;

    public Step getBootStep() {
        return bootStep;
    }

    public BootStepEvent(Step bootStep) {
        this.bootStep = bootStep;
    }
}
