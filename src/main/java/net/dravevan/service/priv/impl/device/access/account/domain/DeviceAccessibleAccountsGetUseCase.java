/*
 * Domain entry point for listing the accounts accessible from a device and for counting them. Both
 * methods take the same query command, which is marked @NotNull.
 */
package net.dravevan.service.priv.impl.device.access.account.domain;

import java.util.List;

import javax.validation.constraints.NotNull;

import net.dravevan.data.repository.account.DeviceAccessibleAccounts;
import net.dravevan.service.priv.impl.device.access.account.domain.model.DeviceAccessibleAccountsGetCommand;

public interface DeviceAccessibleAccountsGetUseCase {

    List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(@NotNull DeviceAccessibleAccountsGetCommand command);

    long countDeviceAccessibleAccounts(@NotNull DeviceAccessibleAccountsGetCommand command);
}
