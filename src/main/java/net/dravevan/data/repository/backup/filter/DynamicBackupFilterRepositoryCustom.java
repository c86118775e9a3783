/*
 * Declares the hand-written queries for backup filters. Lookups by filter identity, tag identity,
 * filter type or device type return Spring Data pages, while the per-device and per-user listings
 * take an optional name filter and optional paging and return sets. Each listing method has a
 * count method with the same parameters, so a caller can fetch a page and the matching total with
 * identical arguments.
 */
package net.dravevan.data.repository.backup.filter;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import software.pritanor.core_api.shared.DeviceType;

public interface DynamicBackupFilterRepositoryCustom {

    Long deleteAllByIdentityIn(@NonNull List<Identity> identities);

    Page<DynamicBackupFilterEntity> findAllByIdentityIn(@NonNull List<Identity> identities, @NonNull Pageable page);

    Page<DynamicBackupFilterEntity> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities, @NonNull Pageable pageable);

    Page<DynamicBackupFilterEntity> findAllByTagIdentityInAndFilterType(@NonNull BackupFilterType type, @NonNull List<Identity> tagIdentities, @NonNull Pageable page);

    Page<DynamicBackupFilterEntity> findAllByFilterAndDeviceType(
            @NonNull BackupFilterType filterType,
            @NonNull DeviceType deviceType,
            @NonNull Pageable pageable);

    Long untag(@NonNull Identity tagIdentity);

    DynamicBackupFilterEntity findById(@NonNull Long id);

    Set<DynamicBackupFilterEntity> findAll();

    Set<DeviceDynamicBackupFilterDto> getDeviceDynamicBackupFilters(
            Optional<String> nameFilter,
            @NonNull Long deviceId,
            Optional<Pageable> optPageable,
            @NonNull BackupFilterType type);

    long countDeviceDynamicBackupFilters(
            Optional<String> nameFilter,
            @NonNull Long deviceId,
            Optional<Pageable> optPageable,
            @NonNull BackupFilterType type);

    /**
     * The result is a Set, and the returned dto compares by id alone, so the set can hold at most
     * one entry per filter id.
     */
    Set<DynamicBackupFilterDto> getBackupFilters(
            Optional<String> nameFilter,
            @NonNull Long userId,
            Optional<Pageable> optPageable,
            @NonNull BackupFilterType type);

    /**
     * Unlike the per-device count, this returns two totals at once, an original one and a
     * restricted one.
     */
    DynamicBackupFilterCountDto countBackupFilters(
            Optional<String> nameFilter,
            @NonNull Long userId,
            Optional<Pageable> optPageable,
            @NonNull BackupFilterType type);
}
