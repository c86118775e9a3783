/*
 * Event wrapping a step that has finished. Its toString embeds the step, so the printed text
 * depends on that step's own toString.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;

public class WizardStepFinishedEvent extends AbstractWizardStepEvent {

    public WizardStepFinishedEvent(final AbstractWizardStep step) {
        super(step);
    }

    @Override
    public String toString() {
        return "WizardStepFinishedEvent{step=" + getStep() +  '}';
    }
}
