package software.pritanor.tcp.server.connection.interceptor.negotiation;

/**
 * Creates the negotiation processor of each new connection.
 */
public interface ServerNegotiationProcessorFactory {

    ServerNegotiationProcessor get();
}
