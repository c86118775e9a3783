package software.pritanor.tcp.server;

import java.util.concurrent.Executor;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.TaskScheduler;

import software.pritanor.tcp.DataReceiver;
import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationProcessorFactory;

/**
 * Settings of a {@link TcpServer}. Timeouts are in milliseconds.
 */
@Getter
@Builder
public class TcpServerConfig {

    private final int port;
    /**
     * A connection that receives nothing for this long is closed.
     */
    private final int soTimeout;
    /**
     * A connection that has not negotiated after this long is closed.
     */
    private final int negotiationTimeout;
    @NonNull
    private final ApplicationContext applicationContext;
    @NonNull
    private final TaskScheduler connectionClosureTaskScheduler;
    @NonNull
    private final ServerNegotiationProcessorFactory negotiationProcessorFactory;
    @NonNull
    private final DataReceiver dataReceiver;
    @NonNull
    private final Executor ioAcceptorExecutor;
    @NonNull
    private final Executor ioReaderExecutor;
    @NonNull
    private final ConnectionCloseListener connectionCloseListener;
}
