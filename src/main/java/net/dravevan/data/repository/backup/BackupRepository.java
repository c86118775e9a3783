/*
 * Declares the backup repository, joining the generic base repository with the custom backup query
 * and cleanup methods.
 */
package net.dravevan.data.repository.backup;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.backup.BackupEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface BackupRepository extends BaseRepository<BackupEntity>, BackupRepositoryCustom {
}
