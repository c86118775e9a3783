/*
 * Per-category counters for what a device deletion removed, where add merges another summary into
 * this one field by field.
 */
package net.dravevan.data.repository.device;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
public class DeviceDeletionSummary {

    /**
     * Builder.Default makes builder-created summaries start every counter at zero rather than
     * leaving them unset.
     */
    @Builder.Default private int devices = 0;
    @Builder.Default private int historyJobs = 0;
    @Builder.Default private int backups = 0;
    @Builder.Default private int connections = 0;
    @Builder.Default private int credentialsUsage = 0;
    @Builder.Default private int outputGroupDevices = 0;
    @Builder.Default private int deviceVariables = 0;

    /**
     * Adds each counter of the given summary to the matching counter here, so batch results can be
     * accumulated into one running total.
     */
    public void add(DeviceDeletionSummary summary) {
        devices += summary.getDevices();
        historyJobs += summary.getHistoryJobs();
        backups += summary.getBackups();
        connections += summary.getConnections();
        credentialsUsage += summary.getCredentialsUsage();
        outputGroupDevices += summary.getOutputGroupDevices();
        deviceVariables += summary.getDeviceVariables();
    }
}
