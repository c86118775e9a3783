/*
 * Delegates the oldest-Pushover-configuration lookup to a PushoverConfigRepositoryCustom supplied
 * through the constructor, keeping the query itself in the default implementation.
 */
package net.dravevan.data.repository.notification.push_over_config;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.notification.PushoverConfigEntity;

public class PushoverConfigRepositoryCustomImpl implements PushoverConfigRepositoryCustom {

    @NonNull
    private final PushoverConfigRepositoryCustom delegate;

    public PushoverConfigRepositoryCustomImpl(
            @NonNull PushoverConfigRepositoryCustom pushoverConfigRepositoryDefaultImpl) {
        this.delegate = pushoverConfigRepositoryDefaultImpl;
    }

    @Override
    public Optional<PushoverConfigEntity> findFirstByOrderByCreateTimeAsc() {
        // Returns the delegate's Optional without inspecting it, so emptiness handling is left to
        // the caller.
        return this.delegate.findFirstByOrderByCreateTimeAsc();
    }
}
