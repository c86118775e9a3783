/*
 * Runs the custom Querydsl JPA queries for push presets, split into regular presets (regular flag
 * true) and ad-hoc push jobs (regular flag false). Read methods take an account id from the
 * principal when it is a CommandExecutor. They pass it to a query builder that picks the
 * projection columns and adds correlated count subqueries filtered by
 * QueryDslUtils.deviceSecurityExpression. They then narrow the rows by id, search text or running
 * job ids and map them through constructor projections. Write methods use bulk JPQL update and
 * delete; the cleanup methods first select ad-hoc job ids and then remove child rows before preset
 * rows.
 */
package net.dravevan._new.application.push.adapter.persistence.impl.repository;

import static net.dravevan.schema.QPushPreset.pushPreset;

import com.hubspot.horizon.shaded.com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Expression;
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
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.Principal;
import net.dravevan._new.application.push.domain.PushPresetRunStatisticsModel;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get.detailed.PushPresetDetailProjection;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetCommand;
import net.dravevan.business.database.Database;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.database.DatabaseType;
import net.dravevan.schema.PushPreset;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QOutputGroupDevice;
import net.dravevan.schema.QPushAdvancedSettings;
import net.dravevan.schema.QPushOutputGroup;
import net.dravevan.schema.QPushPreset;
import net.dravevan.schema.QSchedule;
import net.dravevan.schema.QTag;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.operation.push.PromptMatchingMode;

/**
 * A Spring Data custom fragment built on QuerydslRepositorySupport, which supplies getQuerydsl(),
 * update() and delete() bound to the entity manager. Every query starts from the static
 * QPushPreset path, and subqueries that must refer back to the outer preset row declare their own
 * aliases.
 */
