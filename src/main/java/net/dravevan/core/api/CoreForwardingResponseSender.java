package net.dravevan.core.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.ResponseSender;

/**
 * Hands the Core's responses to the sender set as its delegate: the embedded server's adapter, or
 * the link to a remote server. Responses sent before a delegate is set are dropped.
 */
public final class CoreForwardingResponseSender implements ResponseSender {

    private static final Logger log = LoggerFactory.getLogger(CoreForwardingResponseSender.class);

    private volatile ResponseSender delegate;

    @Override
    public void sendResponse(CoreResponse response) {
        final ResponseSender target = delegate;
        if (target == null) {
            log.warn("No receiver for '{}' of operation '{}', dropping it", response.getClass().getSimpleName(), response.getOpId());
            return;
        }
        target.sendResponse(response);
    }

    @Override
    public void setDelegate(ResponseSender responseSender) {
        this.delegate = responseSender;
    }
}
