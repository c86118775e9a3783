/*
 * Wraps each GetLogFileResponse's bytes and error in a LogFile and hands it to the shared
 * LogFileResponseSyncer under the response's op id.
 */
package net.dravevan.business.core.specific.handler;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.LogFile;
import net.dravevan.business.core.LogFileResponseSyncer;

import software.pritanor.core_api.other.file.GetLogFileResponse;

/**
 * Handler of the GetLogFileResponse channel messages.
 *
 */
@Slf4j
@Builder
public class GetLogFileResponseHandler {

    /**
     * Lombok's NonNull makes the builder throw if this is left unset.
     */
    @NonNull
    private final LogFileResponseSyncer responseSyncer;

    public void handleResponse(GetLogFileResponse response) {
        log.trace("Handling '{}'", response);
        // Bytes and error pass through unchecked, so a LogFile may hold either, both or neither.
        LogFile logFile = LogFile.builder().fileBytes(response.getLogFile()).error(response.getError()).build();
        String opId = response.getOpId();
        responseSyncer.deliverLogFile(opId, logFile);
    }
}
