/*
 * Common response entry point for Core adapters: receive logs the incoming response, finds the
 * CoreConnection registered for the response's zone id and hands the response to it. Responses for
 * unknown zones are dropped with a warning, and any exception from the connection is logged rather
 * than passed to the caller.
 */
package net.dravevan.business.core.common.adapter;

import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.operation.JobStartedMessage;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;

abstract class AbstractCoreAdapter {

    /**
     * Created per instance from the runtime class, so log lines carry the concrete adapter's name.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Must be set, through the constructor or setConnectionRegister, before receive is called; the
     * no-argument constructor leaves it null.
     */
    private CoreConnectionRegister connectionRegister;

    AbstractCoreAdapter() {
    }

    AbstractCoreAdapter(CoreConnectionRegister connectionRegister) {
        this.connectionRegister = connectionRegister;
    }

    public void receive(CoreResponse response) {
        String zoneUuid = response.getZoneId();

        // Guarding the whole block skips the type checks and getter calls when debug logging is
        // off.
        if (log.isDebugEnabled()) {
            if (response instanceof JobStartedMessage) {
                JobStartedMessage jobStartedMessage = (JobStartedMessage) response;
                log.debug("Received job started for '{}':'{}'", jobStartedMessage.getOpId(), jobStartedMessage.getJobId());
            } else if (response instanceof PushJobFinishedMessage) {
                PushJobFinishedMessage pushJobFinishedMessage = (PushJobFinishedMessage) response;
                log.debug("Received job finished for '{}':'{}'", pushJobFinishedMessage.getOpId(), pushJobFinishedMessage.getJobId());
            } else {
                log.debug("Received '{}' for operation with id '{}' from zone with id '{}'", response.getClass().getSimpleName(), response.getOpId(), zoneUuid);
            }
        }

        CoreConnection coreConnection = connectionRegister.get(zoneUuid);

        if (coreConnection == null) {
            log.warn("Unable to process response, Core connection not found for zone '{}'", zoneUuid);
            return;
        }

        // Catching here keeps a failing response from escaping receive, so the calling thread only
        // sees a warning in the log.
        try {
            coreConnection.receive(response);
        } catch (Exception e) {
            log.warn("Response processing failed", e);
        }
    }

    public void setConnectionRegister(final CoreConnectionRegister connectionRegister) {
        this.connectionRegister = connectionRegister;
    }
}
