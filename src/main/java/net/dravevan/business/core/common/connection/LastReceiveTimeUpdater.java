/*
 * Spring event listener that runs on each heartbeat event. It finds the registered
 * RemoteCoreConnection whose connection id matches the event's and refreshes its last receive
 * time; other connection types are skipped.
 */
package net.dravevan.business.core.common.connection;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

import software.pritanor.tcp.server.connection.interceptor.heartbeat.HearthBeatReceivedEvent;

@RequiredArgsConstructor
public final class LastReceiveTimeUpdater {

    @NonNull
    private final CoreConnectionRegister register;

    @EventListener
    public void on(final HearthBeatReceivedEvent event) {
        // Objects.equals also treats two null ids as a match.
        this.register.getConnections().stream()
                .filter(RemoteCoreConnection.class::isInstance)
                .map(RemoteCoreConnection.class::cast)
                .filter(c -> Objects.equals(c.getConnectionId(), event.getConnectionId()))
                .forEach(RemoteCoreConnection::updateLastReceiveTime);
    }
}
