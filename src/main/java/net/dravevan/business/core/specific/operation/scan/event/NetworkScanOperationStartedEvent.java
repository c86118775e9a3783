/*
 * Announces that a network scan operation for a preset has started, which the manager raises only
 * after at least one scan request was sent; the event is marked to ignore user info.
 */
package net.dravevan.business.core.specific.operation.scan.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.scan.ScanPreset;

@Getter
@ToString
public class NetworkScanOperationStartedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -5304167178022385050L;

    private final NetworkScanOperation operation;
    private final ScanPreset preset;

    public NetworkScanOperationStartedEvent(@NonNull NetworkScanOperation operation, @NonNull ScanPreset preset) {
        this.operation = operation;
        this.preset = preset;
        this.setIgnoreUserInfo(true);
    }

}
