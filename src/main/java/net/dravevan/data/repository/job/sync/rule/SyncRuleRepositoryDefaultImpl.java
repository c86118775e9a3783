/*
 * Removes SyncRule rows with one Querydsl bulk delete, matching on the id of each rule's toZone
 * and running in a transaction.
 */
package net.dravevan.data.repository.job.sync.rule;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.job.sync.preset.QSyncRule;
import net.dravevan.data.schema.job.sync.preset.SyncRule;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class SyncRuleRepositoryDefaultImpl extends QuerydslRepositorySupport implements SyncRuleRepositoryCustom {

    public SyncRuleRepositoryDefaultImpl() {
        // Binds the Querydsl support to SyncRule so delete() builds statements for that entity.
        super(SyncRule.class);
    }

    @Override
    @Transactional
    public void deleteByZoneId(@NonNull Long zoneId) {
        // A single bulk statement, so entities are not loaded first; a zone with no rules simply
        // deletes nothing.
        delete(QSyncRule.syncRule).where(QSyncRule.syncRule.toZone.id.eq(zoneId)).execute();
    }
}
