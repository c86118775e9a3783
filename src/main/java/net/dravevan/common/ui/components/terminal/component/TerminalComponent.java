/*
 * Server side of a browser terminal built on a Vaadin JavaScript component; it opens a backend
 * connection, streams its data to the client and tracks the connection's state. The constructor
 * binds the component to its TerminalOptions as their data sender, sets up the xterm extensions
 * and starts the shared state at DISCONNECTED. connect() then obtains fresh connection details,
 * validates them, runs the configured connect action, schedules a periodic state check on a
 * single-thread executor and wires the client-to-server RPC for POLL or PUSH mode. Outgoing data
 * and state updates reach the client through UI.access because they may come from executor
 * threads; detach shuts the executor down, and the next connect starts a new one.
 */
package net.dravevan.common.ui.components.terminal.component;

import com.vaadin.annotations.JavaScript;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.shared.Registration;
import com.vaadin.ui.AbstractJavaScriptComponent;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.terminal.definition.ETerminalConnectionMode;
import net.dravevan.common.ui.components.terminal.definition.ETerminalConnectionState;
import net.dravevan.common.ui.components.terminal.definition.EXtermExtensionDefinition;
import net.dravevan.common.ui.components.terminal.exception.TerminalComponentInvalidConfigException;
import net.dravevan.common.ui.components.terminal.extension.XtermJsExtension;
import net.dravevan.common.ui.components.terminal.handler.TerminalComponentPollHandler;
import net.dravevan.common.ui.components.terminal.handler.TerminalComponentPushHandler;
import net.dravevan.common.ui.components.terminal.misc.TerminalConnectionChangedListener;
import net.dravevan.common.ui.components.terminal.misc.TerminalDataListener;
import net.dravevan.common.ui.components.terminal.misc.TerminalDataSender;
import net.dravevan.common.ui.components.terminal.rpc.TerminalCommandDataClientRpc;
import net.dravevan.common.ui.components.terminal.rpc.TerminalDataClientRpc;
import net.dravevan.common.ui.components.terminal.rpc.TerminalDataServerRpc;
import net.dravevan.common.ui.components.terminal.state.TerminalComponentState;

import software.pritanor.common.domain.utils.ComparableConditionUtils;

/**
 * The JavaScript and StyleSheet annotations make Vaadin load the client-side terminal scripts and
 * CSS together with the component.
 */
@Slf4j
@ToString(of = {"executorService", "initializedConnectionModes", "options", "connectionStateResolverTask", "connectionDetails"})
@JavaScript({"vaadin://js/terminal-component/terminal-component.js", "vaadin://js/terminal-component/terminal-component-overlays.js"})
@StyleSheet("vaadin://css/terminal-component/terminal-component.css")
public class TerminalComponent extends AbstractJavaScriptComponent implements TerminalDataSender {

    private static final long serialVersionUID = 2695166048740250541L;

    // Single thread that runs the periodic connection state check; detach shuts it down, and
    // initializeConnectionStateResolver replaces it when it finds it shut down.
    private transient ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    // Holds one handler per mode, so a reconnect in POLL mode reuses it and its RPC is
    // registered only once; a reconnect in PUSH mode replaces it with one for the new details.
    private final transient Map<ETerminalConnectionMode, Object> initializedConnectionModes = new EnumMap<>(ETerminalConnectionMode.class);
    @Getter
    private final transient TerminalOptions options;

    // Handle of the running state check, kept so that a later connect can cancel it before it
    // schedules a new one.
    private transient ScheduledFuture<?> connectionStateResolverTask;
    @Getter
    private transient TerminalConnectionDetails connectionDetails;

    public TerminalComponent(@NonNull TerminalOptions options) {
        this.options = options;

        // register this component as the data sender of the options
        options.setDataSender(this);

        this.setId("terminal-component-" + this.hashCode());
        // Extensions are set up here once per component, while connect can run many times.
        initializeExtensions();

        // initialize state to prevent NullPointerExceptions
        getState().setTerminalConnectionState(ETerminalConnectionState.DISCONNECTED.name());
        this.setSizeFull();
    }

    public void connect() {
        log.debug("[TerminalComponent] # connect procedure started.");
        // Details are fetched anew on every connect, so a reconnect can switch host, credentials
        // or mode.
        this.connectionDetails = options.getTerminalConnectionDetailsProvider().obtain();
        // Throws TerminalComponentInvalidConfigException when the details are incomplete, before
        // any connect action runs.
        validateConnectionDetails();

        options.getConnectAction()
                .connect(options, this.connectionDetails);

        // schedule the connection state resolver task for the new connection
        initializeConnectionStateResolver();

        // Runs after the resolver task is scheduled; in POLL mode it swaps in the poll handler as
        // resolver, and the task picks it up because it reads connectionDetails and its resolver
        // on every run.
        initializeFrontendRPCs();

        log.debug("[TerminalComponent] # connected.");
    }

