/*
 * Turns an import outcome into a single message for display or storage: an explicit error string
 * wins, otherwise rejection counts from a failed result are described, otherwise null.
 */
package software.pritanor.dravevan.nms.impl.use_case;

import software.pritanor.dravevan.nms.spi.ImportResult;

public final class ImportErrorMessageHelper {

    private ImportErrorMessageHelper() {
    }

    /**
     * If the result failed but both rejected counts are zero, an empty string is returned, not
     * null. For 3 rejected creations and 2 rejected updates it gives the license line, then a
     * CRLF, then "Failed to update '2' device(s)".
     */
    public static String getImportError(String error, ImportResult result) {
        if (error == null) {
            if (result != null && result.importFailed()) {
                final var sb = new StringBuilder();

                if (result.getCreateDeviceRejectedCount() > 0) {
                    sb.append(getRejectedErrorMessage(result.getCreateDeviceRejectedCount()));
                }

                if (result.getUpdateDeviceRejectedCount() > 0) {
                    // The line break goes in only when a creation line precedes it, so an
                    // update-only failure has no leading break.
                    if (result.getCreateDeviceRejectedCount() > 0) {
                        sb.append("\r\n");
                    }

                    sb.append("Failed to update '").append(result.getUpdateDeviceRejectedCount()).append("' device(s)");
                }

                return sb.toString();
            } else {
                return null;
            }
        } else {

            // An explicit error takes precedence over the result counts. A 300-character error
            // comes back as its first 255 characters.
            return error.length() > 255 ? error.substring(0, 255) : error;
        }
    }

    public static String getRejectedErrorMessage(int rejectedCount) {
        return "License key is full, '" + rejectedCount + "' address(es) not imported.";
    }
}
