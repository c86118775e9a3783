/*
 * Forwards the zone-based SyncRule delete to a SyncRuleRepositoryCustom passed to the constructor,
 * so the Querydsl work lives in the default implementation.
 */
package net.dravevan.data.repository.job.sync.rule;

import lombok.NonNull;

public class SyncRuleRepositoryCustomImpl implements SyncRuleRepositoryCustom {

    @NonNull
    private final SyncRuleRepositoryCustom delegate;

    public SyncRuleRepositoryCustomImpl(@NonNull SyncRuleRepositoryCustom syncRuleRepositoryDefaultImpl) {
        this.delegate = syncRuleRepositoryDefaultImpl;
    }

    @Override
    public void deleteByZoneId(@NonNull Long zoneId) {
        // No checks or transaction are added here; the delegate's behaviour applies unchanged.
        this.delegate.deleteByZoneId(zoneId);
    }
}
