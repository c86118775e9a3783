/*
 * Immutable outcome of a history-job lookup: uuid is required, while historyJob and error may be
 * null, and success means error is null.
 */
package net.dravevan.service.priv.impl.device.history.domain.model;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public final class DeviceHistoryJobGetResult {
    @NonNull
    private final String uuid;

    private final HistoryJob historyJob;

    private final String error;

    public boolean isSuccessful() {
        return this.error == null;
    }
}
