/*
 * Repository for the backup retention setting: an unfiltered query reads it as a single entity, so
 * it expects at most one row, and a delete takes the entity.
 */
package net.dravevan.business.database.repository;

import lombok.NonNull;

import net.dravevan.data.schema.backup.retention.BackupsRetention;

import org.springframework.data.jpa.repository.Query;

public interface BackupsRetentionRepository extends BaseRepository<BackupsRetention> {
    @Query("SELECT r FROM BackupsRetention r")
    BackupsRetention getRetention();

    void delete(@NonNull BackupsRetention retention);
}
