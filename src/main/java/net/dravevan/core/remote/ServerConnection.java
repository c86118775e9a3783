package net.dravevan.core.remote;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.SmartLifecycle;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.RequestReceiver;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.negotiation.finalize.NegotiationDone;
import software.pritanor.core_api.negotiation.init.SessionInitRequest;
import software.pritanor.core_api.negotiation.init.SessionInitResponse;
import software.pritanor.core_api.negotiation.synchronize.Operation;
import software.pritanor.core_api.negotiation.synchronize.SessionSyncRequest;
import software.pritanor.core_api.negotiation.synchronize.SessionSyncResponse;
import software.pritanor.core_api.operation.DiscardJobRequest;
import software.pritanor.crypto.StringCryptor;
import software.pritanor.crypto.StringCryptorFactory;
import software.pritanor.tcp.security.AccessKeyException;
import software.pritanor.tcp.security.AccessKeyHolder;
import software.pritanor.tcp.security.DefaultAccessKeyFactory;
import software.pritanor.tcp.security.ValidationStringUtils;
import software.pritanor.tcp.server.connection.serializer.ServerJsonSerializer;

/**
 * The remote Core's link to the server: connects with the zone's access key, negotiates (session
 * init with the validation string both sides prove they know, session sync of the jobs still
 * running here), then hands the server's requests to the Core's request receiver and sends the
 * Core's responses and a heartbeat back. A dropped link is connected and negotiated again.
 */
public class ServerConnection implements SmartLifecycle, ResponseSender {

    private static final Logger log = LoggerFactory.getLogger(ServerConnection.class);

    private final CoreProperties coreProperties;
    private final RequestReceiver coreRequestReceiver;
    private final ResponseSender coreForwardingResponseSender;
    private final JobRegistry jobRegistry;
    private final AccessKeyHolder accessKey;

    private volatile boolean running;
    private volatile Socket socket;
    private volatile OutputStream output;
    private volatile ServerJsonSerializer writer;
    private Thread thread;
    private ScheduledExecutorService heartbeat;

    public ServerConnection(final CoreProperties coreProperties,
                            final RequestReceiver coreRequestReceiver,
                            @Qualifier("coreForwardingResponseSender") final ResponseSender coreForwardingResponseSender,
                            final JobRegistry jobRegistry) throws AccessKeyException {
        this.coreProperties = coreProperties;
        this.coreRequestReceiver = coreRequestReceiver;
        this.coreForwardingResponseSender = coreForwardingResponseSender;
        this.jobRegistry = jobRegistry;
        this.accessKey = new DefaultAccessKeyFactory().createFrom(coreProperties.getAccessKey());
        Objects.requireNonNull(coreProperties.getServerAddress(), "dravevan.core.server-address is not set");
    }

