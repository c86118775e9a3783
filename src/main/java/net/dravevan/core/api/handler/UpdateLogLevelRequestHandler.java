/*
 * Changes the log level of the core package logger on request and replies with the level in force
 * afterwards. handleRequest reads the current level, applies the new one through the logging
 * system, and then sends an UpdateLogLevelResponse. That response carries the exception message
 * chain when the change failed. When TRACE was requested, it then logs the SSH settings read from
 * JSch's static configuration.
 */
package net.dravevan.core.api.handler;

import com.jcraft.jsch.JSch;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.utils.LogUtils;
import net.dravevan.core.CoreApplication;
import net.dravevan.core.util.LogLevelMapper;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.core_api.other.logging.UpdateLogLevelRequest;
import software.pritanor.core_api.other.logging.UpdateLogLevelResponse;

/**
 * Handler for the {@link UpdateLogLevelRequest} request.
 * <p>
 * The {@link UpdateLogLevelRequest} can be used to update the logging levels
 *
 * @see UpdateLogLevelRequest
 */
@Builder
public final class UpdateLogLevelRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(UpdateLogLevelRequestHandler.class);

    @NonNull
    private final ConfigurableLogbackLoggingSystem loggingSystem;
    @NonNull
    private final ResponseSender messageSender;

    public void handleRequest(UpdateLogLevelRequest request) {
        log.info("Updating logging level to '{}'", request.getLevel());

        // Both stay null unless set below; a failure while reading the current level leaves
        // currentLogLevel null in the response.
        String errMessage = null;
        LogLevel currentLogLevel = null;
        var newLogLevel = request.getLevel();
        try {
            // Read before the write, so that if setLoggerLevel throws, the response reports the
            // level read before the failed change.
            currentLogLevel = LogLevelMapper.getLogLevel(loggingSystem.getLoggerLevel(CoreApplication.CORE_PACKAGE_NAME));
            loggingSystem.setLoggerLevel(CoreApplication.CORE_PACKAGE_NAME, LogLevelMapper.getNativeLevel(newLogLevel));
            // Reached only when the write succeeds; for example, a change from DEBUG to TRACE
            // returns TRACE with a null error.
            currentLogLevel = newLogLevel;
        } catch (Exception e) {
            errMessage = LogUtils.getExceptionMessageChain(e);
            log.warn("Failed to update log level", e);
        }

        UpdateLogLevelResponse response = new UpdateLogLevelResponse();
        response.setOpId(request.getOpId());
        response.setZoneId(request.getZoneId());
        response.setCurrentLogLevel(currentLogLevel);
        response.setError(errMessage);
        // Sent outside the try, so the requester gets a reply on success and on failure alike.
        messageSender.sendResponse(response);

        // Tests the requested level rather than the outcome, so the SSH settings are logged even
        // if the update failed; Objects.equals also tolerates a null level.
        if (Objects.equals(newLogLevel, LogLevel.TRACE)) {
            printSshConfiguration();
        }
    }

    private void printSshConfiguration() {
        StringBuilder sb = new StringBuilder();
        sb.append("Printing SSH configuration").append("\n")
                .append("----------------- SSH CONFIGURATION -----------------").append("\n")
                .append("Kex:").append(JSch.getConfig("kex")).append("\n")
                .append("Client ciphers: ").append(JSch.getConfig("cipher.c2s")).append("\n")
                .append("Client MAC: ").append(JSch.getConfig("mac.c2s")).append("\n")
                .append("Client compression: ").append(JSch.getConfig("compression.c2s")).append("\n")
                .append("DH min: ").append(JSch.getConfig("dhgex_min")).append("\n")
                .append("DH preferred: ").append(JSch.getConfig("dhgex_preferred")).append("\n")
                .append("DH max: ").append(JSch.getConfig("dhgex_max")).append("\n")
                .append("PublicKeyAcceptedKeyTypes: ").append(JSch.getConfig("PubkeyAcceptedKeyTypes")).append("\n")
                .append("EnableAuthNone: ").append(JSch.getConfig("enable_auth_none")).append("\n")
                .append("EnablePubkeyAuthQuery: ").append(JSch.getConfig("enable_pubkey_auth_query")).append("\n")
                .append("TryAdditionalPubkeyAlgorithms: ").append(JSch.getConfig("try_additional_pubkey_algorithms")).append("\n")
                .append("-----------------------------------------------------").append("\n");
        // Logged at debug through this class's logger, so it appears only when that logger has
        // debug enabled; the text is not sent in any response.
        log.debug(sb.toString());
    }
}
