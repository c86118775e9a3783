/*
 * Spring Data repository for SystemSettings that adds the custom lookup of the oldest record to
 * the base repository methods.
 */
package net.dravevan.data.repository.system.settings;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.system.SystemSettings;

import org.springframework.stereotype.Repository;

@Repository
public interface SystemSettingsRepository extends BaseRepository<SystemSettings>, SystemSettingsRepositoryCustom {
}
