/*
 * Read-only transactional adapter that answers both accessible-account queries. On each call it
 * looks up the system account repository from the provider and passes on the command's device id,
 * search term and pageable. Apart from the provider it keeps no state between calls.
 */
package net.dravevan.service.priv.impl.device.access.account.adapter.persistence;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.DeviceAccessibleAccounts;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.service.priv.impl.device.access.account.domain.model.DeviceAccessibleAccountsGetCommand;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Transactional(readOnly = true)
@RequiredArgsConstructor
@Builder
public class DeviceAccessibleAccountGetPersistenceImpl implements DeviceAccessibleAccountGetPersistence {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command) {
        // The repository is resolved from the provider on every call instead of being cached in a
        // field. The command's device id, search text and paging go through unchanged.
        return repositoryProvider.lookup(SystemAccountRepository.class).getDeviceAccessibleAccounts(
                command.getDeviceId(),
                command.getSearch(),
                command.getPageable()
        );
    }

    @Override
    public long countDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command) {
        // The count receives the same three arguments as the list query, including the pageable,
        // so both calls query with identical inputs.
        return repositoryProvider.lookup(SystemAccountRepository.class).countDeviceAccessibleAccounts(
                command.getDeviceId(),
                command.getSearch(),
                command.getPageable()
        );
    }

}
