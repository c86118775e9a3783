package net.dravevan.core.api.handler;

import java.util.HashSet;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.cancel.CancelOperationRequest;
import software.pritanor.core_api.operation.cancel.CancelOperationResponse;

/**
 * Handler for the {@link CancelOperationRequest} request: every job of the operation that has not
 * finished is cancelled, and the cancelled ones are reported.
 */
@Builder
public final class CancelOperationRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(CancelOperationRequestHandler.class);

    @NonNull
    private final JobRegistry jobRegistry;
    @NonNull
    private final ResponseSender responseSender;

    public void handleRequest(CancelOperationRequest request) {
        final Set<String> cancelledJobs = new HashSet<>();
        for (Job job : jobRegistry.getJobs(request.getOpId(), request.getZoneId())) {
            if (job.cancel()) {
                jobRegistry.remove(job.getKey());
                cancelledJobs.add(job.getKey().getJobId());
            }
        }
        log.debug("Cancelled '{}' job(s) of operation '{}'", cancelledJobs.size(), request.getOpId());

        final CancelOperationResponse response = new CancelOperationResponse();
        response.setOpId(request.getOpId());
        response.setZoneId(request.getZoneId());
        response.setCancelledJobs(cancelledJobs);
        responseSender.sendResponse(response);
    }
}
