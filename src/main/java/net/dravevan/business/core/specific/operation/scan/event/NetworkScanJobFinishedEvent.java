/*
 * Carries the outcome of one finished network scan job: the operation and zone it belongs to, its
 * preset, a progress value and whether a scanned address record was created. Lombok null-checks
 * opId and zoneUuid in the constructor, while preset may be null.
 */
package net.dravevan.business.core.specific.operation.scan.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.event.AbstractJobFinishedEvent;
import net.dravevan.data.schema.job.scan.ScanPreset;

@Getter
@ToString
public class NetworkScanJobFinishedEvent extends AbstractJobFinishedEvent {

    private static final long serialVersionUID = 6800953906617476978L;

    private final String opId;
    private final String zoneUuid;
    private final ScanPreset preset;
    private final float progress;
    private final boolean scannedAddressCreated;

    public NetworkScanJobFinishedEvent(@NonNull String opId, @NonNull String zoneUuid, ScanPreset preset, float progress, boolean scannedAddressCreated) {
        this.opId = opId;
        this.zoneUuid = zoneUuid;
        this.preset = preset;
        this.progress = progress;
        this.scannedAddressCreated = scannedAddressCreated;
    }

}
