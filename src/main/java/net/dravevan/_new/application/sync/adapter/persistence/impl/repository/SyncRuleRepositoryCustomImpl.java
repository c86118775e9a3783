/*
 * Deletes sync rules in bulk with a Querydsl JPQL delete bound to the SyncRule entity, matching
 * rules by their target zone id.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.preset.QSyncRule;
import net.dravevan.data.schema.job.sync.preset.SyncRule;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;

public class SyncRuleRepositoryCustomImpl extends QuerydslRepositorySupport implements SyncRuleRepositoryCustom {

    public SyncRuleRepositoryCustomImpl() {
        super(SyncRule.class);
    }

    @Override
    public void deleteByZoneId(@NonNull Long zoneId) {
        var qSyncRule = QSyncRule.syncRule;

        // A bulk delete acts in the database directly, so SyncRule entities already loaded in the
        // persistence context are not updated by it.
        delete(qSyncRule)
                .where(qSyncRule.toZone.id.eq(zoneId))
                .execute();
    }
}
