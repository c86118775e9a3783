/*
 * Declares the one custom settings query, which returns the earliest-created row or empty.
 */
package net.dravevan.data.repository.system.settings;

import java.util.Optional;

import net.dravevan.data.schema.system.SystemSettings;

public interface SystemSettingsRepositoryCustom {
  Optional<SystemSettings> findFirstByOrderByCreateTimeAsc();
}
