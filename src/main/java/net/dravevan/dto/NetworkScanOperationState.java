/*
 * Immutable snapshot of a network scan's state for one scan preset, created only through the
 * Lombok builder.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
public class NetworkScanOperationState {

    private final long scanPresetId;
    private final int status;
    private final float progress;
    private final boolean scannedAddressCreated;

    /**
     * Sets only the preset id, so status and progress stay 0 and scannedAddressCreated stays
     * false.
     */
    public static NetworkScanOperationState idle(long scanPresetId) {
        return NetworkScanOperationState
                .builder()
                .scanPresetId(scanPresetId)
                .build();
    }
}
