package software.pritanor.tcp.server.connection.interceptor.heartbeat;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.context.ApplicationEvent;

/**
 * Published when a connection receives a heartbeat.
 */
@Getter
public class HearthBeatReceivedEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final String connectionId;

    public HearthBeatReceivedEvent(@NonNull final Object source, @NonNull final String connectionId) {
        super(source);
        this.connectionId = connectionId;
    }
}
