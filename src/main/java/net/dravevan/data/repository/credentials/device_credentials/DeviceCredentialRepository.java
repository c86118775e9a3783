package net.dravevan.data.repository.credentials.device_credentials;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import org.springframework.stereotype.Repository;

/**
 * Repository for {@link DeviceCredentialEntity}
 *
 */
@Repository
public interface DeviceCredentialRepository extends BaseRepository<DeviceCredentialEntity>, DeviceCredentialRepositoryCustom {
}
