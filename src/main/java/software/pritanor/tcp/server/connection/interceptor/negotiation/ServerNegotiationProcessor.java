package software.pritanor.tcp.server.connection.interceptor.negotiation;

import software.pritanor.tcp.NegotiationData;

/**
 * Negotiates one connection: takes each negotiation message the connection receives until the
 * negotiation is done.
 */
public interface ServerNegotiationProcessor {

    boolean isNegotiationRequired();

    void handleNegotiation(NegotiationData request, ServerNegotiationConnectionInterceptor connection);
}
