/*
 * Backs up one device by passing its backup data and CLI properties to the backup service within
 * the AbstractJob lifecycle, then builds the finished message that AbstractJob sends. Failures
 * other than interruption become runtime error text in the result instead of an exception, so a
 * failed backup still produces a reply.
 */
package net.dravevan.core.api.job;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan.common.utils.LogUtils;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.backup.BackupService;
import net.dravevan.core.service.connection.CliProperties;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.backup.BackupJobFinishedMessage;
import software.pritanor.core_api.operation.backup.BackupJobResult;

/**
 * Encapsulates {@link BackupData} that can be converted into the actual backup process.
 */
@EqualsAndHashCode(callSuper = true)
public final class BackupJob extends AbstractJob implements Job {

    /**
     * Lombok's equality for this class combines the parent's jobKey comparison with these three
     * fields.
     */
    private final BackupData backupData;
    private final CliProperties cliProperties;
    private final BackupService backupService;

    @Builder
    public BackupJob(
            @NonNull JobKey jobKey,
            @NonNull JobRegistry jobRegistry,
            @NonNull ResponseSender responseSender,
            @NonNull BackupData backupData,
            @NonNull CliProperties cliProperties,
            @NonNull BackupService backupService
    ) {
        super(jobKey, jobRegistry, responseSender);
        this.backupData = backupData;
        this.backupService = backupService;
        this.cliProperties = cliProperties;
    }

    @Override
    protected JobMessage callService() throws InterruptedException {
        // The device UUID is set before the call, so the result identifies the device even when
        // the service fails.
        final var result = new BackupJobResult();
        result.setDeviceUuid(backupData.getDeviceUuid());
        try {
            backupService.backup(backupData, cliProperties, result);
        } catch (InterruptedException e) {
            // Rethrown so AbstractJob.run can restore the interrupt flag; no finished message is
            // built on this path.
            throw e;
        } catch (Exception e) {
            log.warn("Backup job failed due to runtime error", e);
            // The whole chain of cause messages goes into the result, and the message below is
            // still built and returned.
            final String errMessage = LogUtils.getExceptionMessageChain(e);
            result.setRuntimeError(errMessage);
        }
        final var response = new BackupJobFinishedMessage();
        response.setOpId(getKey().getOperationId());
        response.setZoneId(getKey().getZoneId());
        response.setJobId(getKey().getJobId());
        // Called after the service returns, so the duration runs from job start up to this point.
        response.setMetadata(createResponseMetadata());
        response.setResult(result);
        return response;
    }
}
