/*
 * Declares filter-driven listing and counting of system accounts and of accounts accessible to a
 * device. Each list method is paired with a count that takes the same argument, so callers can
 * return one page plus the total.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import lombok.NonNull;

import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.impl.device.access.account.domain.model.DeviceAccessibleAccountsGetCommand;
import net.dravevan.service.priv.impl.dto.AccountFilter;
import net.dravevan.service.tag.dto.DeviceAccessibleAccounts;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface SystemAccountRepositoryCustom {

    List<SystemAccount> getSystemAccounts(@NonNull AccountFilter filter);

    int countSystemAccounts(@NonNull AccountFilter filter);

    List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command);

    long countDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command);
}
