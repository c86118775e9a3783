package net.dravevan.common.ui.components.terminal.handler;

import lombok.NonNull;

import net.dravevan.common.ui.components.terminal.component.TerminalConnectionDetails;
import net.dravevan.common.ui.components.terminal.misc.TerminalDataListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for a terminal component that propagates data received from the terminal client to the registered
 * data listeners
 */
public class TerminalComponentPushHandler {

    private static final Logger log = LoggerFactory.getLogger(TerminalComponentPushHandler.class);

    private final TerminalConnectionDetails connectionDetails;

    /**
     * Listeners are not copied here; they are fetched from connectionDetails on every call.
     */
    public TerminalComponentPushHandler(@NonNull final TerminalConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    /**
     * Handle received pushed data from terminal client
     *
     * @param data received data from client
     */
    public void onDataReceived(@NonNull final String data) {
        // Listeners get the data in iteration order. An exception from one listener stops delivery
        // to the listeners after it.
        for (TerminalDataListener dataListener : connectionDetails.getDataListeners()) {
            log.trace("[TerminalComponentPushHandler] Propagating terminal data: '{}' to listener: '{}'",
                    data, dataListener);
            // pass the incoming data on to the listener
            dataListener.onTerminalDataReceived(data);
        }
    }
}
