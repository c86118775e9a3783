/*
 * Immutable carrier for what processing one backup job result produced: the device, its saved
 * history job, a processing error and a config change. Any of these may be null depending on the
 * outcome. The constructor is package-private, so code outside this package must go through
 * builder().
 */
package net.dravevan.business.core.specific.operation.backup.processor;

import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

/**
 * The fields are final, but the entities they refer to remain mutable.
 */
final public class BackupProcessingResult {

    private final DeviceEntity device;
    private final DeviceHistoryJobEntity historyJob;
    private final ProcessingError processingError;
    private final BackupConfigChange backupChange;

    /**
     * Stores the four references as given, without copying or checking them.
     */
    BackupProcessingResult(final DeviceEntity device, final DeviceHistoryJobEntity historyJob, final ProcessingError processingError, final BackupConfigChange backupChange) {
        this.device = device;
        this.historyJob = historyJob;
        this.processingError = processingError;
        this.backupChange = backupChange;
    }

    /**
     * Returns a new, empty builder on each call.
     */
    public static BackupProcessingResultBuilder builder() {
        return new BackupProcessingResultBuilder();
    }

    public DeviceEntity getDevice() {
        return this.device;
    }

    public DeviceHistoryJobEntity getHistoryJob() {
        return this.historyJob;
    }

    /**
     * This is non-null only when the device was not found.
     */
    public ProcessingError getProcessingError() {
        return this.processingError;
    }

    /**
     * This is non-null only when a new, different backup was saved.
     */
    public BackupConfigChange getBackupChange() {
        return this.backupChange;
    }

    /**
     * The output includes the toString output of the device and history entities.
     */
    public String toString() {
        return "BackupProcessingResult(device=" + this.getDevice() + ", historyJob=" + this.getHistoryJob() + ", processingError=" + this.getProcessingError() + ", backupChange=" + this.getBackupChange() + ")";
    }

    /**
     * Setting the same field twice keeps the last value, and fields never set stay null.
     */
    public static class BackupProcessingResultBuilder {
        private DeviceEntity device;
        private DeviceHistoryJobEntity historyJob;
        private ProcessingError processingError;
        private BackupConfigChange backupChange;

        BackupProcessingResultBuilder() {
        }

        public BackupProcessingResultBuilder device(final DeviceEntity device) {
            this.device = device;
            return this;
        }

        public BackupProcessingResultBuilder historyJob(final DeviceHistoryJobEntity historyJob) {
            this.historyJob = historyJob;
            return this;
        }

        public BackupProcessingResultBuilder processingError(final ProcessingError processingError) {
            this.processingError = processingError;
            return this;
        }

        public BackupProcessingResultBuilder backupChange(final BackupConfigChange backupChange) {
            this.backupChange = backupChange;
            return this;
        }

        /**
         * Builds from the builder's current values, so the same builder can be changed and built
         * again.
         */
        public BackupProcessingResult build() {
            return new BackupProcessingResult(this.device, this.historyJob, this.processingError, this.backupChange);
        }

        public String toString() {
            return "BackupProcessingResult.BackupProcessingResultBuilder(device=" + this.device + ", historyJob=" + this.historyJob + ", processingError=" + this.processingError + ", backupChange=" + this.backupChange + ")";
        }
    }
}
