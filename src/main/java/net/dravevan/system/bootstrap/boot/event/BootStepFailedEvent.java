/*
 * Step event marking failure; it adds nothing beyond passing its step to the base.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.bootstrap.AbstractStep;

public class BootStepFailedEvent extends AbstractBootStepEvent {

    public BootStepFailedEvent(AbstractStep bootStep) {
        super(bootStep);
    }
}