    @Override
    public void start() {
        running = true;
        thread = new Thread(this::connectWhileRunning, "server-connection");
        thread.start();
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "server-heartbeat"));
        heartbeat.scheduleWithFixedDelay(() -> write(ServerJsonSerializer.HEARTBEAT),
                coreProperties.getHeartbeatInterval(), coreProperties.getHeartbeatInterval(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop() {
        running = false;
        heartbeat.shutdownNow();
        closeSocket();
        thread.interrupt();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void sendResponse(final CoreResponse response) {
        if (!write(response)) {
            log.warn("Unable to send '{}' of operation '{}', not connected", response.getClass().getSimpleName(), response.getOpId());
        }
    }

    @Override
    public void setDelegate(final ResponseSender responseSender) {
        // the link is the last sender
    }

    private void connectWhileRunning() {
        while (running) {
            try {
                connectAndServe();
            } catch (Exception e) {
                if (running) {
                    log.warn("Connection to server '{}:{}' failed: {}", coreProperties.getServerAddress(), coreProperties.getServerPort(), e.toString());
                }
            } finally {
                coreForwardingResponseSender.setDelegate(null);
                closeSocket();
            }
            if (running) {
                try {
                    Thread.sleep(coreProperties.getReconnectDelay());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void connectAndServe() throws IOException {
        final Socket newSocket = new Socket();
        newSocket.connect(new InetSocketAddress(coreProperties.getServerAddress(), coreProperties.getServerPort()),
                coreProperties.getConnectTimeout());
        socket = newSocket;
        final InputStream input = new BufferedInputStream(newSocket.getInputStream());
        final ServerJsonSerializer reader = new ServerJsonSerializer();
        output = new BufferedOutputStream(newSocket.getOutputStream());
        writer = new ServerJsonSerializer();
        log.info("Connected to server '{}', negotiating", newSocket.getRemoteSocketAddress());

        final StringCryptor cryptor = new StringCryptorFactory().get(accessKey.getCommunicationEncryptionKey());
        final SessionInitRequest init = new SessionInitRequest();
        init.setCoreId(accessKey.getCoreId());
        init.setCoreVersion(coreProperties.getVersion());
        init.setCoreApiVersion(coreProperties.getApiVersion());
        init.setValidationString(cryptor.encrypt(ValidationStringUtils.appendSuffix(accessKey.getValidationString())));
        writeOrFail(init);
        writer.setStringCryptor(cryptor);
        reader.setStringCryptor(cryptor);

        final SessionInitResponse initResponse = read(reader, input, SessionInitResponse.class);
        final String serverValidationString = ValidationStringUtils.removeSuffix(cryptor.decrypt(initResponse.getValidationString()));
        if (!accessKey.getValidationString().equals(serverValidationString)) {
            throw new IOException("Server did not prove the access key");
        }

        final SessionSyncRequest sync = new SessionSyncRequest();
        final Map<String, Operation> ops = new HashMap<>();
        final Map<String, String> opZones = new HashMap<>();
        for (Job job : jobRegistry.getJobs()) {
            final Operation op = ops.computeIfAbsent(job.getKey().getOperationId(), id -> {
                final Operation newOp = new Operation();
                newOp.setId(id);
                return newOp;
            });
            op.getJobIds().add(job.getKey().getJobId());
            opZones.put(job.getKey().getOperationId(), job.getKey().getZoneId());
        }
        sync.getOps().addAll(ops.values());
        writeOrFail(sync);
        final SessionSyncResponse syncResponse = read(reader, input, SessionSyncResponse.class);
        for (Operation op : syncResponse.getOps()) {
            log.info("Discarding operation '{}' the server no longer knows", op.getId());
            final DiscardJobRequest discard = new DiscardJobRequest();
            discard.setOpId(op.getId());
            discard.setZoneId(opZones.get(op.getId()));
            discard.setJobs(op.getJobIds());
            if (discard.getZoneId() != null) {
                coreRequestReceiver.receiveRequest(discard);
            }
        }
        writeOrFail(new NegotiationDone());
        coreForwardingResponseSender.setDelegate(this);
        log.info("Negotiated with server '{}'", newSocket.getRemoteSocketAddress());

        while (running) {
            final Object data = reader.deserialize(input);
            if (data instanceof CoreRequest) {
                coreRequestReceiver.receiveRequest((CoreRequest) data);
            } else {
                log.warn("Unable to handle data of type '{}'", data.getClass().getSimpleName());
            }
        }
    }

    private <T> T read(final ServerJsonSerializer reader, final InputStream input, final Class<T> type) throws IOException {
        final Object data = reader.deserialize(input);
        if (!type.isInstance(data)) {
            throw new IOException("Expected '" + type.getSimpleName() + "' but received '" + data.getClass().getSimpleName() + "'");
        }
        return type.cast(data);
    }

    private void writeOrFail(final Object data) throws IOException {
        if (!write(data)) {
            throw new IOException("Unable to send '" + data.getClass().getSimpleName() + "'");
        }
    }

    private synchronized boolean write(final Object data) {
        final OutputStream out = output;
        if (out == null) {
            return false;
        }
        try {
            writer.serialize(data, out);
            return true;
        } catch (IOException e) {
            log.warn("Failed to send '{}': {}", data.getClass().getSimpleName(), e.toString());
            closeSocket();
            return false;
        }
    }

    private synchronized void closeSocket() {
        output = null;
        final Socket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                log.debug("Failed to close socket", e);
            }
        }
    }
}
