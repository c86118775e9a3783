/*
 * A wizard step that initializes the SSL factory provider. An SslCertificateException is logged as
 * an error, recorded as the step's failure and rethrown wrapped in a StepException. Unlike most
 * steps here, no message or error code is passed to the StepException separately.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.dravevan.ssl.SslFactoryProvider;
import net.dravevan.ssl.context.SslCertificateException;

public class LoadingCertificatesWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(LoadingCertificatesWizardStep.class);

    private final SslFactoryProvider sslFactoryProvider;

    public LoadingCertificatesWizardStep(final SslFactoryProvider sslFactoryProvider) {
        super();
        this.sslFactoryProvider = sslFactoryProvider;
    }

    @Override
    public String getStepNameI18Key() {
        return "Loading certificates";
    }

    @Override
    public void doRun() throws StepException {
        log.info("Loading certificates");

        try {
            sslFactoryProvider.init();

        } catch (SslCertificateException e) {
            log.error("External certificate validation failed. Reason = '{}'", e.getMessage());
            setStepFailed(e);
            throw new StepException(e);
        }

        // Reached only when init returned without throwing.
        setStepSucceed();
    }
}
