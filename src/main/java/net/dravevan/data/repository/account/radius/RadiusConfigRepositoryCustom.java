/*
 * Declares a lookup for the oldest radius configuration by creation time, wrapped in an Optional.
 */
package net.dravevan.data.repository.account.radius;

import java.util.Optional;

import net.dravevan.data.schema.account.radius.RadiusConfigEntity;

public interface RadiusConfigRepositoryCustom {

    Optional<RadiusConfigEntity> findFirstByOrderByCreateTimeAsc();
}
