/*
 * Defines the storage port for credentials models: save, update, lookup by identity, filtered
 * paging and deletion, each wrapping its outcome in a Result. It also exposes two device queries
 * for discovery. One is keyed by the numeric ids of deleted credentials and the other takes no
 * input.
 */
package net.dravevan._new.application.credentials.adapter.persistence;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.credentials.adapter.persistence.response.DeleteCredentialsPersistenceResponse;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan._new.application.credentials.use_case.credentials_list.CredentialsListCommand;
import net.dravevan._new.application.Principal;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.device.DeviceEntity;

public interface CredentialsPersistence {
    Result<CredentialsModel> save(@NonNull CredentialsModel modelPojo);

    Result<CredentialsModel> update(@NonNull CredentialsModel model);

    Result<DeleteCredentialsPersistenceResponse> delete(@NonNull List<Identity> credentialsIdentities, Principal requestingUser);

    Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterRemoval(@NonNull Set<Long> deletedCredentialsIds);

    Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterAddition();

    Result<CredentialsModel> findByIdentity(@NonNull Identity identityPojo);

    Result<Page<CredentialsModel>> findCredentialsByFilter(@NonNull CredentialsListCommand filterPojo);
}
