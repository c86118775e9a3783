/*
 * Runs custom Querydsl queries over sync presets, bound to the SyncPreset entity given to the
 * support base class. Some lookups return plain values: a preset's schedule id, how many presets
 * use a schedule, and the ids of presets whose rules point at a zone. Others return projections
 * from two private builders. buildSyncPresetBaseQuery yields id and importer type pairs, which
 * callers narrow by schedule or importer type. buildSyncPresetPreviewQuery yields display rows,
 * narrowed to one id or ordered by id. Set results are LinkedHashSets, so they keep the order the
 * rows were fetched in and drop rows that are equal under the projection's equals.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.schema.QSchedule;
import net.dravevan.data.schema.job.sync.preset.QNmsConnectionDetails;
import net.dravevan.data.schema.job.sync.preset.QSyncPreset;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

public class SyncPresetRepositoryCustomImpl extends QuerydslRepositorySupport implements SyncPresetRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(SyncPresetRepositoryCustomImpl.class);

    /**
     * The entity class binds the base class's Querydsl helper to SyncPreset; getQuerydsl() works
     * only after an entity manager has been injected into the base class.
     */
    public SyncPresetRepositoryCustomImpl() {
        super(SyncPreset.class);
    }

    @Override
    public Optional<Long> getScheduleId(@NonNull Long syncPresetId) {
        var qSyncPreset = QSyncPreset.syncPreset;

        // The result is empty when no preset has this id, and also when the preset has no
        // schedule, because no schedule id can be selected then.
        return Optional.ofNullable(
                getQuerydsl().createQuery()
                        .select(qSyncPreset.schedule.id)
                        .from(qSyncPreset)
                        .where(qSyncPreset.id.eq(syncPresetId))
                        .fetchOne());
    }

    @Override
    @Transactional(readOnly = true)
    public Long getScheduleUsage(@NonNull Long scheduleId) {
        var qSyncPreset = QSyncPreset.syncPreset;

        // A count query always returns exactly one row, so the result is 0, not null, when no
        // preset uses the schedule.
        return getQuerydsl().createQuery()
                .select(qSyncPreset.id.count())
                .from(qSyncPreset)
                .where(qSyncPreset.schedule.id.eq(scheduleId))
                .fetchOne();
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPresetBase> getSyncPresetBaseByScheduleId(@NonNull Long scheduleId) {
        log.debug("[getSyncPresetBaseByScheduleId] schedule ID = '{}'", scheduleId);

        var qSyncPreset = QSyncPreset.syncPreset;

        Set<SyncPresetBase> syncPresetBases = new LinkedHashSet<>(
                this.buildSyncPresetBaseQuery()
                        .where(qSyncPreset.schedule.id.eq(scheduleId))
                        .fetch()
        );

        log.debug("[getSyncPresetBaseByScheduleId] '{}'", syncPresetBases);
        return syncPresetBases;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPresetBase> getSyncPresetBaseByType(@NonNull ImporterType importerType) {
        log.debug("[getSyncPresetBaseByType] importer type = '{}'", importerType);

        var qSyncPreset = QSyncPreset.syncPreset;

        Set<SyncPresetBase> syncPresetBases = new LinkedHashSet<>(
                this.buildSyncPresetBaseQuery()
                        .where(qSyncPreset.importerType.eq(importerType))
                        .fetch()
        );

        log.debug("[getSyncPresetBaseByType] '{}'", syncPresetBases);
        return syncPresetBases;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<SyncPresetPreview> getPresetPreview(@NonNull Long syncPresetId) {
        log.debug("[getPresetPreview] sync preset ID = '{}'", syncPresetId);

        var qSyncPreset = QSyncPreset.syncPreset;

        // The filter is on the preset id, so fetchOne gives that single row or null, and null
        // becomes an empty Optional.
        Optional<SyncPresetPreview> previewOptional = Optional.ofNullable(
                this.buildSyncPresetPreviewQuery()
                        .where(qSyncPreset.id.eq(syncPresetId))
                        .fetchOne());

        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreview] '{}'", previewOptional);
        }

        return previewOptional;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPresetPreview> getPresetPreviews() {
        log.debug("[getPresetPreviews] fetching previews");
        var qSyncPreset = QSyncPreset.syncPreset;

        // Ordering by ascending id fixes the set's iteration order; for example, ids 7, 2, 5 come
        // out as 2, 5, 7.
        Set<SyncPresetPreview> previews = new LinkedHashSet<>(this.buildSyncPresetPreviewQuery()
                .orderBy(qSyncPreset.id.asc())
                .fetch());

        // Arrays.toString over a copied array would run before log.debug is called, so the guard
        // skips that work when debug output is off.
        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreviews] '{}'", Arrays.toString(previews.toArray()));
        }

        return previews;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Long> getPresetIdsAffectedByZoneRemoval(@NonNull Long zoneId) {
        var qSyncPreset = QSyncPreset.syncPreset;
        // any() matches a preset when at least one of its sync rules targets the zone; for
        // example, a preset with rules to zones 3 and 9 is returned for zone 9.
        var qSyncRule = qSyncPreset.syncRules.any().toZone;

        return getQuerydsl().createQuery()
                .select(qSyncPreset.id)
                .from(qSyncPreset)
                .where(qSyncRule.id.eq(zoneId))
                .fetch();
    }

    private JPQLQuery<SyncPresetPreview> buildSyncPresetPreviewQuery() {
        /*
         * SELECT
         *   sync_preset.id,
         *   sync_preset.importer_type,
         *   (
         *     SELECT address FROM nms_connection_details
         *     WHERE nms_connection_details.id = sync_preset.connection_details_id
         *   ) AS server_address,
         *   size(sync_preset.sync_rules) AS sync_rules_count,
         *   (
         *     SELECT
         *       CASE
         *         WHEN track_default_schedule IS true THEN 'Default'
         *         ELSE schedule.name
         *       END
         *     FROM schedule
         *     WHERE schedule.id = sync_preset.schedule_id
         *   ) AS schedule_name,
         *   sync_preset.last_sync_time
         * FROM sync_preset
         */

        var qSyncPreset = QSyncPreset.syncPreset;
        var qSchedule = QSchedule.schedule;
        var qNmsConnectionDetails = QNmsConnectionDetails.nmsConnectionDetails;

        // The order of these expressions must match the parameter order of a SyncPresetPreview
        // constructor, because Projections.constructor passes them to it by position.
        Collection<Expression<?>> selectExpressions = new ArrayList<>();

        selectExpressions.add(qSyncPreset.id);
        selectExpressions.add(qSyncPreset.importerType);

        // This is a correlated scalar subquery: if no connection details row matches the preset,
        // the address is null and the preset row is still returned.
        selectExpressions.add(
                Expressions.as(JPAExpressions.select(qNmsConnectionDetails.address)
                        .from(qNmsConnectionDetails)
                        .where(qSyncPreset.connectionDetails.id.eq(qNmsConnectionDetails.id)), "serverAddress")
        );

        // size() counts the preset's sync rules, so a preset without rules gets 0.
        selectExpressions.add(qSyncPreset.syncRules.size().as("syncRulesCount"));

        // The CASE sits inside a subquery over schedule, so 'Default' appears only when the preset
        // also references an existing schedule row. With no matching row, the column is null even
        // when trackDefaultSchedule is true.
        selectExpressions.add(
                Expressions.as(JPAExpressions.select(
                        Expressions.cases()
                                .when(qSyncPreset.trackDefaultSchedule.isTrue()).then("Default")
                                .otherwise(qSchedule.name).as("scheduleName")
                ).from(qSchedule)
                        .where(qSyncPreset.schedule.id.eq(qSchedule.id)), "scheduleName")
        );

        selectExpressions.add(qSyncPreset.lastSyncTime);

        // The query has no filter or ordering of its own; each caller adds where or orderBy before
        // fetching.
        return getQuerydsl().createQuery()
                .select(Projections.constructor(SyncPresetPreview.class, selectExpressions.toArray(new Expression[0])))
                .from(qSyncPreset);
    }

    private JPQLQuery<SyncPresetBase> buildSyncPresetBaseQuery() {
        var qSyncPreset = QSyncPreset.syncPreset;

        Collection<Expression<?>> constructorExpressions = new ArrayList<>();

        // The order is id, then importer type, matching the SyncPresetBase constructor; NmsSyncJob
        // reads both values back through getId and getImporterType.
        constructorExpressions.add(qSyncPreset.id);
        constructorExpressions.add(qSyncPreset.importerType);

        return getQuerydsl().createQuery()
                .select(Projections.constructor(SyncPresetBase.class, constructorExpressions.toArray(new Expression[0])))
                .from(qSyncPreset);

    }
}
