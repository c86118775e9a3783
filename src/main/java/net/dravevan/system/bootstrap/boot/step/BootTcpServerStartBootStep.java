/*
 * A boot step that starts the TCP server through CoreApi unless the core properties turn the
 * listener off. A port stored in the config file is used first. When none is stored, the default
 * from op management is used and written back to the file, so later boots read the same port. The
 * step counts as succeeded whether the listener is off or started. A config or start failure marks
 * the step failed and is thrown as StepException with the same error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.TcpServerStartException;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class BootTcpServerStartBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(BootTcpServerStartBootStep.class);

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
    public void run() throws StepException {
        if (coreProperties.isListenerDisabled()) {
            this.logCoreListenerDisabled();
        } else {
            this.startCoreListener();
        }

        // This is reached only when no exception was thrown, so a listener that is turned off
        // still counts as success.
        this.setStepSucceed();
    }

    private void logCoreListenerDisabled() {
        log.info("Core connection listener disabled, skipping initialization");
    }

    private void startCoreListener() throws StepException {
        log.info("Initializing Core connection listener");

        // The port is declared outside the try so the warning can log it. It is still null if
        // reading it from the config file failed.
        Integer port = null;
        try {
            port = dravevanConfigFile.getTcpServerPort();
            if (Objects.isNull(port)) {
                port = coreApi.getOpManagement().getDefaultTcpServerPort();
                // If saving the default fails, a ConfigFileException is thrown and the server is
                // never started.
                dravevanConfigFile.saveTcpServerPort(port);
            }

            coreApi.getOpManagement().startTcpServer(port);

        } catch (ConfigFileException | TcpServerStartException e) {
            // The exception is the last argument, so SLF4J logs its stack trace while the port
            // fills the placeholder.
            log.warn("Failed to start Core connection listener using port '{}'", port, e);
            setStepFailed(e);

            // terminate
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }
}
