/*
 * Use case that forwards the listing and counting of a device's accessible accounts straight to
 * the persistence adapter and returns its results unchanged. It adds no checks or mapping of its
 * own, so paging, search filtering and empty results are settled by the adapter and the repository
 * below it.
 */
package net.dravevan.service.priv.impl.device.access.account.domain;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.account.DeviceAccessibleAccounts;
import net.dravevan.service.priv.impl.device.access.account.adapter.persistence.DeviceAccessibleAccountGetPersistence;
import net.dravevan.service.priv.impl.device.access.account.domain.model.DeviceAccessibleAccountsGetCommand;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@RequiredArgsConstructor
@Builder
public class DeviceAccessibleAccountsGetUseCaseImpl implements DeviceAccessibleAccountsGetUseCase {

    @NotNull
    private final ApplicationEventPublisher eventPublisher;

    @NotNull
    private final DeviceAccessibleAccountGetPersistence getPersistence;

    @Override
    public List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(@NotNull DeviceAccessibleAccountsGetCommand command) {
        // Delegates with the same command object, and a list from the adapter, even an empty one,
        // is returned as is.
        return getPersistence.getDeviceAccessibleAccounts(command);
    }

    @Override
    public long countDeviceAccessibleAccounts(@NotNull DeviceAccessibleAccountsGetCommand command) {
        return getPersistence.countDeviceAccessibleAccounts(command);
    }

}
