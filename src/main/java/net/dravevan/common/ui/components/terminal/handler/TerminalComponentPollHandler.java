package net.dravevan.common.ui.components.terminal.handler;

import com.vaadin.server.ClientConnector;
import com.vaadin.shared.Registration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lombok.NonNull;

import net.dravevan.common.ui.components.terminal.component.TerminalComponent;
import net.dravevan.common.ui.components.terminal.component.TerminalConnectionDetails;
import net.dravevan.common.ui.components.terminal.definition.ETerminalConnectionState;
import net.dravevan.common.ui.components.terminal.misc.TerminalConnectionStateResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Output handler for a terminal component that polls data from the connection's input stream and is responsible for
 * the transport of data from the backend of a terminal all the way to the frontend and vice-versa
 */
public class TerminalComponentPollHandler implements ClientConnector.DetachListener, TerminalConnectionStateResolver {

    private static final Logger log = LoggerFactory.getLogger(TerminalComponentPollHandler.class);

    /**
     * One pool of 64 threads is shared by every handler and is not shut down here. Each handler's
     * task keeps running until dispose cancels it.
     */
    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newScheduledThreadPool(64);

    /**
     * Atomic because the polling thread writes it while other threads read it through
     * checkConnectionState.
     */
    private final AtomicReference<ETerminalConnectionState> connectionState =
            new AtomicReference<>(ETerminalConnectionState.DISCONNECTED);

    /**
     * Holds bytes read from the input stream until the terminal can take them. Only the polling
     * task touches it.
     */
    private final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

    private TerminalConnectionDetails connectionDetails;
    private TerminalComponent terminal;

    private ScheduledFuture<?> scheduledTask;
    private Registration terminalAttachRegistration;

    /**
     * Initialize a scheduled fetch job that polls data from the connected input stream and sends the fetched data to
     * the terminal component.
     * <p>
     * Once the channel has been closed by the backend, this service automatically disposes all the used
     * resources and sets the connection state to {@link ETerminalConnectionState#DISCONNECTED}.
     *
     * @param connectionDetails {@link TerminalConnectionDetails} for this terminal component
     * @param terminal          terminal component instance that requested the initialization of this fetch job
     */
    public void scheduleFetchJob(@NonNull final TerminalConnectionDetails connectionDetails,
                                 @NonNull final TerminalComponent terminal) {

        // The polling task and writeToOutputStream both read these fields, so they are set before
        // the task is scheduled.
        this.connectionDetails = connectionDetails;
        this.terminal = terminal;

        log.debug("[TerminalComponentPollHandler] # scheduleFetchJob - connectionDetails: '{}'", connectionDetails);
        // Rescheduling replaces any earlier task, so each handler runs only one poll at a time.
        if (scheduledTask != null && (!scheduledTask.isCancelled() || !scheduledTask.isDone())) {
            log.debug("[TerminalComponentPollHandler] # scheduleFetchJob - cancelled previous task");
            scheduledTask.cancel(true);
        }

        // create scheduledTask for this component instance
        this.scheduledTask = EXECUTOR_SERVICE.scheduleAtFixedRate(this::readFromInputStream,
                connectionDetails.getOutputStreamDataFetchInitialDelayMillis(),
                connectionDetails.getOutputStreamDataFetchRateMillis(), TimeUnit.MILLISECONDS);

        // once the terminal is attached, dispose this handler when its UI gets detached
        this.terminalAttachRegistration = terminal.addAttachListener(
                (ClientConnector.AttachListener & Serializable) event -> {
                    // The field is only assigned after addAttachListener returns. Without this
                    // check, remove below would be called on null.
                    if (this.terminalAttachRegistration == null) {
                        return;
                    }

                    terminal.getUI().addDetachListener(this);
                    // One-shot: the listener removes itself, so the UI detach listener is added
                    // only once.
                    terminalAttachRegistration.remove();
                }
        );

        log.debug("[TerminalComponentPollHandler] # scheduleFetchJob - done.");
    }

    /**
     * Call to write specified client data to the connected {@link OutputStream}. Decodes the given data from BASE64
     *
     * @param data data received from a terminal client and encoded in BASE64
     */
    public void writeToOutputStream(final String data) {
        // handle BASE64 decoding of sent data
        final byte[] decodedData = Base64.getDecoder().decode(data);
        // Decode throws IllegalArgumentException on invalid BASE64, which the IOException catch
        // below does not handle. The default-charset string is only used for logging; the raw
        // bytes are written.
        final String decodedString = new String(decodedData);
        log.trace("[TerminalComponentPollHandler] Received terminal client data: '{}'", decodedString);

        // write client data to a suitable output stream
        try {
            // Needs connectionDetails, which only scheduleFetchJob sets.
            final OutputStream outputStream = connectionDetails.getOutputStream().get();
            outputStream.write(decodedData, 0, decodedData.length);
            // Flushing sends the bytes to the backend now instead of leaving them in a buffer.
            outputStream.flush();
        } catch (IOException e) {
            log.error("[TerminalComponentPollHandler] Error during writeToOutputStream execution: ", e);
        }
    }

