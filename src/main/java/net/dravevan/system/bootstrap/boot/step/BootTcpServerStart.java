/*
 * Starts the Core TCP listener during boot, or skips it when CoreProperties reports the listener
 * disabled, in which case only a log line is written. To start it, the port is read from the
 * config file; when none is saved, Core's default port is used and written back to the file, and
 * Core then starts its TCP server on that port. A config-file or start failure marks the step
 * failed and becomes a StepException carrying the original error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.TcpServerStartException;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Class for starting Core tcp-server</p>
 */
public class BootTcpServerStart extends AbstractStep {
    private static final Logger log = LoggerFactory.getLogger(BootTcpServerStart.class);

    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final DravevanConfigFile dravevanConfigFile;

    @Builder
    BootTcpServerStart(@NonNull final CoreApi coreApi,
                       @NonNull final CoreProperties coreProperties,
                       @NonNull final DravevanConfigFile dravevanConfigFile) {
        this.coreApi = coreApi;
        this.coreProperties = coreProperties;
        this.dravevanConfigFile = dravevanConfigFile;
    }

    @Override
    public String getStepNameI18Key() {
        return "Core connection server";
    }

    @Override
    public void run() throws StepException {
        if (coreProperties.isListenerDisabled()) {
            logCoreListenerDisabled();
        } else {
            startCoreListener();
        }

        // Reached both when the listener is disabled and after a successful start; the failure
        // path leaves through the exception thrown in startCoreListener.
        setStepSucceed();
    }

    private void logCoreListenerDisabled() {
        log.info("Core connection listener disabled, skipping initialization");
    }

    private void startCoreListener() throws StepException {
        log.info("Initializing Core connection listener");

        // Declared outside the try so the catch can log it; it is still null there if reading the
        // port from the config file itself failed.
        Integer port = null;
        try {
            port = dravevanConfigFile.getTcpServerPort();
            // Saving the default means later boots read the same port from the file; a file that
            // already holds, say, 9000 uses 9000 and writes nothing.
            if (Objects.isNull(port)) {
                port = coreApi.getOpManagement().getDefaultTcpServerPort();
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
