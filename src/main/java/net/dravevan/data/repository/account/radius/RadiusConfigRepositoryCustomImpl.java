/*
 * Passes the oldest-radius-configuration lookup through to a final delegate set once in the
 * constructor; Lombok's parameter check throws NullPointerException when that delegate is null.
 */
package net.dravevan.data.repository.account.radius;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.account.radius.RadiusConfigEntity;

public class RadiusConfigRepositoryCustomImpl implements RadiusConfigRepositoryCustom {
    @NonNull
    private final RadiusConfigRepositoryCustom delegate;

    public RadiusConfigRepositoryCustomImpl(@NonNull RadiusConfigRepositoryCustom radiusConfigRepositoryDefaultImpl) {
        delegate = radiusConfigRepositoryDefaultImpl;
    }

    @Override
    public Optional<RadiusConfigEntity> findFirstByOrderByCreateTimeAsc() {
        // An empty Optional passes through unchanged.
        return delegate.findFirstByOrderByCreateTimeAsc();
    }
}
