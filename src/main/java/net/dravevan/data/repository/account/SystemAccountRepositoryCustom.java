/*
 * Custom account query contract covering lookups by identity, username, id or tag, filtered
 * listing and counting through SystemAccountFilter, and device-scoped listing and counting that
 * return DeviceAccessibleAccounts rows.
 */
package net.dravevan.data.repository.account;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Pageable;
import org.springframework.lang.Nullable;

public interface SystemAccountRepositoryCustom {
    SystemAccountEntity findByIdentity(@NonNull Identity accountIdentity);

    SystemAccountEntity findByUsername(@NonNull String username);

    SystemAccountEntity findById(@NonNull Long id);

    Collection<SystemAccountEntity> findAll();

    Collection<SystemAccountEntity> findAllByTag(@NonNull TagEntity tag);

    List<SystemAccountEntity> getSystemAccounts(@NonNull SystemAccountFilter filter);

    long countSystemAccounts(@NonNull SystemAccountFilter filter);

    /**
     * Both searchText and pageable may be null, and the count variant takes the same three
     * arguments, so one parameter set can feed both calls.
     */
    List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(
            @NonNull Long deviceId, @Nullable String searchText, @Nullable Pageable pageable);

    long countDeviceAccessibleAccounts(
            @NonNull Long deviceId, @Nullable String searchText, @Nullable Pageable pageable);

    List<SystemAccountEntity> pageSystemAccounts(@NonNull Pageable pageable);
}
