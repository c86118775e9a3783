/*
 * Turns a DiscoveryJobResult into readable text: an optional "Error:" headline, then a "Discovery
 * log:" section for each discovery stage that has results. The single static method checks the
 * stages in a fixed order: service check, connection, authentication, device info, CLI mode
 * switch, then runtime error. For each stage it appends log lines and may update one shared
 * failure reason, and a later stage overwrites that reason.
 */
package net.dravevan.business.core.specific.operation.discovery;

import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;

/**
 * Creates a pretty formatted error message from the {@link DiscoveryJobResult}.
 */
public final class DiscoveryErrorPrettyMessageProducer {

    /**
     * The class has only a static method, so this private constructor blocks instantiation.
     */
    private DiscoveryErrorPrettyMessageProducer() {
        // empty
    }

    /**
     * Every line break uses CRLF, including the breaks inside failure reasons built from several
     * errors.
     */
    private static final String LINE_ENDINGS = "\r\n";

    /**
     * The result must not be null, since isDenied is called on it first. Example: with two service
     * checks where only one has an error, noneMatch is false, so no failure reason is set, yet
     * both lines are logged and the output starts directly with "Discovery log:".
     */
    public static String createDiscoveryErrorMessage(DiscoveryJobResult result) {
        // Stays null when no stage failed completely, and then the "Error:" headline is left out.
        // Each later stage that fails replaces it, so the last failing stage decides the headline.
        String failureReason = null;
        StringBuilder discoveryLog = new StringBuilder();

        // A denied operation returns a fixed message at once and ignores every other part of the
        // result.
        if (result.isDenied()) {
            return new StringBuilder()
                    .append("Error: Operation was denied").append(LINE_ENDINGS)
                    .append(LINE_ENDINGS)
                    .append("Discovery log:").append(LINE_ENDINGS)
                    .append("  Operation denied by Core configuration")
                    .toString();
        }

        // A null or empty list skips the whole section, so neither its heading nor a blank line is
        // written.
        if (result.getServiceCheckResults() != null && !result.getServiceCheckResults().isEmpty()) {
            // A stage counts as failed only when every entry has an error; one successful entry
            // keeps the reason unchanged.
            if (result.getServiceCheckResults().stream().noneMatch(scr -> scr.getError() == null)) {
                failureReason = "Could not connect to device";
            }

            discoveryLog.append("Service check:").append(LINE_ENDINGS);
            result.getServiceCheckResults().forEach(scr -> discoveryLog.append("  ")
                    .append(scr.getType())
                    .append(": ")
                    .append(scr.getError() == null ? "Service available" : scr.getError())
                    .append(LINE_ENDINGS)
            );
            discoveryLog.append(LINE_ENDINGS);
        }

        if (result.getServiceConnectResults() != null && !result.getServiceConnectResults().isEmpty()) {
            if (result.getServiceConnectResults().stream().noneMatch(scr -> scr.getError() == null)) {
                failureReason = "Could not connect to device";
            }

            discoveryLog.append("Service connection:").append(LINE_ENDINGS);
            result.getServiceConnectResults().forEach(scr -> discoveryLog.append("  ")
                    .append(scr.getType())
                    .append(": ")
                    .append(scr.getError() == null ? "Connection successful" : scr.getError())
                    .append(LINE_ENDINGS)
            );
            discoveryLog.append(LINE_ENDINGS);
        }

        if (result.getAuthenticationResults() != null && !result.getAuthenticationResults().isEmpty()) {
            if (result.getAuthenticationResults().stream().noneMatch(scr -> scr.getError() == null)) {
                failureReason = "Device login failed";
            }

            discoveryLog.append("Authentication:").append(LINE_ENDINGS);
            result.getAuthenticationResults().forEach(scr -> discoveryLog.append("  ")
                    .append(scr.getType())
                    .append(": ")
                    .append(scr.getError() == null ? "Login successful" : scr.getError())
                    .append(LINE_ENDINGS)
            );
            discoveryLog.append(LINE_ENDINGS);
        }

        // Device info is a single result: the headline uses the error's description, while the log
        // line shows its name().
        if (result.getDeviceInfoResult() != null) {
            if (result.getDeviceInfoResult().getError() != null) {
                failureReason = result.getDeviceInfoResult().getError().getDescription();
            }

            discoveryLog.append("Device discovery:").append(LINE_ENDINGS);
            discoveryLog.append("  Basic device info: ")
                    .append(result.getDeviceInfoResult().getError() == null ? "discovered" : result.getDeviceInfoResult().getError().name())
                    .append(LINE_ENDINGS);

            discoveryLog.append(LINE_ENDINGS);
        }

        if (result.getModeSwitchResult() != null) {
            // When both mode switches failed, the two error objects are joined by string
            // concatenation, so their toString output is used instead of their descriptions.
            if (result.getModeSwitchResult().getEnableErrorLog() != null && result.getModeSwitchResult().getConfigureErrorLog() != null) {
                failureReason = "Multiple CLI mode changes failed" + LINE_ENDINGS
                        // add the error message directly
                        + result.getModeSwitchResult().getEnableErrorLog() + LINE_ENDINGS
                        // add the error message directly
                        + result.getModeSwitchResult().getConfigureErrorLog();
            } else if (result.getModeSwitchResult().getEnableErrorLog() != null) {
                failureReason = result.getModeSwitchResult().getEnableErrorLog().getDescription();
            } else if (result.getModeSwitchResult().getConfigureErrorLog() != null) {
                failureReason = result.getModeSwitchResult().getConfigureErrorLog().getDescription();
            }

            discoveryLog.append("Discovery of available CLI modes:").append(LINE_ENDINGS);
            // Only modes that were actually tested get a log line, and unlike the earlier sections
            // no blank line follows this section.
            if (result.getModeSwitchResult().enableModeTested()) {
                discoveryLog.append("  Enable (privilege exec) mode: ")
                        .append(result.getModeSwitchResult().getEnableErrorLog() == null ? "discovered" : result.getModeSwitchResult().getEnableErrorLog().name())
                        .append(LINE_ENDINGS);
            }

            if (result.getModeSwitchResult().configureModeTested()) {
                discoveryLog.append("  Config (configure) mode: ")
                        .append(result.getModeSwitchResult().getConfigureErrorLog() == null ? "discovered" : result.getModeSwitchResult().getConfigureErrorLog().name())
                        .append(LINE_ENDINGS);
            }
        }

        // A runtime error always replaces any earlier reason because it is checked last.
        if (result.getRuntimeError() != null) {
            failureReason = "Internal error - please contact support" + LINE_ENDINGS
                    // add the error message directly
                    + result.getRuntimeError();
        }

        // The headline and its blank line appear only when a reason exists; the log heading and
        // the collected sections follow.
        return new StringBuilder()
                .append(failureReason == null ? "" :
                        new StringBuilder()
                                .append("Error: ").append(failureReason).append(LINE_ENDINGS)
                                .append(LINE_ENDINGS).toString())
                .append("Discovery log:").append(LINE_ENDINGS)
                .append(discoveryLog.toString())
                .toString();
    }
}
