/*
 * Wizard step that initialises the SSL factory provider. An SslCertificateException is logged,
 * marks the step failed, and is wrapped in a StepException built from the exception alone, so no
 * separate message or error code is passed.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.ssl.SslFactoryProvider;
import net.dravevan.ssl.context.SslCertificateException;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadingCertificates extends AbstractWizardStep {

	private static final Logger log = LoggerFactory.getLogger(LoadingCertificates.class);
	private final SslFactoryProvider sslFactoryProvider;

	@Override
	public String getStepNameI18Key() {
		// TODO i18n
		return "Loading certificates";
	}

	@Override
	public void doRun() throws StepException {

		log.info("Loading certificates");

		try {
			// If init throws, the catch rethrows, so setStepSucceed below runs only after init
			// returns normally.
			sslFactoryProvider.init();
		} catch (SslCertificateException e) {
			log.error("External certificate validation failed. Reason = '{}'", e.getMessage());
			setStepFailed(e);
			throw new StepException(e);
		}

		this.setStepSucceed();
	}

	public LoadingCertificates(final SslFactoryProvider sslFactoryProvider) {
		this.sslFactoryProvider = sslFactoryProvider;
	}

}
