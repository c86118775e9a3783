/*
 * Step event marking success; it adds nothing beyond passing its step to the base.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.bootstrap.AbstractStep;

public class BootStepSucceedEvent extends AbstractBootStepEvent {

    public BootStepSucceedEvent(AbstractStep bootStep) {
        super(bootStep);
    }
}
