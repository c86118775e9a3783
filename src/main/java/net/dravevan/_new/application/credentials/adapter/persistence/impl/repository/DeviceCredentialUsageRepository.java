/*
 * Spring Data repository for DeviceCredentialUsage joining the base repository with the custom
 * bulk deletes; the interface-level @Transactional covers every method it exposes.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.repository;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.DeviceCredentialUsage;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface DeviceCredentialUsageRepository
        extends BaseRepository<DeviceCredentialUsage>, DeviceCredentialUsageCustomRepository {

    /**
     * Redeclared so saved entities come back as a Set.
     */
    Set<DeviceCredentialUsage> saveAll(@NonNull Iterable<DeviceCredentialUsage> deviceCredentialUsages);
}
