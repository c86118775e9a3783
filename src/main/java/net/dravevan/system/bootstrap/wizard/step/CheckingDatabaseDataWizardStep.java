/*
 * A wizard step that performs no check of its own: doRun marks the step succeeded straight away
 * and does nothing else.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckingDatabaseDataWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(CheckingDatabaseDataWizardStep.class);

    public CheckingDatabaseDataWizardStep() {
        super();
    }

    @Override
    public String getStepNameI18Key() {
        return "Checking database for existing data presence";
    }

    @Override
    public void doRun() throws StepException {
        // No database query happens here, so this step can never fail or throw.
        setStepSucceed();
    }
}