    private void initializeConnectionStateResolver() {
        log.debug("[TerminalComponent] # initializeConnectionStateResolver started.");

        // A task still pending from an earlier connect is cancelled with interruption, so only one
        // check runs against the current details.
        if (this.connectionStateResolverTask != null
                && !this.connectionStateResolverTask.isDone()
                && !this.connectionStateResolverTask.isCancelled()) {
            log.debug("[TerminalComponent] # initializeConnectionStateResolver "
                    + "-Cancelling previous connectionStateResolverTask.");
            this.connectionStateResolverTask.cancel(true);
        }

        if (this.connectionDetails.getConnectionStateResolver() == null) {
            log.warn("[TerminalComponent] # initializeConnectionStateResolver - Can't create connectionStateResolverTask, resolver is missing.");
            return;
        }

        log.debug("[TerminalComponent] # initializeConnectionStateResolver - scheduling connectionStateResolverTask.");
        // A shut-down executor rejects new tasks with RejectedExecutionException, so it is
        // replaced here.
        if (this.executorService.isShutdown()) {
            this.executorService = Executors.newScheduledThreadPool(1);
        }
        // No initial delay and 500 ms between the end of one check and the start of the next. A
        // failing check is logged and the next check still runs.
        this.connectionStateResolverTask = executorService
                .scheduleWithFixedDelay(
                        () -> {
                            // The catch is needed because scheduleWithFixedDelay suppresses all
                            // later runs once a run throws.
                            try {
                                // Runs on the executor thread, not under the UI lock;
                                // onConnectionStateChanged takes the lock itself.
                                onConnectionStateChanged(connectionDetails.getConnectionStateResolver().checkConnectionState());
                            } catch (RuntimeException e) {
                                log.error("[TerminalComponent] # connectionStateResolverTask - state check failed.", e);
                            }
                        }
                        , 0
                        , 500
                        , TimeUnit.MILLISECONDS
                );

        log.debug("[TerminalComponent] # initializeConnectionStateResolver started.");
    }

    private void initializeExtensions() {
        XtermJsExtension.getInstance(this);

        for (EXtermExtensionDefinition extension : this.options.getExtensions()) {
            log.debug("[TerminalComponent] Initializing extension: '{}'", extension.name());
            extension.createXtermAddon(this);
        }
        this.getState().setEnabledExtensions(options.getExtensions());
    }

    private void initializeFrontendRPCs() {
        log.debug("[TerminalComponent] # initializeFrontendRPCs started.");
        // The mode name goes into the shared state on every call, including reconnects that reuse
        // a handler.
        this.getState().setConnectionMode(this.connectionDetails.getConnectionMode().name());

        if (this.initializedConnectionModes.containsKey(this.connectionDetails.getConnectionMode())) {
            log.debug("[TerminalComponent] Connection mode handler for: '{}' already initialized.", this.connectionDetails.getConnectionMode());
        }
        if (this.connectionDetails.getConnectionMode().equals(ETerminalConnectionMode.POLL)) {
            if (this.initializedConnectionModes.containsKey(ETerminalConnectionMode.POLL)) {
                log.debug("[TerminalComponent] Reinitializing TerminalComponentPollHandler");

                // Reuse keeps the single RPC registered earlier, which still points at this same
                // handler, and only restarts its fetch job with the new details.
                TerminalComponentPollHandler pollHandler = (TerminalComponentPollHandler) this.initializedConnectionModes
                        .get(ETerminalConnectionMode.POLL);

                pollHandler.scheduleFetchJob(this.connectionDetails, this);
                // From here on, the poll handler, not the resolver from the provider, answers the
                // periodic state checks.
                this.connectionDetails.setConnectionStateResolver(pollHandler);
                return;
            }
            log.debug("[TerminalComponent] Initializing TerminalComponentPollHandler");

            // input and output streams are defined
            // the component can autonomously poll and push data to the terminal instance.
            TerminalComponentPollHandler pollHandler = new TerminalComponentPollHandler();
            // The intersection cast makes the method reference Serializable as well as a
            // TerminalDataServerRpc; client input is routed to the handler's writeToOutputStream.
            this.registerRpc((TerminalDataServerRpc & Serializable) pollHandler::writeToOutputStream);
            pollHandler.scheduleFetchJob(this.connectionDetails, this);
            this.connectionDetails.setConnectionStateResolver(pollHandler);

            // Stored so that the next POLL connect takes the reuse branch above instead of
            // registering a second RPC.
            this.initializedConnectionModes.put(ETerminalConnectionMode.POLL, pollHandler);
            return;
        } else if (this.connectionDetails.getConnectionMode().equals(ETerminalConnectionMode.PUSH)) {
            if (this.initializedConnectionModes.containsKey(ETerminalConnectionMode.PUSH)) {
                log.debug("[TerminalComponent] Reinitializing TerminalComponentPushHandler");
            } else {
                log.debug("[TerminalComponent] Initializing TerminalComponentPushHandler");
            }

            // Each PUSH connect registers the RPC again for the new handler, and the resolver from
            // the connection details stays in place because nothing here replaces it.
            final TerminalComponentPushHandler pushHandler = new TerminalComponentPushHandler(this.connectionDetails);
            this.registerRpc((TerminalDataServerRpc & Serializable) pushHandler::onDataReceived);

            this.initializedConnectionModes.put(ETerminalConnectionMode.PUSH, pushHandler);
        }

        // A mode that is neither POLL nor PUSH leaves no RPC registered and reaches this log
        // directly.
        log.debug("[TerminalComponent] # initializeFrontendRPCs finished.");
    }