public class PushPresetRepositoryCustomImpl extends QuerydslRepositorySupport implements PushPresetRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(PushPresetRepositoryCustomImpl.class);
    /**
     * Resolved lazily on each search call and used only to read the configured database type, so
     * that the creation-time search uses the right SQL date function.
     */
    @NonNull
    private final ObjectProvider<Database> databaseProvider;

    public PushPresetRepositoryCustomImpl(@NonNull final ObjectProvider<Database> databaseProvider) {
        // Registers PushPreset as the domain class, which the inherited query, update and delete
        // helpers need.
        super(PushPreset.class);
        this.databaseProvider = databaseProvider;
    }

    // PRESET LIST/DELETE/UPDATE USE-CASE QUERIES

    @Override
    @Transactional(readOnly = true)
    public Set<PushPresetPreviewProjection> getPresetPreviews(@NonNull Principal principal) {
        log.debug("[getPresetPreviews] fetching previews");

        // Only a CommandExecutor carries an account id. For any other principal the id stays null
        // and is passed unchanged into the device security filter of the target count subquery.
        Long accountId = null;
        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        // The builder limits the rows to regular presets, ordered by ascending id. The
        // LinkedHashSet keeps that order and collapses rows that the projection's equals treats as
        // the same.
        Set<PushPresetPreviewProjection> previews = new LinkedHashSet<>(
                buildPushPresetPreviewQuery(accountId).orderBy(pushPreset.id.asc()).fetch()
        );

        // The guard avoids building the array string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreviews] '{}'", Arrays.toString(previews.toArray()));
        }

        return previews;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<CustomPushPresetProjection> getCustomPresetPreviews(@NonNull final PushPresetPreviewListCommand command,
                                                                   final List<Long> runningJobIds,
                                                                   final boolean searchInRunningJobs) {
        log.debug("[getCustomPresetPreviews] fetching previews");

        Long accountId = null;
        final Principal principal = command.getPrincipal();
        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        // The builder already limits the rows to ad-hoc jobs and adds the search text and
        // running-id conditions; the where calls below are ANDed onto those.
        final JPQLQuery<CustomPushPresetProjection> query =
                buildCustomPushPresetProjectionQuery(accountId, command.getSearchText(), runningJobIds, searchInRunningJobs);

        // Paging is optional, and with no pageable every matching job is returned. Offset and
        // limit are rendered only at fetch, so setting them before the where calls below still
        // pages the fully filtered, id-descending result. Example: zero-based page 2 of size 20
        // gives offset 40 and limit 20.
        if (command.getPageable() != null) {
            query.offset(command.getPageable().getOffset());
            query.limit(command.getPageable().getPageSize());

        }

        // Each where() is ANDed with the conditions the builder already added. A non-empty running
        // list excludes running jobs unless searchInRunningJobs is set, in which case only running
        // jobs remain. A null or empty list adds no id filter. With search text, the builder's OR
        // condition already applies the running-job test, so none is added here.
        if (CollectionUtils.isNotEmpty(runningJobIds) && !searchInRunningJobs && StringUtils.isEmpty(command.getSearchText())) {
            // Example with running ids 7 and 9 and no search text: with searchInRunningJobs false,
            // every ad-hoc job except 7 and 9 is returned; with it true, only 7 and 9 are
            // returned.
            query.where(pushPreset.id.notIn(runningJobIds));
        } else {
            if (CollectionUtils.isNotEmpty(runningJobIds) && StringUtils.isEmpty(command.getSearchText())) {
                query.where(pushPreset.id.in(runningJobIds));
            }
        }

        // Highest id first, and the set keeps that order for the caller.
        final Set<CustomPushPresetProjection> previews =
                new LinkedHashSet<>(query.orderBy(pushPreset.id.desc()).fetch());

        if (log.isDebugEnabled()) {
            log.debug("[getCustomPresetPreviews] '{}'", Arrays.toString(previews.toArray()));
        }

        return previews;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetPreviewProjection> getPresetPreview(@NonNull Long pushPresetId,
                                                                  @NonNull Principal principal) {
        log.debug("[getPresetPreview] fetching preview");

        Long accountId = null;
        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        // The builder keeps only regular presets, so an ad-hoc job id gives an empty Optional, as
        // does an unknown id. The id match allows at most one row, and fetchOne gives null when
        // there is none.
        final PushPresetPreviewProjection preview = buildPushPresetPreviewQuery(accountId).where(pushPreset.id.eq(pushPresetId))
                .fetchOne();

        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreview] '{}'", preview);
        }

        return Optional.ofNullable(preview);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<CustomPushPresetProjection> getCustomPresetPreview(@NonNull Long pushPresetId,
                                                                       String searchText,
                                                                       @NonNull Principal principal) {
        log.debug("[getCustomPresetPreview] fetching preview");

        Long accountId = null;
        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        // Null running ids send the builder to its plain branch, so search text is the only extra
        // filter. A job that exists but does not match a non-empty searchText comes back empty,
        // and a null or empty text adds no filter. Only ad-hoc jobs are found.
        final CustomPushPresetProjection preview =
                buildCustomPushPresetProjectionQuery(accountId, searchText, null, false).where(pushPreset.id.eq(pushPresetId))
                        .fetchOne();

        if (log.isDebugEnabled()) {
            log.debug("[getCustomPresetPreview] '{}'", preview);
        }

        return Optional.ofNullable(preview);
    }

    // PRESET GET CONFIG USE-CASE QUERIES

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetDetailProjection> getPresetDetailProjection(@NonNull Long pushPresetId,
                                                                          @NonNull Principal principal) {
        log.debug("[getPresetDetailProjection] fetching preview");

        Long accountId = null;
        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        // Regular presets only. The target device count is computed for this account inside the
        // same query.
        final PushPresetDetailProjection preview =
                buildPushPresetProjectionQuery(accountId).where(pushPreset.id.eq(pushPresetId)).fetchOne();

        if (log.isDebugEnabled()) {
            log.debug("[getPresetDetailProjection] '{}'", preview);
        }

        return Optional.ofNullable(preview);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(@NonNull Long pushPresetId,
                                                                                String searchText,
                                                                                @NonNull Principal principal) {
        log.debug("[getCustomPresetDetailProjection] fetching preview");

        Long accountId = null;
        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        // Builds the same query as getCustomPresetPreview for this id and search text, so a
        // non-matching text or a regular preset id gives an empty Optional.
        final CustomPushPresetProjection preview =
                buildCustomPushPresetProjectionQuery(accountId, searchText, null, false).where(pushPreset.id.eq(pushPresetId))
                        .fetchOne();

        if (log.isDebugEnabled()) {
            log.debug("[getPresetDetailProjection] '{}'", preview);
        }

        return Optional.ofNullable(preview);
    }

    /**
     * Builds the detail projection query over regular presets.
     *
     * @param accountId {@link Long}
     * @return {@link JPQLQuery<PushPresetDetailProjection>}
     */
    private JPQLQuery<PushPresetDetailProjection> buildPushPresetProjectionQuery(final Long accountId) {

        // Projections.constructor passes values by position, so the add order below must match the
        // parameter order of the PushPresetDetailProjection constructor; the aliases do not bind
        // arguments.
        final QPushPreset pushPreset = QPushPreset.pushPreset;

        final Collection<Expression<?>> selectExpressions = new ArrayList<>();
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
        // A correlated subquery evaluated per preset row, counting the devices this account may
        // see that the preset targets.
        selectExpressions.add(getTargetsCountExpression(accountId, pushPreset).as("targetsDeviceCount"));

        return getQuerydsl().createQuery()
                .select(
                        Projections.constructor(
                                PushPresetDetailProjection.class,
                                selectExpressions.toArray(new Expression[0])
                        )
                ).from(pushPreset)
                .where(pushPreset.regular.isTrue());
    }

    private JPQLQuery<CustomPushPresetProjection> buildCustomPushPresetProjectionQuery(final Long accountId,
                                                                                       final String searchText,
                                                                                       final List<Long> runningJobIds,
                                                                                       final boolean searchInRunningJobs) {
        // The values reach the CustomPushPresetProjection constructor by position, so inserting or
        // reordering an add here must be matched in that constructor.
        final QPushPreset pushPreset = QPushPreset.pushPreset;

        final Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(pushPreset.id);
        selectExpressions.add(pushPreset.uuid.as("uuid"));
        // The uuid is selected a second time to fill the pushPresetName argument.
        selectExpressions.add(pushPreset.uuid.as("pushPresetName"));
        selectExpressions.add(pushPreset.description.as("pushPresetDescription"));
        selectExpressions.add(pushPreset.commands.as("commands"));
        // createTime, in epoch seconds, fills the lastPushTime argument.
        selectExpressions.add(pushPreset.createTime.as("lastPushTime"));
        // The value depends on whether the job has finished; see
        // getTargetsCountExpressionForCustomPresets.
        selectExpressions.add(getTargetsCountExpressionForCustomPresets(accountId, pushPreset).as("deviceCount"));
        selectExpressions.add(pushPreset.pushAdvancedSettings.id.as("advancedSettingsId"));
        selectExpressions.add(getOutputGroupsCount(accountId, pushPreset).as("outputGroupCount"));
        selectExpressions.add(getFailedDevicesCount(accountId, pushPreset).as("failedDeviceCount"));
        selectExpressions.add(pushPreset.requireEnableMode.as("enableModeUsed"));
        selectExpressions.add(pushPreset.requireConfigureMode.as("configureModeUsed"));
        selectExpressions.add(isAdvancedSettingsOverriden(pushPreset).as("advancedSettingsOverrides"));

        // The regular flag false limits the rows to ad-hoc jobs. Later where calls, here and in
        // callers, are ANDed onto this condition.
        final JPQLQuery<CustomPushPresetProjection> query = getQuerydsl().createQuery()
                .select(
                        Projections.constructor(
                                CustomPushPresetProjection.class,
                                selectExpressions.toArray(new Expression[0])
                        )
                ).from(pushPreset)
                .where(pushPreset.regular.isFalse());

        // With running ids present, a row passes if it matches the search text or satisfies the
        // running-id condition.
        if (CollectionUtils.isNotEmpty(runningJobIds) && !searchInRunningJobs) {
            query.where(Expressions.anyOf(getCustomSearchCondition(pushPreset, searchText),
                    pushPreset.id.notIn(runningJobIds)));
        } else {
            // Example with searchInRunningJobs true, running ids 7 and 9 and text abc: a job
            // passes if it matches abc or is job 7 or 9.
            if (CollectionUtils.isNotEmpty(runningJobIds)) {
                query.where(Expressions.anyOf(getCustomSearchCondition(pushPreset, searchText),
                        pushPreset.id.in(runningJobIds)));
            } else {
                // add special search by status for jobs 'finished' -> job has finishTime filled
                if (StringUtils.isNotEmpty(searchText)) {
                    // This is a substring test of the lowercased text against the word, so
                    // finished, FIN and ish all add finished jobs (finishTime set) to the search
                    // matches, while finished2 does not.
                    if ("finished".contains(searchText.toLowerCase())) {
                        query.where(Expressions.anyOf(getCustomSearchCondition(pushPreset, searchText),
                                pushPreset.finishTime.isNotNull()));
                    } else {
                        // Other text goes only through the uuid, command and creation-time match.
                        // With no text and no running ids, no condition is added beyond the
                        // regular flag.
                        query.where(getCustomSearchCondition(pushPreset, searchText));
                    }
                }

            }
        }

        return query;
    }

    private BooleanExpression getCustomSearchCondition(final QPushPreset pushPreset, final String searchText) {
        // The database type is read at query time, on every call, from whatever Database the
        // provider returns.
        final Database database = databaseProvider.getIfAvailable();
        final DatabaseType databaseType = database.getDatabaseConfig().getType();

        // createTime holds epoch seconds, so it is turned into a timestamp before its text is
        // matched: to_timestamp for HSQL and PostgreSQL. Each of the three matches is a
        // case-insensitive substring test, so a fragment of the rendered timestamp text finds the
        // job.
        if (databaseType.equals(DatabaseType.HSQL) || databaseType.equals(DatabaseType.POSTGRESQL)) {
            return Expressions.anyOf(
                    pushPreset.uuid.containsIgnoreCase(searchText),
                    pushPreset.commands.containsIgnoreCase(searchText),
                    Expressions.dateTemplate(Date.class, "to_timestamp({0})", pushPreset.createTime).stringValue()
                            .containsIgnoreCase(searchText)
            );

        } else {
            // Every other database type lands here and uses from_unixtime, so that function must
            // exist in the active dialect for the search to run.
            return Expressions.anyOf(
                    pushPreset.uuid.containsIgnoreCase(searchText),
                    pushPreset.commands.containsIgnoreCase(searchText),
                    Expressions.dateTemplate(Date.class, "from_unixtime({0})", pushPreset.createTime).stringValue()
                            .containsIgnoreCase(searchText)
            );
        }
    }

    // PRESET REFACTOR USE-CASE QUERIES

    @Transactional(readOnly = true)
    @Override
    public List<String> getDerivedPresetNames(@NonNull String pushPresetName) {
        // A prefix match on the name across all presets, regular or not, including an exact match.
        // Example: Backup returns Backup, Backup 2 and Backups.
        QPushPreset pushPreset = QPushPreset.pushPreset;

        return getQuerydsl().createQuery()
                .select(pushPreset.name)
                .from(pushPreset)
                .where(pushPreset.name.startsWith(pushPresetName))
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetRunStatisticsModel> getPresetRunStatistics(@NonNull Long pushPresetId) {
        // No regular filter, so any preset or job id works, and an unknown id gives an empty
        // Optional. The two expressions reach the PushPresetRunStatisticsModel constructor by
        // position.
        QPushPreset pushPreset = QPushPreset.pushPreset;

        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(pushPreset.id);
        selectExpressions.add(pushPreset.lastTimeExecution.as("lastPushTime"));

        PushPresetRunStatisticsModel pushPresetRunStatisticsModel =
                getQuerydsl().createQuery().select(
                        Projections.constructor(
                                PushPresetRunStatisticsModel.class,
                                selectExpressions.toArray(new Expression[0])
                        )
                ).from(pushPreset)
                        .where(pushPreset.id.eq(pushPresetId))
                        .fetchOne();

        return Optional.ofNullable(pushPresetRunStatisticsModel);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Long> findPushPresetsByTag(@NonNull Long id) {
        QPushPreset pushPreset = QPushPreset.pushPreset;
        QTag tag = QTag.tag;

        // Keeps the presets whose tagTargets collection contains the tag found by the subquery. A
        // tag id that no preset targets, or that does not exist, gives an empty list.
        return getQuerydsl().createQuery()
                .select(pushPreset.id)
                .from(pushPreset)
                .where(pushPreset.tagTargets.contains(JPAExpressions.selectFrom(tag).where(tag.id.eq(id))))
                .fetch();
    }

    // PRESET JOB GARBAGE COLLECTION SUPPORTING QUERIES

    @Override
    @Transactional
    public Set<Long> deleteNonRegularPushJobsCreatedBeforeTimePoint(final Instant timePoint) {
        log.debug("[deleteNonRegularPushJobsCreatedBefore] timePoint = '{}'", timePoint);

        // createTime is in epoch seconds and the comparison is strict. Example: a timePoint of
        // 1000 seconds after the epoch selects jobs with createTime 999 or less and keeps a job
        // created at 1000.
        final QPushPreset pushPreset = QPushPreset.pushPreset;

        // finds ids of all non-regular jobs older than time point
        final List<Long> idsToDelete = getQuerydsl().createQuery()
                .select(pushPreset.id)
                .from(pushPreset)
                .where(Expressions.allOf(
                        pushPreset.regular.isFalse(),
                        pushPreset.createTime.lt(timePoint.getEpochSecond())
                ))
                .fetch();

        // When nothing is old enough, the four bulk deletes in doDeletePushPresets are skipped
        // rather than run with an empty IN list.
        long deleted = 0;
        if (!idsToDelete.isEmpty()) {
            deleted = doDeletePushPresets(idsToDelete);
        }

        log.debug("Deleted = '{}'", deleted);

        // Returns the ids chosen for deletion, in query order, as an unmodifiable copy. The logged
        // count is the number of preset rows the final delete reported.
        return Collections.unmodifiableSet(Sets.newLinkedHashSet(idsToDelete));
    }

    @Override
    @Transactional
    public Set<Long> deleteNonRegularPushJobsExceedingAllowedJobsLimit(final int retentionValue) {
        log.debug("[deleteNonRegularPushJobsOtherThanFirst] retention value = '{}'", retentionValue);

        // Sorting by id descending and skipping the first retentionValue rows keeps the highest
        // ids. Example: ad-hoc ids 1 to 10 with retentionValue 3 keep 8, 9 and 10 and delete 1 to
        // 7. A retentionValue of 0 selects every ad-hoc job, and a value at or above the job count
        // selects none.
        final QPushPreset pushPreset = QPushPreset.pushPreset;

        // finds ids of all ad-hoc jobs except the newest 'retentionValue' of them
        final List<Long> idsToDelete = getQuerydsl().createQuery()
                .select(pushPreset.id)
                .from(pushPreset)
                .where(pushPreset.regular.isFalse())
                .offset(retentionValue)
                .orderBy(pushPreset.id.desc())
                .fetch();

        long deleted = 0;
        if (!idsToDelete.isEmpty()) {
            deleted = doDeletePushPresets(idsToDelete);
        }

        log.debug("Deleted = '{}'", deleted);

        // The returned ids are in descending order, as selected.
        return Collections.unmodifiableSet(Sets.newLinkedHashSet(idsToDelete));
    }

    @Override
    @Transactional
    public void updateFinishTime(Long id) {
        log.debug("[updateFinishTime] ID = '{}'", id);

        final QPushPreset pushPreset = QPushPreset.pushPreset;

        // A bulk JPQL update goes straight to the database, so PushPreset instances already loaded
        // in the current persistence context keep their old finishTime. Once the value is set, the
        // custom target count switches to recorded output group devices, and the finished search
        // matches this job.
        final long count = update(pushPreset)
                .set(pushPreset.finishTime, Instant.now().getEpochSecond())
                .where(pushPreset.id.eq(id))
                .execute();

        // A count of 0 means no preset has this id; no exception is raised.
        log.debug("[updateFinishTime] updated row count = '{}'", count);
    }

    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDeviceForPresetProjection> findOutputGroupDevicesForPreset(
            OutputGroupDevicesForPresetGetCommand command
    ) {

        log.debug("[findOutputGroupDevicesForPreset] filter = '{}'", command);

        final QPushPreset pushPreset = QPushPreset.pushPreset;
        final QPushOutputGroup pushOutputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        // The pageable must be non-null here, unlike in getCustomPresetPreviews. Ordering by
        // output group device id gives the pages a stable sequence, and
        // countOutputGroupDevicesForPreset applies the same joins and filters, so its total
        // matches these pages.
        final QDevice device = QDevice.device;

        // SELECT ALL THE NEEDED FIELDS FROM OUTPUT GROUP DEVICE
        final Collection<Expression<?>> selectExpressions = new ArrayList<>();
        // These eight values reach the OutputGroupDeviceForPresetProjection constructor by
        // position, so their order must match its parameters.
        selectExpressions.add(outputGroupDevice.id);
        selectExpressions.add(outputGroupDevice.address);
        selectExpressions.add(outputGroupDevice.description);
        selectExpressions.add(outputGroupDevice.managed);
        selectExpressions.add(outputGroupDevice.vendor);
        selectExpressions.add(outputGroupDevice.type);
        selectExpressions.add(outputGroupDevice.model);
        selectExpressions.add(outputGroupDevice.zoneNumber);

        // FETCH THE MATCHING ROWS
        // note the LEFT JOIN on device and the security query - rows whose device no longer exists are kept,
        // rows with an existing device are kept only if the account has privileges for that device
        final List<OutputGroupDeviceForPresetProjection> result = getQuerydsl().createQuery()
                .select(
                        Projections.constructor(
                                OutputGroupDeviceForPresetProjection.class,
                                selectExpressions.toArray(new Expression[0])
                        )
                ).from(pushPreset)
                .join(pushPreset.outputGroups, pushOutputGroup)
                .join(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                .leftJoin(outputGroupDevice.device, device)
                .where(createOutputGroupDeviceForPresetQueryCondition(command.getSearchText()))
                .where(Expressions.anyOf(
                        Expressions.allOf(
                                device.id.isNotNull(),
                                QueryDslUtils.deviceSecurityExpression(device, command.getAccountId())
                        ),
                        device.id.isNull()
                ))
                .where(pushPreset.id.eq(command.getPresetId()))
                .offset(command.getPageable().getOffset())
                .limit(command.getPageable().getPageSize())
                .orderBy(outputGroupDevice.id.asc())
                .fetch();

        log.debug("[findOutputGroupDevicesForPreset] returning = '{}'", result);

        return result;
    }

    @Override
    public long countOutputGroupDevicesForPreset(final OutputGroupDevicesForPresetCountCommand command) {

        log.debug("[countOutputGroupDevicesForPreset] filter = '{}'", command);


        // Mirrors the find query without offset and limit. Because the joins to output groups and
        // their devices are inner joins, a preset with no groups or no recorded devices counts 0.
        final QPushPreset pushPreset = QPushPreset.pushPreset;
        final QPushOutputGroup pushOutputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        final QDevice device = QDevice.device;

        // FETCH THE MATCHING ROWS
        // note the LEFT JOIN on device and the security query - rows whose device no longer exists are kept,
        // rows with an existing device are kept only if the account has privileges for that device
        final long result = getQuerydsl().createQuery()
                .select(outputGroupDevice)
                .from(pushPreset)
                .join(pushPreset.outputGroups, pushOutputGroup)
                .join(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                .leftJoin(outputGroupDevice.device, device)
                .where(createOutputGroupDeviceForPresetQueryCondition(command.getSearchText()))
                .where(Expressions.anyOf(
                        Expressions.allOf(
                                device.id.isNotNull(),
                                QueryDslUtils.deviceSecurityExpression(device, command.getAccountId())
                        ),
                        device.id.isNull()
                ))
                .where(pushPreset.id.eq(command.getPresetId()))
                .orderBy(outputGroupDevice.id.asc())
                .fetchCount();

        log.debug("[countOutputGroupDevicesForPreset] returning = '{}'", result);

        return result;
    }

    // generates query condition for findOutputGroupDevicesForPreset
    private BooleanBuilder createOutputGroupDeviceForPresetQueryCondition(final String searchText) {
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;

        // An empty builder adds no restriction, so null or empty text matches every device row.
        // Otherwise a row matches when its description or address contains the text, ignoring
        // case. Example: core matches the description Core switch.
        final BooleanBuilder conditionBuilder = new BooleanBuilder();

        if (StringUtils.isNotEmpty(searchText)) {
            final BooleanBuilder searchTextCondition = new BooleanBuilder();
            searchTextCondition.or(outputGroupDevice.description.containsIgnoreCase(searchText));
            searchTextCondition.or(outputGroupDevice.address.containsIgnoreCase(searchText));

            conditionBuilder.and(searchTextCondition);
        }

        return conditionBuilder;
    }

    /**
     * Deletes the PushPresets specified by the provided IDs
     *
     * @param idsToDelete {@link List < Long >}
     * @return {@code long}
     */
    private long doDeletePushPresets(final List<Long> idsToDelete) {

        final QPushPreset pushPreset = QPushPreset.pushPreset;
        final QPushAdvancedSettings pushAdvancedSettings = QPushAdvancedSettings.pushAdvancedSettings;
        final QPushOutputGroup pushOutputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;

        // JPQL bulk deletes cannot use joins, so the ids of the output group devices are collected
        // first by joining through their group to the preset.
        final List<Long> outputGroupDeviceIds = getQuerydsl().createQuery()
                .select(outputGroupDevice.id)
                .from(outputGroupDevice)
                .join(outputGroupDevice.pushOutputGroup, pushOutputGroup)
                .join(pushOutputGroup.pushPreset, pushPreset)
                .where(pushPreset.id.in(idsToDelete))
                .fetch();

        // Children are deleted before their parents: bulk deletes bypass JPA cascades, so devices,
        // then output groups, then advanced settings go before the presets they reference.
        if (!outputGroupDeviceIds.isEmpty()) {
            delete(outputGroupDevice)
                    .where(outputGroupDevice.id.in(outputGroupDeviceIds))
                    .execute();
        }

        // delete all the dependent rows from OutputGroups for the identified ids and then the rows in PushPreset table
        delete(pushOutputGroup)
                .where(pushOutputGroup.pushPreset.id.in(idsToDelete))
                .execute();

        delete(pushAdvancedSettings)
                .where(pushAdvancedSettings.pushPreset.id.in(idsToDelete))
                .execute();

        // The returned number counts only the preset rows removed, not the child rows.
        return delete(pushPreset)
                .where(pushPreset.id.in(idsToDelete))
                .execute();
    }

    private JPQLQuery<PushPresetPreviewProjection> buildPushPresetPreviewQuery(final Long accountId) {
        // The values reach the PushPresetPreviewProjection constructor by position, so the add
        // order must match its parameters.
        final QPushPreset pushPreset = QPushPreset.pushPreset;
        final QSchedule schedule = QSchedule.schedule;

        final Collection<Expression<?>> selectExpressions = new ArrayList<>();
        selectExpressions.add(pushPreset.id);
        selectExpressions.add(pushPreset.name.as("pushPresetName"));
        selectExpressions.add(pushPreset.description.as("pushPresetDescription"));
        // A correlated scalar subquery that yields Default when the preset tracks the default
        // schedule, and otherwise the name of the linked schedule. It reads from the schedule
        // whose id matches the preset's, so a preset with no schedule gets null even when
        // trackDefaultSchedule is true.
        selectExpressions.add(
                Expressions.as(
                        JPAExpressions.select(
                                Expressions.cases()
                                        .when(pushPreset.trackDefaultSchedule.isTrue())
                                        .then("Default")
                                        .otherwise(schedule.name).as("scheduleName")
                        ).from(schedule).where(pushPreset.schedule.id.eq(schedule.id)),
                        "scheduleName")
        );
        selectExpressions.add(pushPreset.lastTimeExecution.as("lastPushTime"));
        // The same target count as the detail query, passed into the deviceCount argument.
        selectExpressions.add(getTargetsCountExpression(accountId, pushPreset).as("deviceCount"));

        return getQuerydsl().createQuery()
                .select(
                        Projections.constructor(
                                PushPresetPreviewProjection.class,
                                selectExpressions.toArray(new Expression[0])
                        )
                ).from(pushPreset)
                .where(pushPreset.regular.isTrue());
    }


    private NumberExpression<Integer> getTargetsCountExpression(Long accountId, QPushPreset pushPreset) {

        // A correlated subquery that counts devices passing the account's security expression and
        // targeted by the preset directly, through one of their tags, or through a tag on their
        // zone. It counts device rows, so a device matched by several of these routes still counts
        // once: a device attached directly and carrying a targeted tag gives 1. intValue() casts
        // the count to an Integer expression for the projection.
        final QDevice device = QDevice.device;

        return Expressions.asNumber(
                        JPAExpressions.select(device.count())
                                .from(device)
                                .where(
                                        Expressions.allOf(
                                                QueryDslUtils.deviceSecurityExpression(device, accountId),
                                                Expressions.anyOf(
                                                        device.pushPresets.any().eq(pushPreset),
                                                        device.tags.any().in(pushPreset.tagTargets),
                                                        device.zone.tags.any().in(pushPreset.tagTargets)
                                                )
                                        )
                                )
                )
                .intValue();

    }

    private NumberExpression<Integer> getTargetsCountExpressionForCustomPresets(Long accountId, final QPushPreset pushPreset) {

        final QDevice device = QDevice.device;
        final QPushOutputGroup pushOutputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        // A separate alias lets the subquery's preset be tied to the outer row by id without
        // clashing with the outer pushPreset path.
        final QPushPreset subPresetTargets = new QPushPreset("subPresetTargets");

        // Unfinished jobs (finishTime null) count live targets the same way as
        // getTargetsCountExpression. Finished jobs count the output group device rows recorded for
        // them, keeping rows with no linked device and rows whose device passes the security
        // check. Example: a finished job with 5 recorded devices, one outside the account's
        // privileges, gives 4.
        NumberExpression<Integer> expression =
                new CaseBuilder()
                        .when(pushPreset.finishTime.isNull())
                        .then(
                                Expressions.asNumber(
                                        JPAExpressions.select(device.count())
                                                .from(device)
                                                .where(
                                                        Expressions.allOf(
                                                                QueryDslUtils.deviceSecurityExpression(device, accountId),
                                                                Expressions.anyOf(
                                                                        device.pushPresets.any().eq(pushPreset),
                                                                        device.tags.any().in(pushPreset.tagTargets),
                                                                        device.zone.tags.any().in(pushPreset.tagTargets)
                                                                )
                                                        )
                                                )
                                )
                                        .intValue())
                        .otherwise(
                                Expressions.asNumber(
                                        JPAExpressions.select(outputGroupDevice.count())
                                                .from(subPresetTargets)
                                                .leftJoin(subPresetTargets.outputGroups, pushOutputGroup)
                                                .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                                                .leftJoin(outputGroupDevice.device, device)
                                                .where(
                                                        Expressions.anyOf(
                                                                Expressions.allOf(
                                                                        device.id.isNotNull(),
                                                                        QueryDslUtils.deviceSecurityExpression(device, accountId),
                                                                        subPresetTargets.id.eq(pushPreset.id)
                                                                ),
                                                                Expressions.allOf(
                                                                        device.id.isNull(),
                                                                        subPresetTargets.id.eq(pushPreset.id)
                                                                )
                                                        )
                                                )
                                )
                                        .intValue()
                        );

        return expression;
    }

    private NumberExpression<Integer> getOutputGroupsCount(Long accountId, QPushPreset pushPreset) {
        final QDevice device = QDevice.device;
        final QPushOutputGroup pushOutputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        // The subPreset alias lets the inner query refer to the outer preset row through
        // subPreset.id.eq(pushPreset.id).
        final QPushPreset subPreset = new QPushPreset("subPreset");

        // The inner distinct subquery collects the ids of this preset's output groups that have at
        // least one visible device, or a row without a device. The outer count over those ids
        // counts each group once, however many devices matched. Example: group A with 3 visible
        // devices and group B whose only device is hidden give 1. A group with no devices survives
        // the left joins with a null device and is counted.
        NumberExpression<Integer> expression =
                Expressions.asNumber(
                        JPAExpressions.select(pushOutputGroup.id.count())
                                .from(pushOutputGroup)
                                .where(
                                        pushOutputGroup.id.in(
                                                JPAExpressions.select(pushOutputGroup.id)
                                                        .distinct()
                                                        .from(pushOutputGroup)
                                                        .leftJoin(pushOutputGroup.pushPreset, subPreset)
                                                        .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                                                        .leftJoin(outputGroupDevice.device, device)
                                                        .where(
                                                                Expressions.anyOf(
                                                                        Expressions.allOf(
                                                                                device.id.isNotNull(),
                                                                                QueryDslUtils.deviceSecurityExpression(device,
                                                                                        accountId),
                                                                                subPreset.id.eq(pushPreset.id)
                                                                        ),
                                                                        Expressions.allOf(
                                                                                device.id.isNull(),
                                                                                subPreset.id.eq(pushPreset.id)
                                                                        )
                                                                )
                                                        )
                                        )
                                )
                ).intValue();

        return expression;
    }

    private NumberExpression<Integer> getFailedDevicesCount(Long accountId, QPushPreset pushPreset) {
        final QDevice device = QDevice.device;
        final QPushOutputGroup pushOutputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        final QPushPreset subPreset = new QPushPreset("subPreset");

        // Counts this preset's output group device rows whose group has a non-null error, keeping
        // rows without a device and rows whose device passes the security check. Example: one
        // failed group with 4 devices, one of them hidden, plus a successful group with 2 devices
        // gives 3.
        NumberExpression<Integer> expression =
                Expressions.asNumber(
                        JPAExpressions.select(outputGroupDevice.count())
                                .from(subPreset)
                                .leftJoin(subPreset.outputGroups, pushOutputGroup)
                                .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice)
                                .leftJoin(outputGroupDevice.device, device)
                                .where(
                                        Expressions.anyOf(
                                                Expressions.allOf(
                                                        device.id.isNotNull(),
                                                        QueryDslUtils.deviceSecurityExpression(device, accountId),
                                                        pushOutputGroup.error.isNotNull(),
                                                        subPreset.id.eq(pushPreset.id)
                                                ),
                                                Expressions.allOf(
                                                        device.id.isNull(),
                                                        pushOutputGroup.error.isNotNull(),
                                                        subPreset.id.eq(pushPreset.id)
                                                )
                                        )
                                )
                ).intValue();

        return expression;
    }

    private BooleanExpression isAdvancedSettingsOverriden(QPushPreset pushPreset) {
        final QPushAdvancedSettings advancedSettings = pushPreset.pushAdvancedSettings;

        // True when any setting departs from the baseline: a prompt matching mode other than
        // LEARNING, or either override flag set. The mode is compared with the literal text
        // LEARNING, so the match depends on the enum being stored by name. The CASE turns the
        // condition into an explicit true or false value for the projection.
        return new CaseBuilder()
                .when(
                        Expressions.anyOf(
                                advancedSettings.promptMatchingMode.eq(Expressions.enumTemplate(PromptMatchingMode.class, "'LEARNING'")).not(),
                                advancedSettings.overrideTimeouts.eq(true),
                                advancedSettings.overrideCredentials.eq(true)
                        )
                )
                .then(Expressions.TRUE)
                .otherwise(Expressions.FALSE);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushPreset> findCompletePresetByIdentity(@NonNull final Identity identity) {
        log.debug("[findCompletePresetByIdentity] identity = '{}'", identity);

        final QPushPreset pushPreset = QPushPreset.pushPreset;
        final QPushOutputGroup pushOutputGroup = QPushOutputGroup.pushOutputGroup;
        final QOutputGroupDevice outputGroupDevice = QOutputGroupDevice.outputGroupDevice;
        final QDevice device = QDevice.device;

        // The id takes precedence over the uuid. With neither set, no query runs and the result is
        // empty. Only ad-hoc jobs (regular false) can be found.
        PushPreset presetToReturn = null;

        if (identity.getId() != null) {
            // The fetch joins load the output groups and their output group devices together with
            // the preset, so those collections are already filled on the entity returned from this
            // read-only transaction.
            presetToReturn = getQuerydsl().createQuery()
                    .select(pushPreset)
                    .from(pushPreset)
                    .leftJoin(pushPreset.outputGroups, pushOutputGroup).fetchJoin()
                    .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice).fetchJoin()
                    .leftJoin(outputGroupDevice.device, device)
                    .where(pushPreset.id.eq(identity.getId())
                            .and(pushPreset.regular.eq(false))
                    )
                    .fetchOne();
        } else if (identity.getUuid() != null) {
            presetToReturn = getQuerydsl().createQuery()
                    .select(pushPreset)
                    .from(pushPreset)
                    .leftJoin(pushPreset.outputGroups, pushOutputGroup).fetchJoin()
                    .leftJoin(pushOutputGroup.outputGroupDevices, outputGroupDevice).fetchJoin()
                    .leftJoin(outputGroupDevice.device, device).fetchJoin()
                    .where(pushPreset.uuid.eq(identity.getUuid())
                            .and(pushPreset.regular.eq(false))
                    )
                    .fetchOne();
        }

        log.debug("[findCompletePresetByIdentity] returning = '{}'", presetToReturn);

        return Optional.ofNullable(presetToReturn);
    }
}
