/*
 * Announces that a network scan was requested for a preset; the manager sends it before
 * registering or initialising the operation, and it is marked to ignore user info.
 */
package net.dravevan.business.core.specific.operation.scan.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.scan.ScanPreset;

@Getter
public class NetworkScanOperationRequestedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -1593683652020438896L;

    private final ScanPreset preset;

    public NetworkScanOperationRequestedEvent(@NonNull ScanPreset preset) {
        this.preset = preset;
        this.setIgnoreUserInfo(true);
    }
}
