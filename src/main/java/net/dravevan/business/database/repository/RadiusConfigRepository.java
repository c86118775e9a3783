/*
 * Gives access to RADIUS configs via the shared group repository and fetches the earliest created
 * one.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.RadiusConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface RadiusConfigRepository extends BaseGroupRepository<RadiusConfig> {

    /**
     * Returns null when no config exists.
     */
    RadiusConfig findFirstByOrderByCreateTimeAsc();

}