    /**
     * Call to read available data from the connected {@link InputStream}. If the channel has been closed, check
     * input stream as well as input error stream for any outstanding data before disposing
     */
    public void readFromInputStream() {
        // Read first, then check for close, so bytes that arrive just before the channel closes
        // are still read. Dispose waits until both the input stream and the error stream report no
        // available bytes.
        try {
            // check if there are some data to be read from a suitable input stream
            final InputStream inputStream = connectionDetails.getInputStream().get();
            readAvailable(inputStream);

            // check if channel has been closed already -> if so, dispose this service
            if (Boolean.TRUE.equals(connectionDetails.getIsChannelClosedSupplier().get())) {

                // read outstanding data from the input error stream, so it cannot hold off disposing
                final InputStream errorStream = connectionDetails.getInputErrorStream().get();
                readAvailable(errorStream);

                // check for outstanding data on input stream & input error stream
                if (inputStream.available() > 0 || errorStream.available() > 0) {
                    // not all data have been read from one of the channel's input streams -> do not terminate yet
                    return;
                }

                // dump channel's exit status
                log.trace("[TerminalComponentPollHandler] exit-status: "
                        + connectionDetails.getChannelExitStatusSupplier().get());

                // send any buffered data to the terminal before finishing up
                if (outputBuffer.size() != 0 && terminal.isAttached() && terminal.getUI() != null) {
                    terminal.sendData(outputBuffer.toByteArray());
                    outputBuffer.reset();
                }

                // all available data has been read -> finish up
                dispose();
                return;
            }

            // send data to the terminal, if we have something to send
            if (outputBuffer.size() != 0) {
                // While the terminal is detached or has no UI, data stays buffered for a later
                // tick. The state is not marked CONNECTED meanwhile.
                if (!terminal.isAttached()) {
                    return;
                }

                if (terminal.getUI() == null) {
                    return;
                }

                log.trace("[TerminalComponentPollHandler] Sending data: '{}'", outputBuffer);
                terminal.sendData(outputBuffer.toByteArray());
                // Cleared only after sending, so no byte is sent twice.
                outputBuffer.reset();
            }

            // update connection status
            connectionState.set(ETerminalConnectionState.CONNECTED);

        } catch (IOException e) {
            // Catching keeps the task alive, because scheduleAtFixedRate stops all later runs once
            // an exception escapes. Unchecked exceptions are not caught here.
            log.error("[TerminalComponentPollHandler] Error during readFromInputStream execution: ", e);
        }
    }

    /**
     * Reads only what available() reports into the output buffer, so a poll never blocks a shared
     * pool thread waiting for input.
     */
    private void readAvailable(final InputStream stream) throws IOException {
        while (stream.available() > 0) {
            int i = stream.read();
            // -1 means end of stream.
            if (i == -1) {
                break;
            }
            outputBuffer.write(i);
        }
    }

    /**
     * Dispose this handler's remaining resources and set the connection state to {@link
     * ETerminalConnectionState#DISCONNECTED}
     */
    public void dispose() {
        // set disconnected state -> intentional disconnect of the parent terminal component
        connectionState.set(ETerminalConnectionState.DISCONNECTED);

        // terminate scheduled task for this component instance
        if (scheduledTask != null && !scheduledTask.isCancelled()) {
            // When dispose runs from inside the polling task, cancel(true) interrupts that task's
            // own thread.
            scheduledTask.cancel(true);
        }

        // terminate terminal attach registration (unsubscribe from attach listener)
        if (terminalAttachRegistration != null) {
            terminalAttachRegistration.remove();
        }
    }

    /*****************************************************************************************
     * Vaadin event listener methods
     ****************************************************************************************/

    /**
     * Interface method for {@link ClientConnector.DetachListener} - called when the UI containing the terminal
     * is detached.
     * <p>
     * In this case, disposes this handler's resources
     */
    @Override
    public void detach(final ClientConnector.DetachEvent event) {
        // Stops polling on the shared executor once the UI holding the terminal is gone.
        dispose();
    }

    /*****************************************************************************************
     * Connection state
     ****************************************************************************************/

    /**
     * Check current connection state, one of {@link ETerminalConnectionState}. Intended for periodical checks of
     * terminal's state from any subscribed listeners.
     *
     * @return currently tracked {@link ETerminalConnectionState} of this component's terminal
     */
    @Override
    @NonNull
    public ETerminalConnectionState checkConnectionState() {
        // Reports DISCONNECTED until a poll finishes without returning early, and again after
        // dispose.
        return connectionState.get();
    }
}
