/*
 * Passes findFirstByOrderByCreateTimeAsc straight to the delegate given to its constructor and
 * returns its Optional unchanged; Lombok's @NonNull on the constructor parameter makes a null
 * delegate throw NullPointerException.
 */
package net.dravevan.data.repository.job.push.api.retention;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.push.PushRetention;

public class PushRetentionRepositoryCustomImpl implements PushRetentionRepositoryCustom {

    @NonNull
    private final PushRetentionRepositoryCustom delegate;

    public PushRetentionRepositoryCustomImpl(@NonNull PushRetentionRepositoryCustom pushRetentionRepositoryDefaultImpl) {
        this.delegate = pushRetentionRepositoryDefaultImpl;
    }

    @Override
    public Optional<PushRetention> findFirstByOrderByCreateTimeAsc() {
        return this.delegate.findFirstByOrderByCreateTimeAsc();
    }
}
