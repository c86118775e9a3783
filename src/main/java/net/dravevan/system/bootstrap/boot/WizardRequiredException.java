/*
 * A step exception whose only constructor fixes the message and passes null for both remaining
 * arguments.
 */
package net.dravevan.system.bootstrap.boot;

import net.dravevan.system.bootstrap.StepException;

public class WizardRequiredException extends StepException {

    public WizardRequiredException() {
        super("Wizard is required", null, null);
    }
}
