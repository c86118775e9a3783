/*
 * Wizard step that validates the license key from wizard storage through the licensing client. On
 * success it stores the same key in the step context under the literal key "license-key". A
 * LicensingException is logged, marks the step failed, and becomes a StepException with its
 * message and error code, leaving the context unchanged.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.exception.LicensingException;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatingLicenseKey extends AbstractWizardStep {

	private static final Logger log = LoggerFactory.getLogger(ValidatingLicenseKey.class);
	private final LicensingClient licensingClient;

	@Override
	public String getStepNameI18Key() {
		return "Validating license key";
	}

	@Override
	public void doRun() throws StepException {

		log.info("Validating license key");

		try {
			licensingClient.validateLicenseKey(this.getDataStorage().getLicenseKey());
		} catch (LicensingException e) {
			log.warn("License key validation failed. Reason = {}", e.getMessage());
			this.setStepFailed(e);
			throw new StepException(e.getMessage(), e, e.getErrorCode());
		}

		// This entry uses a string literal rather than a WizardConstants key, so any reader must
		// use exactly the same text.
		this.getContext().put("license-key", this.getDataStorage().getLicenseKey());

		this.setStepSucceed();
	}

	public ValidatingLicenseKey(final LicensingClient licensingClient) {
		this.licensingClient = licensingClient;
	}
}
