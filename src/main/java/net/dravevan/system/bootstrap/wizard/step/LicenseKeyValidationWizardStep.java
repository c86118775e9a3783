/*
 * A wizard step that checks the license key from the wizard's data storage with the licensing
 * client. A LicensingException marks the step failed and is rethrown as a StepException with its
 * message and error code. On success, the key is stored in the shared context under "license-key"
 * for later steps.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;

public class LicenseKeyValidationWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyValidationWizardStep.class);

    private final LicensingClient licensingClient;

    public LicenseKeyValidationWizardStep(final LicensingClient licensingClient) {
        super();
        this.licensingClient = licensingClient;
    }

    @Override
    public String getStepNameI18Key() {
        return "Validating license key";
    }

    @Override
    public void doRun() throws StepException {
        log.info("Validating license key");

        try {
            licensingClient.validateLicenseKey(getDataStorage().getLicenseKey());

        } catch (LicensingException e) {
            log.warn("License key validation failed. Reason = {}", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        // Stored only after validation passed. The migration step reads this entry to build its
        // context.
        getContext().put("license-key", getDataStorage().getLicenseKey());
        setStepSucceed();
    }
}
