/*
 * Verifies the dispatch contract of the core API responses: calling process(processor) on a
 * response must hand that same response back to the processor through processResponse. Nine
 * response and message instances are sent through one Mockito mock. Each call is then checked, and
 * the test fails if the processor saw anything more.
 */
package software.pritanor.core_api;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import java.util.List;

import org.junit.jupiter.api.Test;

import software.pritanor.core_api.operation.JobStartedMessage;
import software.pritanor.core_api.operation.OperationStartResponse;
import software.pritanor.core_api.operation.backup.BackupJobFinishedMessage;
import software.pritanor.core_api.operation.cancel.CancelOperationResponse;
import software.pritanor.core_api.operation.discovery.DiscoveryJobFinishedMessage;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;
import software.pritanor.core_api.operation.scan.AddressScanJobFinishedMessage;
import software.pritanor.core_api.other.file.GetLogFileResponse;
import software.pritanor.core_api.other.logging.UpdateLogLevelResponse;

class CoreResponseTest {

    @Test
    void eachResponseReachesTheProcessorMethodOfItsOwnType() {
        final GetLogFileResponse getLogFile = new GetLogFileResponse();
        final UpdateLogLevelResponse updateLogLevel = new UpdateLogLevelResponse();
        final OperationStartResponse operationStart = new OperationStartResponse();
        final JobStartedMessage jobStarted = new JobStartedMessage();
        final CancelOperationResponse cancel = new CancelOperationResponse();
        final DiscoveryJobFinishedMessage discovery = new DiscoveryJobFinishedMessage();
        final BackupJobFinishedMessage backup = new BackupJobFinishedMessage();
        final PushJobFinishedMessage push = new PushJobFinishedMessage();
        final AddressScanJobFinishedMessage scan = new AddressScanJobFinishedMessage();

        // The mock only records calls and does nothing itself, so the test sees exactly what each
        // response's process method invokes.
        final ResponseProcessor processor = mock(ResponseProcessor.class);
        // Plain verify calls do not check call order, so the order in this list does not matter.
        List.of(getLogFile, updateLogLevel, operationStart, jobStarted, cancel, discovery, backup, push, scan)
                .forEach(response -> response.process(processor));

        // Java picks which processResponse to verify at compile time from the variable's declared
        // type, so each check ties that exact instance to the method for its own type. With no
        // count given, verify expects exactly one call.
        verify(processor).processResponse(getLogFile);
        verify(processor).processResponse(updateLogLevel);
        verify(processor).processResponse(operationStart);
        verify(processor).processResponse(jobStarted);
        verify(processor).processResponse(cancel);
        verify(processor).processResponse(discovery);
        verify(processor).processResponse(backup);
        verify(processor).processResponse(push);
        verify(processor).processResponse(scan);
        // This fails if any response also calls another processor method, or calls processResponse
        // a second time.
        verifyNoMoreInteractions(processor);
    }
}