    @Override
    public void sendData(final byte[] data) {
        log.trace("[TerminalComponent] # sendData - data: '{}'", new String(data));

        // The payload is sent as Base64 text, so arbitrary bytes, not only valid text, fit the
        // string parameter of fromServer.
        String base64encoded = Base64.getEncoder().encodeToString(data);
        // UI.access runs the RPC call under the session lock, so this can be called from
        // background threads; it needs the component to be attached, because getUI() returns null
        // otherwise.
        getUI().access(() -> {
            getRpcProxy(TerminalDataClientRpc.class)
                    .fromServer(base64encoded);
        });
        log.trace("[TerminalComponent] # sendData(byte[]) Pending access queue: '{}'",
                getSession().getPendingAccessQueue());
    }

    @Override
    public void sendData(@NonNull final String data) {
        log.trace("[TerminalComponent] # sendData - data: '{}'", data);

        // Text is encoded as UTF-8 before Base64, so a String and its UTF-8 bytes passed to the
        // other overload produce the same payload.
        String base64encoded = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        getUI().access(() -> {
            getRpcProxy(TerminalDataClientRpc.class)
                    .fromServer(base64encoded);
        });
        log.trace("[TerminalComponent] # sendData(String) Pending access queue: '{}'",
                getSession().getPendingAccessQueue());
    }

    @Override
    public void sendTerminalCommand(@NonNull final String data) {
        log.trace("[TerminalComponent] # sendTerminalCommand - data: '{}'", data);
        // An empty command is refused with an error notification and nothing is sent; for example,
        // a supplier that returns "" ends here.
        if (data.isEmpty()) {
            log.warn("[TerminalComponent] # sendTerminalCommand - rejected to send empty data!");
            UiUtils.showSanitizedNotification(
                    "Can't send command to terminal.",
                    "Command is not specified for this device type.",
                    Notification.Type.ERROR_MESSAGE
            );
            return;
        }

        String base64encoded = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        getUI().access(() -> {
            getRpcProxy(TerminalCommandDataClientRpc.class).sendTerminalCommand(base64encoded);
        });
        log.trace("[TerminalComponent] # sendTerminalCommand Pending access queue: '{}'",
                getSession().getPendingAccessQueue());
    }

    @Override
    public void sendTerminalCommand(@Nullable final Supplier<String> commandSupplier) {
        log.trace("[TerminalComponent] # sendTerminalCommand - from commandSupplier: '{}'", commandSupplier);

        if (commandSupplier == null) {
            log.warn("[TerminalComponent] # sendTerminalCommand - unable to retrieve data, command supplier is not defined!");
            return;
        }

        // A supplier that returns null fails the @NonNull check of the String overload with
        // NullPointerException, while an empty result gets the notification.
        sendTerminalCommand(commandSupplier.get());
    }

    public Registration addDataListener(@NonNull final TerminalDataListener listener) {
        log.debug("[TerminalComponent] # addDataListener - registered data listener: '{}'", listener);
        // Delegates to the current connection details, so it must follow connect; a reconnect that
        // obtains a different details object does not carry earlier listeners over.
        return this.connectionDetails.addDataListener(listener);
    }

