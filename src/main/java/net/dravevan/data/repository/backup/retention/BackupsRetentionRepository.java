/*
 * Spring Data repository for BackupsRetention that joins the operations of BaseRepository with the
 * custom getRetention lookup.
 */
package net.dravevan.data.repository.backup.retention;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.backup.retention.BackupsRetention;

import org.springframework.stereotype.Repository;

@Repository
public interface BackupsRetentionRepository extends BaseRepository<BackupsRetention>, BackupsRetentionRepositoryCustom {

}
