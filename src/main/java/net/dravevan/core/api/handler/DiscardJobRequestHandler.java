package net.dravevan.core.api.handler;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.operation.DiscardJobRequest;

/**
 * Handler for the {@link DiscardJobRequest} request: the listed jobs are cancelled without a
 * response, the server having dropped them already.
 */
@Builder
public final class DiscardJobRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(DiscardJobRequestHandler.class);

    @NonNull
    private final JobRegistry jobRegistry;

    public void handleRequest(DiscardJobRequest request) {
        for (String jobId : request.getJobs()) {
            final Job job = jobRegistry.remove(JobKey.getInstance(request.getOpId(), request.getZoneId(), jobId));
            if (job != null) {
                job.cancel();
                log.debug("Discarded job '{}' of operation '{}'", jobId, request.getOpId());
            }
        }
    }
}
