/*
 * Implements custom push-preset queries with Querydsl over JPA, split by the regular flag: regular
 * presets feed the preview and detail projections, and non-regular presets feed the custom
 * projections, identity lookup, retention deletes and output-group device listings. Builder
 * methods assemble constructor projections from ordered select expressions plus correlated
 * subqueries that count target devices, output groups and failed devices. Public methods take a
 * built query, add an id filter, paging or ordering, and fetch it. Deletes go through
 * doDeletePushPresets, which removes dependent rows before the presets themselves. All queries use
 * the Querydsl support from QuerydslRepositorySupport, so its entity manager must be injected
 * before any call.
 */
package net.dravevan.data.repository.job.push.preset;

import com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.QPushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.QPushOutputGroupEntity;
import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

import static net.dravevan.data.schema.job.push.QPushPresetEntity.pushPresetEntity;

/**
 * Spring repository bean holding the hand-written half of the push preset repository; it inherits
 * from(), update(), delete() and getQuerydsl() from QuerydslRepositorySupport, and all of them
 * work on the injected entity manager.
 */
@Repository
public class PushPresetRepositoryDefaultImpl extends QuerydslRepositorySupport implements PushPresetRepositoryCustom {
    private static final Logger log = LoggerFactory.getLogger(PushPresetRepositoryDefaultImpl.class);

