/*
 * Persistence port for the accounts accessible from a device: one call returns the matching rows
 * and the other counts them, both driven by the same query command.
 */
package net.dravevan.service.priv.impl.device.access.account.adapter.persistence;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.repository.account.DeviceAccessibleAccounts;
import net.dravevan.service.priv.impl.device.access.account.domain.model.DeviceAccessibleAccountsGetCommand;

public interface DeviceAccessibleAccountGetPersistence {
    List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command);

    long countDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command);
}
