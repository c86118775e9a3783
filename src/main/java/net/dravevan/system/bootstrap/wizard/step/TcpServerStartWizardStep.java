/*
 * A wizard step that starts the core TCP server unless the core properties disable the listener.
 * Either way, the step is marked succeeded when no exception escapes. The port comes from the
 * config file. When none is stored, the core's default port is used and saved back, so later runs
 * read it from the file. A config file failure or a server start failure is recorded as the step's
 * failure and rethrown as a StepException with the same message and error code.
 */
package net.dravevan.system.bootstrap.wizard.step;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.TcpServerStartException;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpServerStartWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(TcpServerStartWizardStep.class);

    @NonNull
    private final CoreApi coreApi;

    @NonNull
    private final CoreProperties coreProperties;

    @NonNull
    private final DravevanConfigFile dravevanConfigFile;

    public TcpServerStartWizardStep(@NonNull final CoreApi coreApi,
                                    @NonNull final CoreProperties coreProperties,
                                    @NonNull final DravevanConfigFile dravevanConfigFile) {

        super();
        this.coreApi = coreApi;
        this.coreProperties = coreProperties;
        this.dravevanConfigFile = dravevanConfigFile;
    }

    @Override
    public String getStepNameI18Key() {
        return "Core connection server";
    }

    @Override
    void doRun() throws StepException {
        if (coreProperties.isListenerDisabled()) {
            logCoreListenerDisabled();
        } else {
            startCoreListener();
        }

        setStepSucceed();
    }

    private void logCoreListenerDisabled() {
        log.info("Core connection listener disabled, skipping initialization");
    }

    private void startCoreListener() throws StepException {
        log.info("Initializing Core connection listener");

        // Declared outside the try so the failure log can report it. It stays null if reading the
        // port from the file fails.
        Integer port = null;
        try {
            port = dravevanConfigFile.getTcpServerPort();
            if (Objects.isNull(port)) {
                port = coreApi.getOpManagement().getDefaultTcpServerPort();
                // Saved before the server starts, so the default port is persisted even if
                // starting then fails.
                dravevanConfigFile.saveTcpServerPort(port);
            }

            coreApi.getOpManagement().startTcpServer(port);
        } catch (ConfigFileException | TcpServerStartException e) {
            log.warn("Failed to start Core connection listener using port '{}'", port, e);
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }
}
