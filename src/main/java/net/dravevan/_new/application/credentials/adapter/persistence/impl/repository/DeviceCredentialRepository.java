/*
 * Spring Data repository for DeviceCredential whose queries run read-only by default; it adds the
 * custom queries and makes the batch deleteAll run in a write transaction.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.repository;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.DeviceCredential;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface DeviceCredentialRepository extends BaseRepository<DeviceCredential>, DeviceCredentialRepositoryCustom {

    @Transactional
    void deleteAll(Iterable<DeviceCredential> deviceCredentials);

    long count();

}
