/*
 * Event wrapping a step that is starting, the counterpart of the finished event. Its toString
 * shows the step the same way.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;

public class WizardStepStartedEvent extends AbstractWizardStepEvent {

    public WizardStepStartedEvent(final AbstractWizardStep step) {
        super(step);
    }

    @Override
    public String toString() {
        return "WizardStepStartedEvent{step=" + getStep() + '}';
    }
}
