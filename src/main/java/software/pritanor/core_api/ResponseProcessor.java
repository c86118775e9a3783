package software.pritanor.core_api;

import software.pritanor.core_api.operation.JobStartedMessage;
import software.pritanor.core_api.operation.OperationStartResponse;
import software.pritanor.core_api.operation.backup.BackupJobFinishedMessage;
import software.pritanor.core_api.operation.cancel.CancelOperationResponse;
import software.pritanor.core_api.operation.discovery.DiscoveryJobFinishedMessage;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;
import software.pritanor.core_api.operation.scan.AddressScanJobFinishedMessage;
import software.pritanor.core_api.other.file.GetLogFileResponse;
import software.pritanor.core_api.other.logging.UpdateLogLevelResponse;

/**
 * Processes each type of {@link CoreResponse}, see {@link CoreResponse#process(ResponseProcessor)}.
 */
public interface ResponseProcessor {

    void processResponse(GetLogFileResponse response);

    void processResponse(UpdateLogLevelResponse response);

    void processResponse(OperationStartResponse response);

    void processResponse(JobStartedMessage response);

    void processResponse(CancelOperationResponse response);

    void processResponse(DiscoveryJobFinishedMessage response);

    void processResponse(BackupJobFinishedMessage response);

    void processResponse(PushJobFinishedMessage response);

    void processResponse(AddressScanJobFinishedMessage response);
}
