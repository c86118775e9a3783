package net.dravevan.core.api.job;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan.common.utils.LogUtils;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.push.CliConfigPushService;
import net.dravevan.core.service.push.PushData;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;
import software.pritanor.core_api.operation.push.PushJobResult;

/**
 * Encapsulates {@link PushData} that can be converted into the actual config push process.
 */
@EqualsAndHashCode(callSuper = true)
public final class PushJob extends AbstractJob implements Job {

    private final PushData pushData;
    private final CliProperties cliProperties;
    private final CliConfigPushService configPushService;

    @Builder
    public PushJob(
            @NonNull JobKey jobKey,
            @NonNull JobRegistry jobRegistry,
            @NonNull ResponseSender responseSender,
            @NonNull PushData pushData,
            @NonNull CliProperties cliProperties,
            @NonNull CliConfigPushService configPushService) {
        super(jobKey, jobRegistry, responseSender);
        this.pushData = pushData;
        this.cliProperties = cliProperties;
        this.configPushService = configPushService;
    }

    @Override
    protected JobMessage callService() throws InterruptedException {
        final var result = new PushJobResult();
        // Set before the call so both are present even when the push fails.
        result.setDeviceUuid(pushData.getDeviceUuid());
        result.setPushPresetId(pushData.getPushPresetId());
        try {
            configPushService.push(pushData, cliProperties, result);
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            log.warn("Push job failed due to runtime error", e);
            result.setRuntimeError(LogUtils.getExceptionMessageChain(e));
        }
        final var response = new PushJobFinishedMessage();
        response.setOpId(getKey().getOperationId());
        response.setZoneId(getKey().getZoneId());
        response.setJobId(getKey().getJobId());
        response.setMetadata(createResponseMetadata());
        response.setResult(result);
        return response;
    }
}
