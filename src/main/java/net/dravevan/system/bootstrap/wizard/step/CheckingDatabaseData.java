/*
 * Wizard step whose doRun only marks the step succeeded, so run always goes on to pick a
 * successor.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckingDatabaseData extends AbstractWizardStep {

	private static final Logger log = LoggerFactory.getLogger(CheckingDatabaseData.class);

	@Override
	public String getStepNameI18Key() {
		// TODO translation
		return "Checking database for existing data presence";
	}

	@Override
	public void doRun() throws StepException {

		this.setStepSucceed();
	}
}
