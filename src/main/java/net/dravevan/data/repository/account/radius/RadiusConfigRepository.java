/*
 * Declares the radius configuration repository, combining the generic base repository operations
 * with the custom oldest-entry lookup.
 */
package net.dravevan.data.repository.account.radius;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface RadiusConfigRepository extends BaseRepository<RadiusConfigEntity>, RadiusConfigRepositoryCustom {
}
