/*
 * Finishes wiring beans through setters once constructor injection is done. It gives the remote
 * core adapter its connection register and TCP server. It also points the forwarding response
 * sender at an anonymous sender that hands each response to the embedded core adapter.
 */
package net.dravevan.business.core.cfg;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.common.adapter.EmbeddedCoreAdapter;
import net.dravevan.business.core.common.adapter.RemoteCoreAdapter;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;

import org.springframework.context.annotation.Configuration;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.tcp.server.TcpServer;

@Configuration
@RequiredArgsConstructor
public class ProblematicConstructorConfigurationResolver {

    private final RemoteCoreAdapter remoteCoreAdapter;
    private final CoreConnectionRegister coreConnectionRegister;
    private final TcpServer tcpServer;

    private final ResponseSender coreForwardingResponseSender;
    private final EmbeddedCoreAdapter embeddedCoreAdapter;

    /**
     * Runs once, after constructor injection has filled all five fields, so none of the setter
     * targets here is still unset.
     */
    @PostConstruct
    public void resolve() {
        // resolve RemoteCoreAdapter deps
        remoteCoreAdapter.setConnectionRegister(coreConnectionRegister);
        remoteCoreAdapter.setTcpServer(tcpServer);

        // resolve CoreForwardingResponseSender deps
        coreForwardingResponseSender.setDelegate(new ResponseSender() {
            @Override
            public void sendResponse(CoreResponse coreResponse) {
                // Each response goes straight into the embedded adapter on the thread that called
                // sendResponse, with no queue or executor in between.
                embeddedCoreAdapter.receive(coreResponse);
            }

            @Override
            public void setDelegate(ResponseSender responseSender) {
                // not implemented
            }
        });
    }
}
