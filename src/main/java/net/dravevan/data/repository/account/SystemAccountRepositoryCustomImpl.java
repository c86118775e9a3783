/*
 * Implements the custom account query fragment by forwarding each call, with its arguments
 * unchanged, to another SystemAccountRepositoryCustom passed in through the constructor. No method
 * adds logic, caching or conversion, so results, nulls and exceptions come straight from the
 * delegate. To change query behaviour, supply a different implementation through the constructor;
 * editing these methods is not needed.
 */
package net.dravevan.data.repository.account;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Pageable;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class SystemAccountRepositoryCustomImpl implements SystemAccountRepositoryCustom {

    /**
     * Set once by the Lombok-generated constructor, whose null check rejects a missing delegate.
     * It must not resolve to this class itself, or every call would recurse.
     */
    private final @NonNull SystemAccountRepositoryCustom systemAccountRepositoryDefaultImpl;

    @Override
    public SystemAccountEntity findByIdentity(@NonNull Identity accountIdentity) {
        return systemAccountRepositoryDefaultImpl.findByIdentity(accountIdentity);
    }

    @Override
    public SystemAccountEntity findByUsername(@NonNull String username) {
        return systemAccountRepositoryDefaultImpl.findByUsername(username);
    }

    @Override
    public SystemAccountEntity findById(@NonNull Long id) {
        return systemAccountRepositoryDefaultImpl.findById(id);
    }

    @Override
    public Collection<SystemAccountEntity> findAll() {
        return systemAccountRepositoryDefaultImpl.findAll();
    }

    @Override
    public Collection<SystemAccountEntity> findAllByTag(@NonNull TagEntity tag) {
        return systemAccountRepositoryDefaultImpl.findAllByTag(tag);
    }

    @Override
    public List<SystemAccountEntity> getSystemAccounts(@NonNull SystemAccountFilter filter) {
        return systemAccountRepositoryDefaultImpl.getSystemAccounts(filter);
    }

    @Override
    public long countSystemAccounts(@NonNull SystemAccountFilter filter) {
        return systemAccountRepositoryDefaultImpl.countSystemAccounts(filter);
    }

    /**
     * Passes a null searchText or pageable through as given and leaves its handling to the
     * delegate.
     */
    @Override
    public List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(
            @NonNull Long deviceId, @Nullable String searchText, @Nullable Pageable pageable) {

        return systemAccountRepositoryDefaultImpl.getDeviceAccessibleAccounts(deviceId, searchText, pageable);
    }

    /**
     * Forwards the pageable along with the device id and search text exactly as received.
     */
    @Override
    public long countDeviceAccessibleAccounts(@NonNull Long deviceId, @Nullable String searchText, @Nullable Pageable pageable) {
        return systemAccountRepositoryDefaultImpl.countDeviceAccessibleAccounts(deviceId, searchText, pageable);
    }

    @Override
    public List<SystemAccountEntity> pageSystemAccounts(@NonNull Pageable pageable) {
        return systemAccountRepositoryDefaultImpl.pageSystemAccounts(pageable);
    }
}
