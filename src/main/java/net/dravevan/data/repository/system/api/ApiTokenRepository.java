/*
 * Combines BaseRepository's operations for ApiTokenEntity with the ApiTokenRepositoryCustom
 * queries in one injectable repository interface.
 */
package net.dravevan.data.repository.system.api;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.system.ApiTokenEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface ApiTokenRepository extends BaseRepository<ApiTokenEntity>, ApiTokenRepositoryCustom  {
}
