/*
 * Handles each response by calling its process method with the injected ResponseProcessor, so the
 * response chooses which handling applies to its own type.
 */
package net.dravevan.business.core;

import lombok.Builder;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.ResponseProcessor;

@Builder
public final class ResponseReceiverImpl implements ResponseReceiver {

    private static final Logger log = LoggerFactory.getLogger(ResponseReceiverImpl.class);

    /**
     * Lombok's null check makes building fail when no processor is given.
     */
    @NonNull
    private final ResponseProcessor responseProcessor;

    @Override
    public void receive(CoreResponse response) {
        response.process(responseProcessor);
    }
}
