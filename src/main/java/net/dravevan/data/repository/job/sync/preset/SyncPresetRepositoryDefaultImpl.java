/*
 * Reads and updates sync preset rows through Querydsl JPA queries, returning whole entities,
 * counts, schedule ids or lightweight projections. Entity lookups collect results into HashSets,
 * while projection lookups use LinkedHashSets so the order rows come back in is kept. Two private
 * builders set up the shared select and from part of the SyncPresetBase and SyncPresetPreview
 * projections. Public methods then add their own where or order by clause before fetching. Every
 * method runs in a read-only transaction except updateLastSyncTime, which issues a bulk update.
 */
package net.dravevan.data.repository.job.sync.preset;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.preset.QNmsConnectionDetails;
import net.dravevan.data.schema.job.sync.preset.QSyncPreset;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SyncPresetRepositoryDefaultImpl extends QuerydslRepositorySupport implements SyncPresetRepositoryCustom {

    /**
     * Registers SyncPreset as the domain class, so from() and update() in the support class target
     * it.
     */
    public SyncPresetRepositoryDefaultImpl() {
        super(SyncPreset.class);
    }

    private static final Logger log = LoggerFactory.getLogger(SyncPresetRepositoryDefaultImpl.class);

    @Override
    @Transactional(readOnly = true)
    public Boolean existsById(@NonNull Long id) {
        QSyncPreset preset = QSyncPreset.syncPreset;

        long count = from(preset)
                .where(preset.id.eq(id))
                .fetchCount();

        // True only when exactly one row matches the id; a count of zero gives false.
        return (count == 1);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<SyncPreset> findById(@NonNull Long id) {
        QSyncPreset preset = QSyncPreset.syncPreset;
        // fetchFirst limits the query to one row and yields null when nothing matches, which
        // Optional.ofNullable turns into an empty result.
        SyncPreset found = from(preset)
                .where(preset.id.eq(id))
                .fetchFirst();

        return Optional.ofNullable(found);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPreset> findAll() {
        QSyncPreset preset = QSyncPreset.syncPreset;

        List<SyncPreset> presets = from(preset)
                .fetch();

        // Copying into a HashSet drops the list order and merges entities that are equal under
        // SyncPreset.equals.
        return new HashSet<>(presets);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPreset> findAllByScheduleIsNotNull() {
        QSyncPreset preset = QSyncPreset.syncPreset;
        List<SyncPreset> presets = from(preset)
                .where(preset.schedule.isNotNull())
                .fetch();

        return new HashSet<>(presets);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPreset> findBySchedule(@NonNull ScheduleEntity schedule) {
        QSyncPreset preset = QSyncPreset.syncPreset;
        QScheduleEntity scheduleEntity = QScheduleEntity.scheduleEntity;
        // The fetch join loads each preset's schedule in the same query, so reading the schedule
        // later needs no extra select.
        List<SyncPreset> presetList = from(preset)
                .join(preset.schedule, scheduleEntity).fetchJoin()
                .where(preset.schedule.eq(schedule))
                .fetch();

        return new HashSet<>(presetList);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPreset> findByTrackDefaultScheduleIsTrue() {
        QSyncPreset preset = QSyncPreset.syncPreset;
        List<SyncPreset> presetList = from(preset)
                .where(preset.trackDefaultSchedule.isTrue())
                .fetch();

        return new HashSet<>(presetList);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isAtLeastOneScheduled() {
        QSyncPreset preset = QSyncPreset.syncPreset;

        long count = from(preset)
                .where(preset.schedule.isNotNull())
                .fetchCount();

        // Uses the same filter as findAllByScheduleIsNotNull but only counts the rows.
        return (count > 0);
    }

    @Override
    @Transactional
    public void updateLastSyncTime(@NonNull Long id, long lastSyncTime) {
        QSyncPreset preset = QSyncPreset.syncPreset;

        // A bulk JPQL update goes straight to the database, so SyncPreset instances already loaded
        // in the current persistence context keep their old lastSyncTime.
        update(preset).set(preset.lastSyncTime, lastSyncTime)
                .where(preset.id.eq(id))
                .execute();
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<Long> getScheduleId(@NonNull Long syncPresetId) {
        QSyncPreset preset = QSyncPreset.syncPreset;

        // getQuerydsl may return null when no entity manager is set, and requireNonNull then fails
        // fast with a NullPointerException. fetchOne throws if more than one row matches and gives
        // null when none does, which becomes an empty Optional.
        Long scheduleId = Objects.requireNonNull(getQuerydsl())
                .<Long>createQuery()
                .select(preset.schedule.id)
                .from(preset)
                .where(preset.id.eq(syncPresetId))
                .fetchOne();

        return Optional.ofNullable(scheduleId);
    }

    @Override
    @Transactional(readOnly = true)
    public Long getScheduleUsage(@NonNull Long scheduleId) {
        QSyncPreset preset = QSyncPreset.syncPreset;

        // A count query always returns one row, so a schedule no preset uses gives 0 rather than
        // null.
        return Objects.requireNonNull(getQuerydsl())
                .<Long>createQuery()
                .select(preset.id.count())
                .from(preset)
                .where(preset.schedule.id.eq(scheduleId))
                .fetchOne();
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPresetBase> getSyncPresetBaseByScheduleId(@NonNull Long scheduleId) {
        log.debug("[getSyncPresetBaseByScheduleId] schedule ID = '{}'", scheduleId);

        // The builder supplies the id and importerType projection, and this clause narrows it to
        // presets on the given schedule. There is no order by, so rows come in database order.
        final JPQLQuery<SyncPresetBase> query = this.buildSyncPresetBaseQuery()
                .where(QSyncPreset.syncPreset.schedule.id.eq(scheduleId));

        // LinkedHashSet keeps the order the rows came back in while dropping duplicates under
        // SyncPresetBase.equals.
        LinkedHashSet<SyncPresetBase> syncPresetBases = new LinkedHashSet<>(query.fetch());

        log.debug("[getSyncPresetBaseByScheduleId] '{}'", syncPresetBases);
        return syncPresetBases;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPresetBase> getSyncPresetBaseByType(@NonNull ImporterType importerType) {
        log.debug("[getSyncPresetBaseByType] importer type = '{}'", importerType);

        final JPQLQuery<SyncPresetBase> query = this.buildSyncPresetBaseQuery()
                .where(QSyncPreset.syncPreset.importerType.eq(importerType));

        LinkedHashSet<SyncPresetBase> syncPresetBases = new LinkedHashSet<>(query.fetch());

        log.debug("[getSyncPresetBaseByType] '{}'", syncPresetBases);
        return syncPresetBases;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<SyncPresetPreview> getPresetPreview(@NonNull Long syncPresetId) {
        log.debug("[getPresetPreview] sync preset ID = '{}'", syncPresetId);

        final QSyncPreset preset = QSyncPreset.syncPreset;

        final JPQLQuery<SyncPresetPreview> query = this.buildSyncPresetPreviewQuery()
                .where(preset.id.eq(syncPresetId));

        // fetchOne throws if more than one row matches the id and gives null when none does.
        Optional<SyncPresetPreview> previewOptional = Optional.ofNullable(query.fetchOne());
        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreview] '{}'", previewOptional);
        }

        return previewOptional;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<SyncPresetPreview> getPresetPreviews() {
        log.debug("[getPresetPreviews] fetching previews");
        final QSyncPreset preset = QSyncPreset.syncPreset;

        // Sorting by id ascending, with the order kept by the LinkedHashSet, makes previews come
        // out lowest id first, for example ids 3, 7, 12.
        final JPQLQuery<SyncPresetPreview> query = this.buildSyncPresetPreviewQuery()
                .orderBy(preset.id.asc());

        LinkedHashSet<SyncPresetPreview> previews = new LinkedHashSet<>(query.fetch());

        // The guard skips building the Arrays.toString text when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreviews] '{}'", Arrays.toString(previews.toArray()));
        }
        return previews;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Long> getPresetIdsAffectedByZoneRemoval(@NonNull Long zoneId) {
        // any() is rendered as an exists subquery over syncRules, so a preset appears once even
        // when several of its rules point at the zone.
        return Objects.requireNonNull(getQuerydsl())
                .<Long>createQuery()
                .select(QSyncPreset.syncPreset.id)
                .from(QSyncPreset.syncPreset)

                // not sure how to remove this unchecked warning
                .where(QSyncPreset.syncPreset.syncRules.any().toZone.id.eq(zoneId))
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public Long countByImporterType(@NonNull ImporterType importerType) {
        final QSyncPreset syncPreset = QSyncPreset.syncPreset;

        // fetchCount replaces the select with a count of matching rows, giving 0 when no preset
        // has the importer type.
        return Objects.requireNonNull(getQuerydsl())
                .<Long>createQuery()
                .select(syncPreset.id)
                .from(syncPreset)
                .where(syncPreset.importerType.eq(importerType))
                .fetchCount();
    }

    /**
     * Builds the preview select shared by getPresetPreview and getPresetPreviews, and leaves
     * filtering and ordering to the callers.
     */
    private JPQLQuery<SyncPresetPreview> buildSyncPresetPreviewQuery() {
        final QSyncPreset syncPreset = QSyncPreset.syncPreset;
        final QScheduleEntity schedule = QScheduleEntity.scheduleEntity;
        final QNmsConnectionDetails connectionDetails = QNmsConnectionDetails.nmsConnectionDetails;

        // The expressions are passed to the SyncPresetPreview constructor by position. Any change
        // must keep the order id, importerType, serverAddress, syncRulesCount, scheduleName,
        // lastSyncTime in step with its parameter list.
        final Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(syncPreset.id);
        selectExpressions.add(syncPreset.importerType);
        // This correlated subquery picks the address from the preset's connection details and
        // yields null when no row matches.
        selectExpressions.add(
                Expressions.as(
                        JPAExpressions.select(connectionDetails.address)
                                .from(connectionDetails)
                                .where(syncPreset.connectionDetails.id.eq(connectionDetails.id)),
                        "serverAddress")
        );
        // size() counts the preset's sync rules inside the same query.
        selectExpressions.add(syncPreset.syncRules.size().as("syncRulesCount"));
        // This correlated subquery over the preset's schedule shows "Default" for presets that
        // track the default schedule and the schedule name for the others. When no schedule row
        // matches, the subquery yields null.
        selectExpressions.add(
                Expressions.as(
                        JPAExpressions.select(
                                Expressions.cases()
                                        .when(syncPreset.trackDefaultSchedule.isTrue()).then("Default")
                                        .otherwise(schedule.name)
                                        .as("scheduleName")
                        ).from(schedule).where(syncPreset.schedule.id.eq(schedule.id)),
                        "scheduleName")
        );
        selectExpressions.add(syncPreset.lastSyncTime);

        return Objects.requireNonNull(getQuerydsl())
                .<SyncPresetPreview>createQuery()
                .select(Projections.constructor(SyncPresetPreview.class, selectExpressions.toArray(new Expression[0])))
                .from(syncPreset);
    }

    /**
     * Builds the id and importerType projection for the SyncPresetBase constructor. Its order must
     * match that constructor's parameters.
     */
    private JPQLQuery<SyncPresetBase> buildSyncPresetBaseQuery() {
        final QSyncPreset syncPreset = QSyncPreset.syncPreset;

        final Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(syncPreset.id);
        selectExpressions.add(syncPreset.importerType);

        return Objects.requireNonNull(getQuerydsl())
                .<SyncPresetBase>createQuery()
                .select(Projections.constructor(SyncPresetBase.class, selectExpressions.toArray(new Expression[0])))
                .from(syncPreset);
    }

}
