package software.pritanor.tcp.server.connection.interceptor.negotiation;

import lombok.NonNull;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.integration.ip.tcp.connection.TcpConnectionInterceptorSupport;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.Message;

import software.pritanor.tcp.NegotiationData;
import software.pritanor.tcp.server.connection.interceptor.heartbeat.HearthBeatReceivedEvent;
import software.pritanor.tcp.server.connection.serializer.ServerJsonSerializer;

/**
 * Stands in front of a connection of the server: hands the negotiation messages to the
 * connection's negotiation processor and lets data through only once the negotiation is done.
 * Heartbeats are published as {@link HearthBeatReceivedEvent}s; anything else received before the
 * negotiation is done closes the connection.
 */
public class ServerNegotiationConnectionInterceptor extends TcpConnectionInterceptorSupport {

    private final ApplicationEventPublisher publisher;
    private final ServerNegotiationProcessor processor;

    public ServerNegotiationConnectionInterceptor(@NonNull final ApplicationEventPublisher publisher,
                                                  @NonNull final ServerNegotiationProcessor processor) {
        super(publisher);
        this.publisher = publisher;
        this.processor = processor;
    }

    @Override
    public boolean onMessage(final Message<?> message) {
        final Object payload = message.getPayload();
        if (ServerJsonSerializer.HEARTBEAT.equals(payload)) {
            publisher.publishEvent(new HearthBeatReceivedEvent(this, getConnectionId()));
            return true;
        }
        if (processor.isNegotiationRequired()) {
            if (payload instanceof NegotiationData) {
                processor.handleNegotiation((NegotiationData) payload, this);
            } else {
                close();
            }
            return true;
        }
        return super.onMessage(message);
    }

    public boolean isNegotiationRequired() {
        return processor.isNegotiationRequired();
    }

    public void sendNegotiationData(final NegotiationData data) {
        send(MessageBuilder.withPayload(data).build());
    }
}
