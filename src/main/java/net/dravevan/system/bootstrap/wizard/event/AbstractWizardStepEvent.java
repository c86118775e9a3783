/*
 * Package-private base for wizard events that carry the step they concern, fixed at construction
 * and exposed through getStep.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;

abstract class AbstractWizardStepEvent extends AbstractWizardEvent {

    private final AbstractWizardStep step;

    public AbstractWizardStep getStep() {
        return step;
    }

    public AbstractWizardStepEvent(final AbstractWizardStep step) {
        this.step = step;
    }
}
