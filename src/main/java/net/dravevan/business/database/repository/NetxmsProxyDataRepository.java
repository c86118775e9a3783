/*
 * Repository for NetxmsProxyData whose transactions default to read-only.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.NetxmsProxyData;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface NetxmsProxyDataRepository extends BaseRepository<NetxmsProxyData> {

    /**
     * Overrides the read-only default so the delete runs in a writable transaction.
     */
    @Transactional
    void deleteById(Long id);

}
