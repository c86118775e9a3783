/*
 * A wizard step that saves the license key from the wizard's data storage into the config file. A
 * ConfigFileException is recorded as the step's failure and rethrown as a StepException with its
 * message and error code.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavingLicenseKeyWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(SavingLicenseKeyWizardStep.class);

    private final DravevanConfigFile dravevanConfigFile;

    public SavingLicenseKeyWizardStep(final DravevanConfigFile dravevanConfigFile) {
        super();
        this.dravevanConfigFile = dravevanConfigFile;
    }

    @Override
    public String getStepNameI18Key() {
        return "Saving license key into config file";
    }

    @Override
    public void doRun() throws StepException {
        try {
            dravevanConfigFile.saveLicenseKey(getDataStorage().getLicenseKey());

        } catch (ConfigFileException e) {
            // This log line carries no exception message; the message travels in the StepException
            // thrown below.
            log.warn("Failed to save license key into properties file");
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }
}
