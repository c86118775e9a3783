package software.pritanor.tcp.server;

import java.nio.channels.SocketChannel;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.serializer.Deserializer;
import org.springframework.core.serializer.Serializer;
import org.springframework.integration.ip.tcp.connection.DefaultTcpNioConnectionSupport;
import org.springframework.integration.ip.tcp.connection.TcpConnection;
import org.springframework.integration.ip.tcp.connection.TcpConnectionInterceptorFactoryChain;
import org.springframework.integration.ip.tcp.connection.TcpNioConnection;
import org.springframework.integration.ip.tcp.connection.TcpNioServerConnectionFactory;
import org.springframework.integration.ip.tcp.connection.TcpSender;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.integration.util.CompositeExecutor;

import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationConnectionInterceptor;
import software.pritanor.tcp.server.connection.serializer.ServerJsonSerializer;

/**
 * {@link TcpServer} on Spring Integration's NIO connection factory. Each connection gets its own
 * {@link ServerJsonSerializer}s and a {@link ServerNegotiationConnectionInterceptor} with a new
 * negotiation processor; a connection that has not negotiated within the negotiation timeout is
 * closed. Negotiated connections hand their data to the data receiver.
 */
public class SpringTcpServer implements TcpServer, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(SpringTcpServer.class);

    private static final long LISTEN_WAIT_MILLIS = 10_000;

    private final Map<String, TcpConnection> connections = new ConcurrentHashMap<>();

    private volatile TcpNioServerConnectionFactory factory;

    @Override
    public synchronized void startTcpServer(final TcpServerConfig config) throws TcpServerException {
        stop();
        log.info("Starting TCP server on port '{}'", config.getPort());

        final TcpNioServerConnectionFactory newFactory = new TcpNioServerConnectionFactory(config.getPort());
        newFactory.setSoTimeout(config.getSoTimeout());
        newFactory.setApplicationEventPublisher(config.getApplicationContext());
        newFactory.setTaskExecutor(new CompositeExecutor(config.getIoAcceptorExecutor(), config.getIoReaderExecutor()));
        newFactory.setTcpNioConnectionSupport(new DefaultTcpNioConnectionSupport() {
            @Override
            public TcpNioConnection createNewConnection(final SocketChannel socketChannel, final boolean server,
                                                        final boolean lookupHost, final ApplicationEventPublisher publisher,
                                                        final String factoryName) {
                return new OwnSerializerConnection(socketChannel, server, lookupHost, publisher, factoryName);
            }
        });

        final TcpConnectionInterceptorFactoryChain chain = new TcpConnectionInterceptorFactoryChain();
        chain.setInterceptor(() -> {
            final ServerNegotiationConnectionInterceptor interceptor = new ServerNegotiationConnectionInterceptor(
                    config.getApplicationContext(), config.getNegotiationProcessorFactory().get());
            config.getConnectionClosureTaskScheduler().schedule(() -> {
                if (interceptor.isOpen() && interceptor.isNegotiationRequired()) {
                    log.info("Closing connection '{}', not negotiated in time", interceptor.getConnectionId());
                    interceptor.close();
                }
            }, Instant.now().plusMillis(config.getNegotiationTimeout()));
            return interceptor;
        });
        newFactory.setInterceptorFactoryChain(chain);

        newFactory.registerListener(message -> {
            config.getDataReceiver().receiveData(message.getPayload());
            return false;
        });
        newFactory.registerSender(new TcpSender() {
            @Override
            public void addNewConnection(final TcpConnection connection) {
                connections.put(connection.getConnectionId(), connection);
            }

            @Override
            public void removeDeadConnection(final TcpConnection connection) {
                if (connections.remove(connection.getConnectionId()) != null) {
                    config.getConnectionCloseListener().onTcpConnectionClose(connection.getConnectionId());
                }
            }
        });
        newFactory.afterPropertiesSet();
        newFactory.start();

        final long deadline = System.currentTimeMillis() + LISTEN_WAIT_MILLIS;
        while (!newFactory.isListening() && newFactory.isRunning() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!newFactory.isListening()) {
            newFactory.stop();
            throw new TcpServerException("TCP server is not listening on port " + config.getPort(), null);
        }
        factory = newFactory;
        log.info("TCP server listening on port '{}'", newFactory.getPort());
    }

    @Override
    public boolean send(final Object data, final String connectionId) {
        final TcpConnection connection = connectionId == null ? null : connections.get(connectionId);
        if (connection == null || !connection.isOpen()) {
            log.warn("Unable to send '{}', connection '{}' not open", data.getClass().getSimpleName(), connectionId);
            return false;
        }
        try {
            connection.send(MessageBuilder.withPayload(data).build());
            return true;
        } catch (Exception e) {
            log.warn("Failed to send '{}' on connection '{}'", data.getClass().getSimpleName(), connectionId, e);
            return false;
        }
    }

    @Override
    public void destroy() {
        stop();
    }

    private synchronized void stop() {
        if (factory != null) {
            factory.stop();
            factory = null;
        }
    }

    /**
     * A connection with its own serializer and deserializer, in place of the factory's.
     */
    private static final class OwnSerializerConnection extends TcpNioConnection {

        OwnSerializerConnection(final SocketChannel socketChannel, final boolean server, final boolean lookupHost,
                                final ApplicationEventPublisher publisher, final String factoryName) {
            super(socketChannel, server, lookupHost, publisher, factoryName);
        }

        @Override
        public void setSerializer(final Serializer<?> serializer) {
            super.setSerializer(new ServerJsonSerializer());
        }

        @Override
        public void setDeserializer(final Deserializer<?> deserializer) {
            super.setDeserializer(new ServerJsonSerializer());
        }
    }
}
