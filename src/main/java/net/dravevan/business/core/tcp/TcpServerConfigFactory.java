/*
 * Holds the shared server components once and builds a TcpServerConfig for any port on request.
 * Instances come from the generated builder, since the all-args constructor is package-private,
 * and every @NonNull component is null-checked there, so get always has every component. Each get
 * call builds a fresh config that differs only in port, and reads the socket and negotiation
 * timeouts from the core properties at that moment.
 */
package net.dravevan.business.core.tcp;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreProperties;

import org.springframework.context.ApplicationContext;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

import software.pritanor.tcp.DataReceiver;
import software.pritanor.tcp.server.ConnectionCloseListener;
import software.pritanor.tcp.server.TcpServerConfig;
import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationProcessorFactory;

/**
 * Factory for creating {@link TcpServerConfig} with all required components.
 * <p>
 * This factory-like object is just a syntax sugar to be able to create commonly used {@link TcpServerConfig} objects
 * for a given port.
 *
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class TcpServerConfigFactory {

    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final ApplicationContext applicationContext;
    @NonNull
    private final ThreadPoolTaskScheduler connectionClosureTaskScheduler;
    @NonNull
    private final DataReceiver dataReceiver;
    @NonNull
    private final ServerNegotiationProcessorFactory negotiationProcessorFactory;
    /**
     * The acceptor executor must be a ThreadPoolTaskExecutor, while the reader executor may be any
     * TaskExecutor.
     */
    @NonNull
    private final ThreadPoolTaskExecutor ioAcceptorTaskExecutor;
    @NonNull
    private final TaskExecutor ioReaderExecutor;
    @NonNull
    private final ConnectionCloseListener connectionCloseListener;

    /**
     * The port is passed through unchecked, and the same component instances go into every config,
     * so servers on different ports share executors, scheduler, receiver and close listener.
     */
    public TcpServerConfig get(int port) {
        return TcpServerConfig.builder()
                .port(port)
                .soTimeout(coreProperties.getTcpSoTimeout())
                .negotiationTimeout(coreProperties.getNegotiationTimeout())
                .applicationContext(applicationContext)
                .connectionClosureTaskScheduler(connectionClosureTaskScheduler)
                .negotiationProcessorFactory(negotiationProcessorFactory)
                .dataReceiver(dataReceiver)
                .ioAcceptorExecutor(ioAcceptorTaskExecutor)
                .ioReaderExecutor(ioReaderExecutor)
                .connectionCloseListener(connectionCloseListener)
                .build();
    }
}
