/*
 * Reads system settings through the shared group repository and returns the earliest created
 * record; no transaction is declared here.
 */
package net.dravevan.business.database.repository;

import net.dravevan.data.schema.system.SystemSettings;

import org.springframework.stereotype.Repository;

@Repository
public interface SystemSettingsRepository extends BaseGroupRepository<SystemSettings> {

    /**
     * @return earliest created config
     */
    SystemSettings findFirstByOrderByCreateTimeAsc();
}
