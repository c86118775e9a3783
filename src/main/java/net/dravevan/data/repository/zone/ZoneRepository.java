/*
 * Combines the generic zone repository with the custom zone queries in one injectable Spring Data
 * interface.
 */
package net.dravevan.data.repository.zone;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface ZoneRepository extends BaseRepository<ZoneEntity>, ZoneRepositoryCustom {

}
