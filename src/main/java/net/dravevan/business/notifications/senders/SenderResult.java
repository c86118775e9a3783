/*
 * Immutable outcome of a send call: a success flag plus an error message meant for display to the
 * user. The public constants cover the common outcomes, and any other result is assembled through
 * builder(). OK carries a null error message.
 */
package net.dravevan.business.notifications.senders;

public class SenderResult {

    /**
     * Both builder fields default to false and null, so leaving out success(true) yields a failed
     * result.
     */
    public static final SenderResult OK = SenderResult.builder()
            .success(true)
            .build();

    public static final SenderResult UNSUPPORTED_OPERATION = SenderResult.builder()
            .success(false)
            .errorMessage("Unsupported operation")
            .build();

    public static final SenderResult MESSAGE_PAYLOAD_ERROR = SenderResult.builder()
            .success(false)
            .errorMessage("Unable to build message payload - internal error. Please contact us.")
            .build();

    public static final SenderResult SENDER_INVALID_CONFIGURATION = SenderResult.builder()
            .success(false)
            .errorMessage("Unable to send, invalid sender configuration. Please see log file for more details.")
            .build();

    public static final SenderResult FAILED_TO_SEND = SenderResult.builder()
            .success(false)
            .errorMessage("Failed to send, check the log file, please")
            .build();

    public static final SenderResult BACKUPS_NOT_FOUND = SenderResult.builder()
            .success(false)
            .errorMessage("Unable to send message. Selected backup(s) no longer exist.")
            .build();

    /**
     * equals is not overridden, so two results with the same values are equal only when they are
     * the same instance; check isSuccess rather than comparing freshly built results.
     */
    private final boolean success;
    private final String errorMessage;

    @Override
    public String toString() {
        // The message is wrapped in quotes even when null, so OK prints as
        // SenderResult{success=true, errorMessage='null'}.
        return "SenderResult{" + "success=" + this.success + ", errorMessage='" + this.errorMessage + '\'' + '}';
    }

    /**
     * Package-private, so code outside this package gets results only from the builder or the
     * constants.
     */
    SenderResult(final boolean success, final String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static SenderResultBuilder builder() {
        return new SenderResultBuilder();
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Mutable and reusable; each build() takes a snapshot of the current values, so later setter
     * calls do not change results already built.
     */
    public static class SenderResultBuilder {
        private boolean success;
        private String errorMessage;

        /**
         * Package-private, so code outside this package obtains a builder only through
         * SenderResult.builder().
         */
        SenderResultBuilder() {
        }

        public SenderResultBuilder success(final boolean success) {
            this.success = success;
            return this;
        }

        public SenderResultBuilder errorMessage(final String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public SenderResult build() {
            return new SenderResult(this.success, this.errorMessage);
        }

        @Override
        public String toString() {
            return "SenderResult.SenderResultBuilder(success=" + this.success + ", errorMessage=" + this.errorMessage + ")";
        }
    }
}
