/*
 * Declares the Spring Data repository for NetxmsProxyDataEntity, merging BaseRepository operations
 * with a custom fragment that supplies deleteById.
 */
package net.dravevan.data.repository.zone.netxms_proxy;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface NetxmsProxyDataRepository extends BaseRepository<NetxmsProxyDataEntity>, NetxmsProxyDataRepositoryCustom {
}
