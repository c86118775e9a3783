package net.dravevan.core.api.job;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan.common.utils.LogUtils;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.scan.ScanData;
import net.dravevan.core.service.scan.ScanService;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.scan.AddressScanJobFinishedMessage;
import software.pritanor.core_api.operation.scan.NetworkScanJobResult;

/**
 * Encapsulates {@link ScanData} that can be converted into the scan of one address.
 */
@EqualsAndHashCode(callSuper = true)
public final class ScanJob extends AbstractJob implements Job {

    private final ScanData scanData;
    private final ScanService scanService;

    @Builder
    public ScanJob(
            @NonNull JobKey jobKey,
            @NonNull JobRegistry jobRegistry,
            @NonNull ResponseSender responseSender,
            @NonNull ScanData scanData,
            @NonNull ScanService scanService) {
        super(jobKey, jobRegistry, responseSender);
        this.scanData = scanData;
        this.scanService = scanService;
    }

    @Override
    protected JobMessage callService() throws InterruptedException {
        final var result = new NetworkScanJobResult();
        result.setAddress(scanData.getAddress());
        result.setNetworkScanPresetId(scanData.getScanPresetId());
        try {
            scanService.scan(scanData, result);
        } catch (Exception e) {
            log.warn("Scan job failed due to runtime error", e);
            result.setRuntimeError(LogUtils.getExceptionMessageChain(e));
        }
        final var response = new AddressScanJobFinishedMessage();
        response.setOpId(getKey().getOperationId());
        response.setZoneId(getKey().getZoneId());
        response.setJobId(getKey().getJobId());
        response.setMetadata(createResponseMetadata());
        response.setResult(result);
        return response;
    }
}