    /**
     * Binds the support class to PushPresetEntity. Spring injects the entity manager later through
     * the support class's setter, which is why the methods below wrap getQuerydsl() in
     * Objects.requireNonNull.
     */
    public PushPresetRepositoryDefaultImpl() {
        super(PushPresetEntity.class);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<CustomPushPresetProjection> findCustomPresetPreviews(String searchText, Pageable pageable, @NonNull Long accountId, List<Long> runningJobIds, boolean searchInRunningJobs) {
        JPQLQuery<CustomPushPresetProjection> query = buildCustomPushPresetProjectionQuery(accountId, searchText, runningJobIds, searchInRunningJobs);
        if (pageable != null) {
            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
        }
        // With search text, the builder's OR condition already applies the running-job test, so
        // this is added only when there is no search text.
        if (CollectionUtils.isNotEmpty(runningJobIds) && StringUtils.isEmpty(searchText)) {
            if (searchInRunningJobs) {
                query.where(QPushPresetEntity.pushPresetEntity.id.in(runningJobIds));
            } else {
                query.where(QPushPresetEntity.pushPresetEntity.id.notIn(runningJobIds));
            }
        }
        query.orderBy(QPushPresetEntity.pushPresetEntity.id.desc());
        return new LinkedHashSet<>(query.fetch());
    }

    @Override
    public long countNonRegularPushPresets() {
        // fetchCount issues a count query over every preset whose regular flag is false, with no
        // account restriction.
        return from(pushPresetEntity)
                .where(pushPresetEntity.regular.isFalse()).fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetEntity> findById(@NonNull Long id) {
        // fetchFirst caps the result at one row; no row gives null, which becomes an empty
        // Optional.
        return Optional.ofNullable(from(pushPresetEntity)
                .where(pushPresetEntity.id.eq(id))
                .fetchFirst());
    }

    @Override
    public Optional<PushPresetEntity> findByPushOutputGroupId(@NonNull Long id) {
        // The fetch join loads the preset's output groups with it, and the any() condition keeps
        // only presets owning an output group with the given id.
        return Optional.ofNullable(from(pushPresetEntity)
                .join(pushPresetEntity.outputGroups, QPushOutputGroupEntity.pushOutputGroupEntity).fetchJoin()
                .where(pushPresetEntity.outputGroups.any().id.eq(id))
                .fetchFirst());
    }

    @Override
    @Transactional(readOnly = true)
    public Set<PushPresetEntity> findDefaultScheduleTrackingConfigs() {
        return new HashSet<>(from(pushPresetEntity)
                .where(pushPresetEntity.trackDefaultSchedule.isTrue())
                .fetch());
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<PushPresetEntity> findAllByScheduleIsNotNull() {
        // The inner fetch join already drops presets without a schedule and loads the schedule
        // with each preset, so callers can read it without another query.
        return from(pushPresetEntity)
                .join(pushPresetEntity.schedule, QScheduleEntity.scheduleEntity).fetchJoin()
                .where(pushPresetEntity.schedule.isNotNull())
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public Set<PushPresetEntity> findBySchedule(ScheduleEntity schedule) {
        return new HashSet<>(from(pushPresetEntity)
                .join(pushPresetEntity.schedule, QScheduleEntity.scheduleEntity).fetchJoin()
                .where(pushPresetEntity.schedule.eq(schedule))
                .fetch());
    }

    @Override
    @Transactional(readOnly = true)
    public Set<PushPresetEntity> findAll() {
        return new HashSet<>(from(pushPresetEntity).fetch());
    }

    @Override
    @Transactional(readOnly = true)
    public int countAllBySchedule(ScheduleEntity schedule) {
        // Math.toIntExact throws ArithmeticException if the count does not fit in an int.
        return Math.toIntExact(from(pushPresetEntity)
                .join(pushPresetEntity.schedule, QScheduleEntity.scheduleEntity).fetchJoin()
                .where(pushPresetEntity.schedule.eq(schedule))
                .fetchCount());
    }

    @Override
    @Transactional(readOnly = true)
    public Set<PushPresetPreviewProjection> getPresetPreviews(@NonNull Long accountId) {
        // Lists the previews of regular presets visible to the account, ordered by ascending id.
        // The LinkedHashSet keeps that order.
        log.debug("[getPresetPreviews] fetching previews");

        Set<PushPresetPreviewProjection> previews = new LinkedHashSet<>(buildPushPresetPreviewQuery(accountId)
                .orderBy(pushPresetEntity.id.asc())
                .fetch());

        // The guard skips building the array string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreviews] '{}'", Arrays.toString(previews.toArray()));
        }
        return previews;
    }

    @Override
    public Optional<PushPresetPreviewProjection> getPresetPreview(@NonNull Long pushPresetId, @NonNull Long accountId) {
        log.debug("[getPresetPreview] fetching preview");
        PushPresetPreviewProjection preview = buildPushPresetPreviewQuery(accountId)
                .where(pushPresetEntity.id.eq(pushPresetId))
                .fetchOne();
        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreview] '{}'", preview);
        }
        return Optional.ofNullable(preview);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<CustomPushPresetProjection> getCustomPresetPreview(@NonNull Long pushPresetId, String searchText, @NonNull Long accountId) {
        log.debug("[getCustomPresetPreview] fetching preview");
        CustomPushPresetProjection preview = buildCustomPushPresetProjectionQuery(accountId, searchText, null, false)
                .where(pushPresetEntity.id.eq(pushPresetId))
                .fetchOne();
        if (log.isDebugEnabled()) {
            log.debug("[getCustomPresetPreview] '{}'", preview);
        }
        return Optional.ofNullable(preview);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetDetailProjection> getPresetDetailProjection(@NonNull Long pushPresetId, @NonNull Long accountId) {
        log.debug("[getPresetDetailProjection] fetching preview");
        PushPresetDetailProjection preview = buildPushPresetProjectionQuery(accountId)
                .where(pushPresetEntity.id.eq(pushPresetId))
                .fetchOne();
        if (log.isDebugEnabled()) {
            log.debug("[getPresetDetailProjection] '{}'", preview);
        }
        return Optional.ofNullable(preview);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(@NonNull Long pushPresetId, String searchText, @NonNull Long accountId) {
        log.debug("[getCustomPresetDetailProjection] fetching preview");
        CustomPushPresetProjection preview = buildCustomPushPresetProjectionQuery(accountId, searchText, null, false)
                .where(pushPresetEntity.id.eq(pushPresetId))
                .fetchOne();
        if (log.isDebugEnabled()) {
            log.debug("[getPresetDetailProjection] '{}'", preview);
        }
        return Optional.ofNullable(preview);
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getDerivedPresetNames(@NonNull String pushPresetName) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(pushPreset.name)
                .from(pushPreset)
                .where(pushPreset.name.startsWith(pushPresetName))
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetRunStatisticsModel> getPresetRunStatistics(@NonNull Long pushPresetId) {
        // Selects only the id and last execution time into the statistics model.
        // Projections.constructor maps by position, so the order of the two expressions must match
        // the model's constructor.
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(pushPreset.id);
        selectExpressions.add(pushPreset.lastTimeExecution.as("lastPushTime"));

        PushPresetRunStatisticsModel pushPresetRunStatisticsModel = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(Projections.constructor(PushPresetRunStatisticsModel.class, selectExpressions.toArray(new Expression<?>[0])))
                .from(pushPreset)
                .where(pushPreset.id.eq(pushPresetId))
                .fetchOne();
        return Optional.ofNullable(pushPresetRunStatisticsModel);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Long> findPushPresetsByTag(@NonNull Long id) {
        // Returns ids of presets whose tagTargets collection contains the tag selected by the
        // subquery. An unknown tag id matches no preset and gives an empty list.
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;
        QTagEntity tag = QTagEntity.tagEntity;

        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(pushPreset.id)
                .from(pushPreset)
                .where(pushPreset.tagTargets
                        .contains(JPAExpressions.selectFrom(tag)
                                .where(tag.id.eq(id))))
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetEntity> findCompletePresetByIdentity(@NonNull Identity identity) {
        // Looks up a non-regular preset by id when one is set and otherwise by UUID, fetch-joining
        // its output groups and their devices. If the identity carries neither, no query runs and
        // the result is empty.
        log.debug("[findCompletePresetByIdentity] identity = '{}'", identity);

        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;
        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        // Left joins keep presets that have no output groups, or output groups without devices, in
        // the result.
        PushPresetEntity presetToReturn = null;
        if (identity.getId() != null) {
            presetToReturn = Objects.requireNonNull(getQuerydsl())
                    .createQuery()
                    .select(pushPreset)
                    .from(pushPreset)
                    .leftJoin(pushPreset.outputGroups, pushOutputGroup).fetchJoin()
                    .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice).fetchJoin()
                    .leftJoin(outputGroupDevice.device, device)
                    .where(pushPreset.id.eq(identity.getId())
                            .and(pushPreset.regular.eq(false)))
                    .fetchOne();
        } else if (identity.getUuid() != null) {
            presetToReturn = Objects.requireNonNull(getQuerydsl())
                    .createQuery()
                    .select(pushPreset)
                    .from(pushPreset)
                    .leftJoin(pushPreset.outputGroups, pushOutputGroup).fetchJoin()
                    .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice).fetchJoin()
                    .leftJoin(outputGroupDevice.device, device).fetchJoin()
                    .where(pushPreset.uuid.eq(identity.getUuid())
                            .and(pushPreset.regular.eq(false)))
                    .fetchOne();
        }

        log.debug("[findCompletePresetByIdentity] returning = '{}'", presetToReturn);
        return Optional.ofNullable(presetToReturn);
    }

    @Override
    @Transactional
    public Set<Long> deleteNonRegularPushJobsCreatedBeforeTimePoint(Instant timePoint) {
        // Deletes every non-regular preset whose createTime, stored in epoch seconds, is earlier
        // than the given instant, together with its dependent rows. It returns the ids selected
        // for deletion in fetch order, read-only, and an empty set when nothing is old enough.
        log.debug("[deleteNonRegularPushJobsCreatedBefore] timePoint = '{}'", timePoint);

        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

        // The ids are collected first so the same list can drive the child deletes in
        // doDeletePushPresets and be returned to the caller.
        List<Long> idsToDelete = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(pushPreset.id)
                .from(pushPreset)
                .where(Expressions.allOf(
                        pushPreset.regular.isFalse(),
                        pushPreset.createTime.lt(timePoint.getEpochSecond())
                ))
                .fetch();

        long deleted = 0L;

        // Skipping the delete for an empty list avoids issuing IN clauses with no values.
        if (!idsToDelete.isEmpty()) {
            deleted = doDeletePushPresets(idsToDelete);
        }

        log.debug("Deleted = '{}'", deleted);
        return Collections.unmodifiableSet(Sets.newLinkedHashSet(idsToDelete));
    }

    @Override
    @Transactional
    public Set<Long> deleteNonRegularPushJobsExceedingAllowedJobsLimit(int retentionValue) {
        // Keeps the newest non-regular presets and deletes the rest. With a retention value of 10
        // and 25 non-regular presets, the id-descending order skips the ten highest ids and
        // deletes the remaining 15. With 10 or fewer, nothing is deleted.
        log.debug("[deleteNonRegularPushJobsOtherThanFirst] retention value = '{}'", retentionValue);

        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

        // The offset has no limit, so every row after the first retentionValue rows is returned.
        // Querydsl applies ordering and offset together, so the order of the builder calls here
        // has no effect.
        List<Long> idsToDelete = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(pushPreset.id)
                .from(pushPreset)
                .where(pushPreset.regular.isFalse())
                .offset(retentionValue)
                .orderBy(pushPreset.id.desc())
                .fetch();

        long deleted = 0L;

        if (!idsToDelete.isEmpty()) {
            deleted = doDeletePushPresets(idsToDelete);
        }

        log.debug("Deleted = '{}'", deleted);
        return Collections.unmodifiableSet(Sets.newLinkedHashSet(idsToDelete));
    }

    @Override
    @Transactional
    public void updateFinishTime(Long id) {
        // Stamps the preset's finish time with the current time in epoch seconds. Once set,
        // finishTime switches the custom projections from counting live targets to counting
        // recorded output-group devices.
        log.debug("[updateFinishTime] ID = '{}'", id);

        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

        // A bulk JPQL update writes straight to the database and does not refresh entities already
        // loaded in the persistence context. The returned count is 0 when no preset has the id.
        long count = update(pushPreset)
                .set(pushPreset.finishTime, Instant.now().getEpochSecond())
                .where(pushPreset.id.eq(id))
                .execute();

        log.debug("[updateFinishTime] updated row count = '{}'", count);
    }

    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDeviceForPresetProjection> findOutputGroupDevicesForPreset(String searchText, Pageable pageable, Long presetId, Long accountId) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;
        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        // The eight expressions are passed to the projection constructor by position, so their
        // order must match OutputGroupDeviceForPresetProjection's constructor parameters.
        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(outputGroupDevice.id);
        selectExpressions.add(outputGroupDevice.address);
        selectExpressions.add(outputGroupDevice.description);
        selectExpressions.add(outputGroupDevice.managed);
        selectExpressions.add(outputGroupDevice.vendor);
        selectExpressions.add(outputGroupDevice.type);
        selectExpressions.add(outputGroupDevice.model);
        selectExpressions.add(outputGroupDevice.zoneNumber);

        List<OutputGroupDeviceForPresetProjection> result = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(Projections.constructor(OutputGroupDeviceForPresetProjection.class, selectExpressions.toArray(new Expression<?>[0])))
                .from(pushPreset)
                .join(pushPreset.outputGroups, pushOutputGroup)
                .join(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                .leftJoin(outputGroupDevice.device, device)
                .where(createOutputGroupDeviceForPresetQueryCondition(searchText))
                .where(Expressions.anyOf(
                        Expressions.allOf(device.id.isNotNull(), QueryDslUtils.deviceSecurityExpression(device, accountId)),
                        device.id.isNull()
                ))
                .where(pushPreset.id.eq(presetId))
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .orderBy(outputGroupDevice.id.asc())
                .fetch();

        log.debug("[findOutputGroupDevicesForPreset] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public long countOutputGroupDevicesForPreset(String searchText, Long presetId, Long accountId) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;
        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        long result = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(outputGroupDevice)
                .from(pushPreset)
                .join(pushPreset.outputGroups, pushOutputGroup)
                .join(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                .leftJoin(outputGroupDevice.device, device)
                .where(createOutputGroupDeviceForPresetQueryCondition(searchText))
                .where(Expressions.anyOf(
                        Expressions.allOf(device.id.isNotNull(), QueryDslUtils.deviceSecurityExpression(device, accountId)),
                        device.id.isNull()
                ))
                .where(pushPreset.id.eq(presetId))
                .orderBy(outputGroupDevice.id.asc())
                .fetchCount();

        log.debug("[countOutputGroupDevicesForPreset] returning = '{}'", result);
        return result;
    }

    /**
     * Builds the detail projection query for regular presets. Its eleven expressions feed
     * PushPresetDetailProjection's constructor by position; the aliases do not affect how values
     * are mapped.
     */
    private JPQLQuery<PushPresetDetailProjection> buildPushPresetProjectionQuery(Long accountId) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(pushPreset.id);
        selectExpressions.add(pushPreset.name.as("name"));
        selectExpressions.add(pushPreset.description.as("description"));
        selectExpressions.add(pushPreset.requireEnableMode.as("requireEnableMode"));
        selectExpressions.add(pushPreset.requireConfigureMode.as("requireConfigureMode"));
        selectExpressions.add(pushPreset.schedule.id.as("scheduleId"));
        selectExpressions.add(pushPreset.trackDefaultSchedule.as("trackDefaultSchedule"));
        selectExpressions.add(pushPreset.commands.as("commands"));
        selectExpressions.add(pushPreset.lastTimeExecution.as("lastPushTime"));
        selectExpressions.add(pushPreset.pushAdvancedSettings.id.as("advancedSettingsId"));
        // The target count is a correlated subquery evaluated per preset row and limited to
        // devices the account may see.
        selectExpressions.add(getTargetsCountExpression(accountId, pushPreset).as("targetsDeviceCount"));

        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(Projections.constructor(PushPresetDetailProjection.class, selectExpressions.toArray(new Expression<?>[0])))
                .from(pushPresetEntity)
                .where(pushPresetEntity.regular.isTrue());
    }

    /**
     * Builds the custom projection query over non-regular presets. The filter is chosen from the
     * arguments. With running-job ids, it matches rows that meet the search condition or fall in,
     * or outside of, those ids, as searchInRunningJobs says. With only search text, it matches the
     * search condition. With neither, it adds no filter beyond regular being false.
     */
    protected JPQLQuery<CustomPushPresetProjection> buildCustomPushPresetProjectionQuery(Long accountId, String searchText, List<Long> runningJobIds,
                                                                                         boolean searchInRunningJobs) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(pushPreset.id);
        selectExpressions.add(pushPreset.uuid.as("uuid"));
        selectExpressions.add(pushPreset.uuid.as("pushPresetName")); // uuid stands in for the name
        selectExpressions.add(pushPreset.description.as("pushPresetDescription"));
        selectExpressions.add(pushPreset.commands.as("commands"));
        selectExpressions.add(pushPreset.createTime.as("lastPushTime")); // creation time stands in for the last push time
        // Like the other count expressions, this subquery is correlated to the outer preset row
        // and is evaluated once per preset.
        selectExpressions.add(getTargetsCountExpressionForCustomPresets(accountId, pushPreset).as("deviceCount"));
        selectExpressions.add(pushPreset.pushAdvancedSettings.id.as("advancedSettingsId"));
        selectExpressions.add(getOutputGroupsCount(accountId, pushPreset).as("outputGroupCount"));
        selectExpressions.add(getFailedDevicesCount(accountId, pushPreset).as("failedDeviceCount"));
        selectExpressions.add(pushPreset.requireEnableMode.as("enableModeUsed"));
        selectExpressions.add(pushPreset.requireConfigureMode.as("configureModeUsed"));
        // Yields a boolean column that is true when the preset's advanced settings differ from the
        // defaults tested in isAdvancedSettingsOverriden.
        selectExpressions.add(isAdvancedSettingsOverriden(pushPreset).as("advancedSettingsOverrides"));

        JPQLQuery<CustomPushPresetProjection> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(Projections.constructor(CustomPushPresetProjection.class, selectExpressions.toArray(new Expression<?>[0])))
                .from(pushPresetEntity)
                .where(pushPreset.regular.isFalse());

        // This branch takes priority over the search text. When running ids are present, the
        // "finished" shortcut below is not applied.
        if (CollectionUtils.isNotEmpty(runningJobIds)) {
            if (searchInRunningJobs) {
                query.where(Expressions.anyOf(
                        getCustomSearchCondition(pushPreset, searchText),
                        pushPreset.id.in(runningJobIds)));
            } else {
                query.where(Expressions.anyOf(
                        getCustomSearchCondition(pushPreset, searchText),
                        pushPreset.id.notIn(runningJobIds)));
            }
        } else if (StringUtils.isNotEmpty(searchText)) {
            // The test is whether the typed text is a piece of the word, ignoring case. "Fin"
            // lowercases to "fin", which "finished" contains, so presets that have a finish time
            // also match. "failed" is not a substring of "finished" and uses only the search
            // condition.
            if ("finished".contains(searchText.toLowerCase())) {
                // searching for the 'finished' status also matches rows that have a finish time
                query.where(Expressions.anyOf(
                        getCustomSearchCondition(pushPreset, searchText),
                        pushPreset.finishTime.isNotNull()));
            } else {
                query.where(getCustomSearchCondition(pushPreset, searchText));
            }
        }

        return query;
    }


    protected BooleanExpression getCustomSearchCondition(QPushPresetEntity pushPreset, String searchText) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Returns an empty builder for empty or null text. Otherwise it returns a case-insensitive
     * substring match on the device row's description or address. For "10.0", a row whose address
     * contains "10.0" matches even if its description does not.
     */
    private BooleanBuilder createOutputGroupDeviceForPresetQueryCondition(String searchText) {
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;

        BooleanBuilder conditionBuilder = new BooleanBuilder();

        if (StringUtils.isNotEmpty(searchText)) {
            BooleanBuilder searchTextCondition = new BooleanBuilder();

            searchTextCondition.or(outputGroupDevice.description.containsIgnoreCase(searchText));
            searchTextCondition.or(outputGroupDevice.address.containsIgnoreCase(searchText));

            conditionBuilder.and(searchTextCondition);
        }

        return conditionBuilder;
    }

    /**
     * Removes presets and everything hanging off them, children before parents: output-group
     * devices, then output groups, then advanced settings, then the presets. Bulk JPQL deletes
     * skip JPA cascades, so deleting a parent first would leave rows that still point at it. It
     * returns the number of preset rows deleted.
     */
    private long doDeletePushPresets(List<Long> idsToDelete) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;
        QPushAdvancedSettingsEntity pushAdvancedSettings = QPushAdvancedSettingsEntity.pushAdvancedSettingsEntity;
        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;

        // JPQL bulk deletes cannot use joins, so the device rows reached through output group and
        // preset are first resolved to plain ids.
        List<Long> outputGroupDeviceIds = getQuerydsl().createQuery()
                .select(outputGroupDevice.id)
                .from(outputGroupDevice)
                .join(outputGroupDevice.pushOutputGroup, pushOutputGroup)
                .join(pushOutputGroup.pushPreset, pushPreset)
                .where(pushPreset.id.in(idsToDelete))
                .fetch();

        if (!outputGroupDeviceIds.isEmpty()) {
            delete(outputGroupDevice)
                    .where(outputGroupDevice.id.in(outputGroupDeviceIds))
                    .execute();
        }

        delete(pushOutputGroup)
                .where(pushOutputGroup.pushPreset.id.in(idsToDelete))
                .execute();

        delete(pushAdvancedSettings)
                .where(pushAdvancedSettings.pushPreset.id.in(idsToDelete))
                .execute();

        return delete(pushPreset)
                .where(pushPreset.id.in(idsToDelete))
                .execute();
    }

    /**
     * Builds the preview query for regular presets, with a schedule name and target device count.
     * Projection values map to PushPresetPreviewProjection's constructor by position.
     */
    private JPQLQuery<PushPresetPreviewProjection> buildPushPresetPreviewQuery(Long accountId) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;
        QScheduleEntity schedule = QScheduleEntity.scheduleEntity;

        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(pushPreset.id);
        selectExpressions.add(pushPreset.name.as("pushPresetName"));
        selectExpressions.add(pushPreset.description.as("pushPresetDescription"));
        // The correlated subquery finds the preset's schedule and yields "Default" when the preset
        // tracks the default schedule, or otherwise the schedule's own name. When the preset has
        // no schedule, the subquery finds no row and the name is null, even if
        // trackDefaultSchedule is set.
        selectExpressions.add(Expressions.as(JPAExpressions.select(Expressions.cases()
                        .when(pushPreset.trackDefaultSchedule.isTrue())
                        .then("Default")
                        .otherwise(schedule.name)
                        .as("scheduleName"))
                        .from(schedule)
                        .where(pushPreset.schedule.id.eq(schedule.id)),
                "scheduleName"));
        selectExpressions.add(pushPreset.lastTimeExecution.as("lastPushTime"));
        selectExpressions.add(getTargetsCountExpression(accountId, pushPreset).as("deviceCount"));

        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(Projections.constructor(PushPresetPreviewProjection.class, selectExpressions.toArray(new Expression<?>[0])))
                .from(pushPresetEntity)
                .where(pushPresetEntity.regular.isTrue());
    }

    /**
     * Counts devices that pass the account check and are targeted by the preset. A device is
     * targeted when it is linked to the preset directly, carries one of the preset's target tags,
     * or sits in a zone carrying one. A device matching several of these is still counted once,
     * since the count runs over device rows.
     */
    private NumberExpression<Integer> getTargetsCountExpression(Long accountId, QPushPresetEntity pushPreset) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        return Expressions.asNumber(JPAExpressions.select(device.count())
                .from(device)
                .where(Expressions.allOf(QueryDslUtils.deviceSecurityExpression(device, accountId),
                        Expressions.anyOf(
                                device.pushPresets.any().eq(pushPreset),
                                device.tags.any().in(pushPreset.tagTargets),
                                device.zone.tags.any().in(pushPreset.tagTargets))))
        ).intValue();
    }

    /**
     * Chooses the count source by finish state. A preset with no finish time counts its live
     * targets the same way as getTargetsCountExpression. A finished preset counts the output-group
     * device rows recorded under it. The separate subPreset alias keeps the subquery's preset
     * distinct from the outer, correlated one.
     */
    NumberExpression<Integer> getTargetsCountExpressionForCustomPresets(Long accountId, QPushPresetEntity pushPreset) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        QPushPresetEntity subPreset = new QPushPresetEntity("subPresetTargets");

        return new CaseBuilder()
                .when(pushPreset.finishTime.isNull())
                .then(Expressions.asNumber(JPAExpressions.select(device.count())
                        .from(device)
                        .where(Expressions.allOf(QueryDslUtils.deviceSecurityExpression(device, accountId),
                                Expressions.anyOf(
                                        device.pushPresets.any().eq(pushPreset),
                                        device.tags.any().in(pushPreset.tagTargets),
                                        device.zone.tags.any().in(pushPreset.tagTargets))))
                ).intValue())
                .otherwise(Expressions.asNumber(JPAExpressions.select(outputGroupDevice.count())
                        .from(subPreset)
                        .leftJoin(subPreset.outputGroups, pushOutputGroup)
                        .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                        .leftJoin(outputGroupDevice.device, device)
                        .where(Expressions.anyOf(Expressions.allOf(device.id.isNotNull(), QueryDslUtils.deviceSecurityExpression(device, accountId), subPreset.id.eq(pushPreset.id)),
                                Expressions.allOf(device.id.isNull(), subPreset.id.eq(pushPreset.id))))
                ).intValue());
    }

    /**
     * Counts the preset's output groups that have at least one account-visible device, or a row
     * with no device. Because of the left join, that includes groups with no devices at all. The
     * inner distinct id list stops a group with many devices from counting more than once. For
     * example, group A with three visible devices and an empty group B give inner ids A, A, A, B,
     * reduced to A and B, so the count is 2.
     */
    NumberExpression<Integer> getOutputGroupsCount(Long accountId, QPushPresetEntity pushPreset) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        QPushPresetEntity subPreset = new QPushPresetEntity("subPreset");

        return Expressions.asNumber(JPAExpressions.select(pushOutputGroup.id.count())
                .from(pushOutputGroup)
                .where(pushOutputGroup.id.in(JPAExpressions.select(pushOutputGroup.id)
                        .from(pushOutputGroup)
                        .leftJoin(pushOutputGroup.pushPreset, subPreset)
                        .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                        .leftJoin(outputGroupDevice.device, device)
                        .where(Expressions.anyOf(Expressions.allOf(device.id.isNotNull(), QueryDslUtils.deviceSecurityExpression(device, accountId), subPreset.id.eq(pushPreset.id)),
                                Expressions.allOf(device.id.isNull(), subPreset.id.eq(pushPreset.id)))).distinct())))
                .intValue();
    }

