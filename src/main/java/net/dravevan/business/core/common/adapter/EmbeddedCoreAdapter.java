/*
 * Connects the business side to a Core running in the same process. Requests go straight to the
 * Core's RequestReceiver, and responses go through the shared zone lookup, each on its own named
 * Spring executor.
 */
package net.dravevan.business.core.common.adapter;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.common.connection.CoreConnectionRegister;

import org.springframework.scheduling.annotation.Async;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.RequestReceiver;

public class EmbeddedCoreAdapter extends AbstractCoreAdapter {

    /**
     * Core-side entry point that send delivers requests to.
     */
    private final RequestReceiver coreRequestReceiver;

    /**
     * Delivers the request to the embedded Core asynchronously.
     *
     * @param request core request to deliver to Core
     */
    @Async("requestDeliveryTaskExecutor")
    public void send(CoreRequest request) {
        log.debug("Sending '{}' for operation with id '{}' to zone with id '{}'", request.getClass().getSimpleName(), request.getOpId(), request.getZoneId());
        log.trace("'{}'", request);
        coreRequestReceiver.receiveRequest(request);
    }

    /**
     * Processes the response asynchronously.
     *
     * @param response core response to process
     */
    @Override
    @Async("responseHandlingTaskExecutor")
    public void receive(CoreResponse response) {
        // Runs on a responseHandlingTaskExecutor thread when invoked through the Spring proxy; a
        // direct call from within this object skips the proxy and runs synchronously.
        super.receive(response);
    }

    /**
     * Lombok inserts null checks for both arguments, so building without either one throws
     * NullPointerException.
     */
    @Builder
    public EmbeddedCoreAdapter(@NonNull CoreConnectionRegister connectionRegister, @NonNull RequestReceiver coreRequestReceiver) {
        super(connectionRegister);
        this.coreRequestReceiver = coreRequestReceiver;
    }
}
