/*
 * Signals the end of a network scan operation for its preset, built in three ways: plain, flagged
 * as duplicated when registration of the run was refused, or carrying the scan history job. The
 * shorter constructors delegate to the longer ones, so duplicated defaults to false and historyJob
 * stays null unless the third is used. Every path marks the event to ignore user info.
 */
package net.dravevan.business.core.specific.operation.scan.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.scan.ScanPreset;

@Getter
@ToString
public class NetworkScanOperationFinishedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 2881466945968354030L;

    private final NetworkScanOperation operation;
    private final ScanPreset preset;
    /**
     * Assigned after the delegating this(...) call in the third constructor, so it cannot be
     * final.
     */
    private ScanHistoryJob historyJob;
    private boolean duplicated;

    public NetworkScanOperationFinishedEvent(@NonNull NetworkScanOperation operation, @NonNull ScanPreset preset) {
        this(operation, preset, false);
    }

    public NetworkScanOperationFinishedEvent(@NonNull NetworkScanOperation operation, @NonNull ScanPreset preset, boolean duplicated) {
        this.operation = operation;
        this.preset = preset;
        this.duplicated = duplicated;
        this.setIgnoreUserInfo(true);
    }

    public NetworkScanOperationFinishedEvent(@NonNull NetworkScanOperation operation, @NonNull ScanPreset preset, @NonNull ScanHistoryJob historyJob) {
        this(operation, preset);
        this.historyJob = historyJob;
        this.setIgnoreUserInfo(true);
    }

}
