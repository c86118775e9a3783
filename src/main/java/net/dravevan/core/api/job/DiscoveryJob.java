/*
 * Discovers one device by handing its discovery data and CLI properties to the discovery service
 * within the AbstractJob lifecycle, then wraps the outcome in a finished message carrying the
 * job's operation, zone and job ids. Any exception apart from interruption is turned into runtime
 * error text in the result, so the job still returns a reply that AbstractJob sends unless it was
 * cancelled.
 */
package net.dravevan.core.api.job;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan.common.utils.LogUtils;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.discovery.DiscoveryData;
import net.dravevan.core.service.discovery.DiscoveryService;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.discovery.DiscoveryJobFinishedMessage;
import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;

/**
 * Encapsulates {@link DiscoveryData} that can be converted into the actual discovery process.
 */
@EqualsAndHashCode(callSuper = true)
public final class DiscoveryJob extends AbstractJob implements Job {

    /**
     * Equality generated for this class covers these three fields in addition to the parent's
     * jobKey.
     */
    private final DiscoveryData discoveryData;
    private final CliProperties cliProperties;
    private final DiscoveryService discoveryService;

    @Builder
    public DiscoveryJob(
            @NonNull JobKey jobKey,
            @NonNull JobRegistry jobRegistry,
            @NonNull ResponseSender responseSender,
            @NonNull DiscoveryData discoveryData,
            @NonNull CliProperties cliProperties,
            @NonNull DiscoveryService discoveryService) {
        super(jobKey, jobRegistry, responseSender);
        this.discoveryData = discoveryData;
        this.cliProperties = cliProperties;
        this.discoveryService = discoveryService;
    }

    @Override
    protected JobMessage callService() throws InterruptedException {
        final var result = new DiscoveryJobResult();
        // Set first so the result names the device even when discovery throws.
        result.setDeviceUuid(discoveryData.getDeviceUuid());
        try {
            discoveryService.discover(discoveryData, cliProperties, result);
        } catch (InterruptedException e) {
            // Interruption is passed on unchanged so run can re-set the thread's interrupt flag;
            // the finished message is then never built.
            throw e;
        } catch (Exception e) {
            log.warn("Discovery job failed due to runtime error", e);
            // Stores the exception's cause chain as text; execution continues and a normal
            // finished message is still returned.
            final String errMessage = LogUtils.getExceptionMessageChain(e);
            result.setRuntimeError(errMessage);
        }
        final var response = new DiscoveryJobFinishedMessage();
        response.setOpId(getKey().getOperationId());
        response.setZoneId(getKey().getZoneId());
        response.setJobId(getKey().getJobId());
        // Metadata is computed at this moment, after discovery has returned, so its duration
        // includes the whole service call.
        response.setMetadata(createResponseMetadata());
        response.setResult(result);
        return response;
    }
}