    private void onConnectionStateChanged(@NonNull ETerminalConnectionState connectionState) {
        // The change test runs outside the UI lock on the resolver thread, and only a reported
        // change queues an update, so a steady state adds no UI access every 500 ms.
        if (getState().isTerminalConnectionStateChanged(connectionState)) {
            log.debug("[TerminalComponent] onConnectionStateChanged: '{}'", connectionState);

            getUI().access(() -> {
                // State and listeners are updated inside the same access task, so listeners run
                // under the session lock and see the new state already set.
                getState().setTerminalConnectionState(connectionState.name());
                for (TerminalConnectionChangedListener listener : this.options.getConnectionChangedListeners()) {
                    listener.onTerminalConnectionStateChanged(connectionState);
                }
            });
        }
    }

    private void validateConnectionDetails() {
        log.debug("[TerminalComponent] # checkConnectionDetails started.");

        String error = null;

        // Each check below overwrites error, so when several fail only the last one is reported;
        // for example, a missing password with port 0 reports the port.
        if (ComparableConditionUtils.isAtLeastOneEmpty(
                this.connectionDetails.getHost(),
                this.connectionDetails.getUser(),
                this.connectionDetails.getPassword())
        ) {
            error = "[TerminalComponent] missing 'host', 'user' or 'password'!";
        }
        if (this.connectionDetails.getPort() <= 0) {
            error = "[TerminalComponent] invalid port: '" + this.connectionDetails.getPort() + "'!";
        }
        // A missing resolver fails here even in POLL mode, where the poll handler later replaces
        // it.
        if (this.connectionDetails.getConnectionStateResolver() == null) {
            error = "[TerminalComponent] Required ConnectionStateResolver is NOT provided!";
        }
        if (this.options.getProtocolProvider() == null) {
            error = "[TerminalComponent] Required ProtocolProvider is NOT provided!";
        }
        // when connection mode is POLL
        if (error == null && this.connectionDetails.getConnectionMode().equals(ETerminalConnectionMode.POLL)) {
            // Mode checks run only when the common checks passed; each returns the first problem
            // it finds, or null.
            error = validatePollSetting();
        }
        // when connection mode is PUSH
        if (error == null && this.connectionDetails.getConnectionMode().equals(ETerminalConnectionMode.PUSH)) {
            error = validatePushSettings();
        }

        if (error != null && !error.isEmpty()) {
            log.error(error);
            throw new TerminalComponentInvalidConfigException(error);
        }
        log.debug("[TerminalComponent] # checkConnectionDetails finished.");
    }

    private String validatePollSetting() {
        if (this.connectionDetails.getInputStream() == null || this.connectionDetails.getOutputStream() == null) {
            return "[TerminalComponent] Input and Output streams have to be defined, when the ETerminalConnectionMode.POLL is used!";
        }
        // Zero passes both rate checks; only a negative rate or initial delay is rejected.
        if (this.connectionDetails.getOutputStreamDataFetchRateMillis() < 0) {
            return "[TerminalComponent] outputStreamDataFetchRateMillis can't be a negative number, " +
                    "when the ETerminalConnectionMode.POLL is used!";
        }
        if (this.connectionDetails.getOutputStreamDataFetchInitialDelayMillis() < 0) {
            return "[TerminalComponent] outputStreamDataFetchInitialDelayMillis can't be a negative number, " +
                    "when the ETerminalConnectionMode.POLL is used!";
        }
        if (this.connectionDetails.getIsChannelClosedSupplier() == null) {
            return "[TerminalComponent] isChannelClosedSupplier can't be null, when the ETerminalConnectionMode.POLL is used!";
        }
        // A missing exit status supplier is only logged and does not fail validation.
        if (this.connectionDetails.getChannelExitStatusSupplier() == null) {
            log.warn("[TerminalComponent] channelExitStatusSupplier is NOT provided!");
        }

        return null;
    }

    private String validatePushSettings() {
        if (this.options.getDataSender() == null) {
            return "[TerminalComponent] Required DataSender is NOT specified!";
        }
        if (connectionDetails.getDataListeners().isEmpty()) {
            log.warn("[TerminalComponent] isChannelClosedSupplier can't be null, when the ETerminalConnectionMode.POLL is used!");
        }
        return null;
    }

    @Override
    protected TerminalComponentState getState() {
        // The cast holds because Vaadin creates the state object from the return type of this
        // override.
        return (TerminalComponentState) super.getState();
    }

    public ETerminalConnectionState getTerminalConnectionState() {
        // valueOf needs the stored name to be an enum constant; the shown code only stores
        // constant names, starting with DISCONNECTED in the constructor.
        return ETerminalConnectionState.valueOf(this.getState().getTerminalConnectionState());
    }

    @Override
    public void detach() {
        if (!this.executorService.isShutdown() || !executorService.isTerminated()) {
            // With the default policy, shutdown also drops the periodic state resolver. The
            // next connect creates a new executor before scheduling.
            this.executorService.shutdown();
        }
        super.detach();
    }
}
