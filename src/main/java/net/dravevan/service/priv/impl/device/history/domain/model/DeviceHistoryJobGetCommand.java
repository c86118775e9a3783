/*
 * An immutable request to fetch one device history job by its UUID for a system account. The
 * Lombok constructor rejects a null argument with a NullPointerException.
 */
package net.dravevan.service.priv.impl.device.history.domain.model;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.account.SystemAccountEntity;

@RequiredArgsConstructor
public final class DeviceHistoryJobGetCommand {

    @NonNull
    private final String uuid;
    @NonNull
    private final SystemAccountEntity systemAccount;

    @Override
    public String toString() {
        // Includes the account's own toString output.
        return "DeviceHistoryJobGetCommand{uuid='" + uuid + '\''
                + ", systemAccount=" + systemAccount + '}';
    }

    /**
     * @return UUID of the history job to get
     */
    @NonNull
    public String getUuid() {
        return uuid;
    }

    @NonNull
    public SystemAccountEntity getSystemAccount() {
        return systemAccount;
    }

}
