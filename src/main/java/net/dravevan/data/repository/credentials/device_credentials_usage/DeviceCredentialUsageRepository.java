/*
 * Spring Data repository for credential usage records, combining the standard base operations with
 * the custom fragment's bulk deletes.
 */
package net.dravevan.data.repository.credentials.device_credentials_usage;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DeviceCredentialUsageRepository extends BaseRepository<DeviceCredentialUsageEntity>,
                                                         DeviceCredentialUsageRepositoryCustom {
}
