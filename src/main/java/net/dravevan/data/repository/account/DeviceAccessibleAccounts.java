/*
 * Immutable value pairing a device id with an account id, that account's username and the source
 * through which the device reaches it, built with the Lombok builder and rendered field by field
 * in toString.
 */
package net.dravevan.data.repository.account;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
@Getter
public class DeviceAccessibleAccounts {

    private final long deviceId;
    private final long accountId;
    private final @NonNull String username;
    private final @NonNull String accessSource;

    public DeviceAccessibleAccounts(long deviceId, long accountId, @NonNull String username, @NonNull String accessSource) {
        this.deviceId = deviceId;
        this.accountId = accountId;
        this.username = username;
        this.accessSource = accessSource;
    }

    @Override
    public String toString() {
        return "DeviceAccessibleAccounts{" +
                "deviceId=" + deviceId +
                ", accountId=" + accountId +
                ", username='" + username + '\'' +
                ", accessSource='" + accessSource + '\'' +
                '}';
    }
}
