package net.dravevan.core.api.handler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.utils.LogUtils;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.other.file.GetLogFileRequest;
import software.pritanor.core_api.other.file.GetLogFileResponse;

/**
 * Handler for the {@link GetLogFileRequest} request: answers with the Core's log file, or with
 * why it cannot be read.
 */
@Builder
public final class GetLogFileRequestHandler {

    @NonNull
    private final ConfigurableLogbackLoggingSystem loggingSystem;
    @NonNull
    private final ResponseSender responseSender;

    public void handleRequest(GetLogFileRequest request) {
        final GetLogFileResponse response = new GetLogFileResponse();
        response.setOpId(request.getOpId());
        response.setZoneId(request.getZoneId());

        final Path logFile = loggingSystem.getLogFile();
        if (logFile == null) {
            response.setError("The Core writes no log file");
        } else {
            try {
                response.setLogFile(Files.readAllBytes(logFile));
            } catch (IOException e) {
                response.setError(LogUtils.getExceptionMessageChain(e));
            }
        }
        responseSender.sendResponse(response);
    }
}
