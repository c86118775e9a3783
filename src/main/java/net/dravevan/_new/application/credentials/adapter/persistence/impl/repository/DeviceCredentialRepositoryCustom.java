/*
 * Declares the custom credential queries: resolving mixed id or UUID identities to ids, detaching
 * credentials from devices before deletion, bulk deleting by id, lookups with or without usage and
 * bound counts, and paged text search with a matching count.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.schema.DeviceCredential;

import org.springframework.data.domain.Pageable;

public interface DeviceCredentialRepositoryCustom {

    /**
     * Returns the ids of devices bound to or connected through the given credentials, or a failure
     * when the account cannot reach all of them.
     */
    Result<Set<Long>> processAffectedDevicesByDeviceCredentialsDeletion(Set<Long> credentialIds, Long accountId);

    Set<Long> deleteAllByIdentity(Set<Long> credentialIds);

    RemainingAndToRemoveCredentialsResponse getRemainingAndToRemoveCredentials(Set<Identity> credentialsIds);

    Optional<DeviceCredential> findByIdentity(@NonNull Identity identity);

    Set<DeviceCredential> findAllWithUsageAndBoundCounts();

    Set<DeviceCredential> findAll();

    Set<DeviceCredential> findAllByIdIn(Collection<Long> ids);

    List<DeviceCredential> pageDeviceCredentials(@NonNull Pageable pageable);

    List<DeviceCredential> pageDeviceCredentials(@NonNull String searchText, @NonNull Pageable pageable);

    int countDeviceCredentials(@NonNull String searchText);

}
