/*
 * Declares the Spring Data repository for RemoteCoreDataEntity, combining BaseRepository
 * operations with its own custom fragment interface.
 */
package net.dravevan.data.repository.zone.core_proxy;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.zone.RemoteCoreDataEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface RemoteCoreDataRepository extends BaseRepository<RemoteCoreDataEntity>, RemoteCoreDataRepositoryCustom {
}
