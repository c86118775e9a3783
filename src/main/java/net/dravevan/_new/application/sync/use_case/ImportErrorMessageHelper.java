/*
 * Builds the error text stored for an import. A history error takes priority and is returned whole
 * or cut to 255 characters. Otherwise a failed ImportResult is turned into one line for rejected
 * device creations and one for rejected updates. The result returns null when there is no history
 * error and the result is null or did not fail.
 */
package net.dravevan._new.application.sync.use_case;

import net.dravevan._new.application.sync.use_case.sync.operation.ImportResult;

public final class ImportErrorMessageHelper {

    private ImportErrorMessageHelper() {
        // hide constructor
    }

    public static String getImportError(String historyError, ImportResult result) {
        if (historyError != null) {
            // check imported error
            if (historyError.length() > 255) {
                // Anything over 255 characters is cut to its first 255. A 300-character error
                // becomes 255 characters, and one of exactly 255 is kept whole.
                return historyError.substring(0, 255);
            } else {
                return historyError;
            }
        } else {
            // check result
            if (result != null && result.importFailed()) {
                StringBuilder errorBuilder = new StringBuilder();

                if (result.getCreateDeviceRejectedCount() > 0) {
                    errorBuilder.append(getRejectedErrorMessage(result.getCreateDeviceRejectedCount()));
                }

                if (result.getUpdateDeviceRejectedCount() > 0) {
                    if (result.getCreateDeviceRejectedCount() > 0) {
                        // The CRLF separator is added only when both counts are positive, so a
                        // lone update message has no leading line break.
                        errorBuilder.append("\r\n");
                    }

                    errorBuilder.append("Failed to update '")
                            .append(result.getUpdateDeviceRejectedCount())
                            .append("' device(s)");
                }

                // If the import failed but neither count is above zero, this is an empty string
                // rather than null.
                return errorBuilder.toString();
            }
        }

        return null;
    }

    /**
     * The create-rejection line above reuses this text; with a count of 3 it reads "License key is
     * full, '3' address(es) not imported."
     */
    public static String getRejectedErrorMessage(int rejectedCount) {
        return "License key is full, '" + rejectedCount + "' address(es) not imported.";
    }
}
