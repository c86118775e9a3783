/*
 * Wizard step that starts the Core connection TCP listener, or only logs when core properties
 * disable it. The port comes from the config file. When none is stored, the default port from core
 * operations management is saved back to the file before the server starts, so later runs read the
 * same port. Skipping and starting both end with the step marked succeeded. A config-file or
 * server-start failure marks the step failed and is rethrown as a StepException.
 */
package net.dravevan.system.bootstrap.wizard.step;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.TcpServerStartException;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.StepException;

/**
 * Wizard step for Core connection listener startup
 *
 */
@Slf4j
@Builder
public class WizardTcpServerStart extends AbstractWizardStep {

    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final DravevanConfigFile dravevanConfigFile;

    @Override
    public String getStepNameI18Key() {
        return "Core connection server";
    }

    @Override
    void doRun() throws StepException {
        if (coreProperties.isListenerDisabled()) {
            this.logCoreListenerDisabled();
        } else {
            this.startCoreListener();
        }

        this.setStepSucceed();
    }

    private void logCoreListenerDisabled() {
        log.info("Core connection listener disabled, skipping initialization");
    }

    private void startCoreListener() throws StepException {
        log.info("Initializing Core connection listener");

        // Declared outside the try so the catch block can log it; it stays null if reading the
        // config file throws.
        Integer port = null;
        try {
            port = dravevanConfigFile.getTcpServerPort();

            if (Objects.isNull(port)) {
                port = coreApi.getOpManagement().getDefaultTcpServerPort();
                // Saving happens before startTcpServer, so the default port is stored even if the
                // server then fails to start.
                dravevanConfigFile.saveTcpServerPort(port);
            }

            coreApi.getOpManagement().startTcpServer(port);
        } catch (ConfigFileException | TcpServerStartException e) {
            log.warn("Failed to start Core connection listener using port '{}'", port, e);
            this.setStepFailed(e);
            // The wrapper keeps the original message, cause and error code.
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }
}
