/*
 * Sends Core requests to a remote Core over a TcpServer, addressed by connection id, and reports
 * the server's send result; incoming responses use the inherited receive.
 */
package net.dravevan.business.core.common.adapter;

import lombok.NonNull;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.tcp.server.TcpServer;

public class RemoteCoreAdapter extends AbstractCoreAdapter {

    @NonNull
    private TcpServer tcpServer;

    public boolean send(CoreRequest request, String connectionId) {
        log.debug("Sending '{}' for operation with id '{}' to zone with id '{}'", request.getClass().getSimpleName(), request.getOpId(), request.getZoneId());
        log.trace("'{}'", request);
        // Returns whatever TcpServer.send reports for this connection id, without retrying or
        // logging a false result.
        return tcpServer.send(request, connectionId);
    }

    /**
     * Only the no-argument base constructor is used, so this setter and setConnectionRegister must
     * both be called before sending or receiving; Lombok rejects a null server here.
     */
    public void setTcpServer(@NonNull final TcpServer tcpServer) {
        this.tcpServer = tcpServer;
    }
}