    /**
     * Counts the device rows under output groups whose error is set. The error belongs to the
     * group, so every device row of a failed group is counted. A failed group with four visible
     * devices adds 4. Rows without a linked device are counted, while rows with one count only
     * when the account may see it.
     */
    NumberExpression<Integer> getFailedDevicesCount(Long accountId, QPushPresetEntity pushPreset) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QPushOutputGroupEntity pushOutputGroup = QPushOutputGroupEntity.pushOutputGroupEntity;
        QOutputGroupDeviceEntity outputGroupDevice = QOutputGroupDeviceEntity.outputGroupDeviceEntity;
        QPushPresetEntity subPreset = new QPushPresetEntity("subPreset");

        return Expressions.asNumber(JPAExpressions.select(outputGroupDevice.count())
                .from(subPreset)
                .leftJoin(subPreset.outputGroups, pushOutputGroup)
                .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                .leftJoin(outputGroupDevice.device, device)
                .where(Expressions.anyOf(Expressions.allOf(device.id.isNotNull(), QueryDslUtils.deviceSecurityExpression(device, accountId), pushOutputGroup.error.isNotNull(), subPreset.id.eq(pushPreset.id)),
                        Expressions.allOf(device.id.isNull(), pushOutputGroup.error.isNotNull(), subPreset.id.eq(pushPreset.id)))))
                .intValue();
    }

    /**
     * The CASE yields true when any one of three conditions holds: the prompt matching mode is
     * something other than LEARNING, the timeouts are overridden, or the credentials are
     * overridden. A null prompt mode makes its comparison unknown rather than true, so it yields
     * true only when one of the two flags is set.
     */
    BooleanExpression isAdvancedSettingsOverriden(QPushPresetEntity pushPreset) {
        QPushAdvancedSettingsEntity advancedSettings = pushPreset.pushAdvancedSettings;

        return new CaseBuilder()
                .when(Expressions.anyOf(
                        advancedSettings.promptMatchingMode.eq(Expressions.enumTemplate(PromptMatchingMode.class, "'LEARNING'")).not(),
                        advancedSettings.overrideTimeouts.eq(Boolean.TRUE),
                        advancedSettings.overrideCredentials.eq(Boolean.TRUE)))
                .then((Predicate) Expressions.TRUE)
                .otherwise(Expressions.FALSE);

    }
}
