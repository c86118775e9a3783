/*
 * Callback that AbstractWizardStep.run calls just before a step's own work and again once that
 * work has ended.
 */
package net.dravevan.system.bootstrap.wizard;

import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;

public interface WizardStepLifecycleListener {

    void preExecution(AbstractWizardStep step);

    void postExecution(AbstractWizardStep step);
}
