/*
 * Saves and deletes zone-to-tag link entities in bulk through Spring Data, exposing only the two
 * declared methods.
 */
package net.dravevan.data.repository.zone;

import net.dravevan.data.schema.zone.ZoneEntityToTagEntity;

import org.springframework.stereotype.Repository;

/**
 * The repository handling the {@link  ZoneEntityToTagEntity}
 * batches.
 *
 */
@Repository
public interface ZoneToTagRepository extends org.springframework.data.repository.Repository<ZoneEntityToTagEntity, Long> {

    Iterable<ZoneEntityToTagEntity> saveAll(Iterable<ZoneEntityToTagEntity> iterable);

    void deleteAll(Iterable<ZoneEntityToTagEntity> iterable);

}
