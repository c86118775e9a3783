/*
 * Declares the custom device-credential operations that sit beside the base repository: deletion
 * and lookup by identity, search counting and paging, usage queries, and the device-side work done
 * before credentials are deleted.
 */
package net.dravevan.data.repository.credentials.device_credentials;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface DeviceCredentialRepositoryCustom {

    long deleteAllByIdentityIn(@NonNull List<Identity> credentialIdentities);

    /**
     * Returns for each {@link Identity} the corresponding {@link DeviceCredentialEntity}.
     *
     * @param identities find all for entities matching this param
     * @return entities found for the given identities
     */
    Page<DeviceCredentialEntity> findAllByIdentityIn(List<Identity> identities);

    Result<List<Long>> processAffectedDevicesByDeviceCredentialsDeletion(@NonNull List<Identity> identities, Long accountId);

    RemainingAndToRemoveCredentialsResponse getRemainingAndToRemoveCredentials(@NonNull List<Identity> credentialsIdentities);

    Boolean existsById(@NonNull Long id);

    long count(@NonNull String searchText);

    Optional<DeviceCredentialEntity> findByIdentity(@NonNull Identity identity);

    Set<DeviceCredentialEntity> findAllWithUsageAndBoundCounts();

    Set<DeviceCredentialEntity> findAll();

    /**
     * There are two overloads: one pages all credentials, and the other also takes the same kind
     * of search text that count(String) accepts.
     */
    List<DeviceCredentialEntity> pageDeviceCredentials(@NonNull Pageable pageable);

    List<DeviceCredentialEntity> pageDeviceCredentials(@NonNull String searchText, @NonNull Pageable pageable);

    List<DeviceCredentialEntity> getUsedCredentialsForDevice(@NonNull Long deviceId, @NonNull Long connectorConfigId);
}
