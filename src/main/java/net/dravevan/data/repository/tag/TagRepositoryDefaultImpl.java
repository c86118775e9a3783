/*
 * Reads, counts and bulk-updates TagEntity rows with Querydsl over JPA. Plain lookups by id, uuid,
 * name, zone, push preset or account each run a single query. getTagsByCommand and
 * getTagsCountByCommand share one condition builder, so a list page and its total use the same
 * filter. getTags/countTags and getProjection/countProjection each build one query from a
 * descriptor-driven filter, then either fetch it or count it. That query is built in stages:
 * select columns, a search ORed across fields, reduce and exclude conditions ANDed on, an account
 * access restriction, then paging. Correlated subquery helpers at the end link each outer tag
 * alias to devices, zones, accounts and push presets by tag id.
 */
package net.dravevan.data.repository.tag;

import com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.ConstructorExpression;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repository fragment for tags. It holds no fields of its own beyond what
 * QuerydslRepositorySupport keeps, so every query is assembled fresh per call from the static
 * Q-types.
 */
@Slf4j
@Repository
public class TagRepositoryDefaultImpl extends QuerydslRepositorySupport implements TagRepositoryCustom {

    /**
     * Passing TagEntity.class lets the inherited from(...) and update(...) helpers build queries
     * and bulk updates rooted at the tag entity.
     */
    public TagRepositoryDefaultImpl() {
        super(TagEntity.class);
    }

    /**
     * The three source labels are the values returned by tagSourceExpression: "Zone" for zone-only
     * tags, "Direct" for the fallback branch, and the joined label for a tag reaching a device
     * both ways.
     */
    private static final String TAG_SOURCE_ZONE = "Zone";

    private static final String TAG_SOURCE_DIRECT = "Direct";

    /**
     * Concatenation yields "Direct / Zone", so a case-insensitive search for "zone" or "direct" in
     * the source column also matches this label.
     */
    private static final String TAG_SOURCE_DIRECT_AND_ZONE = TAG_SOURCE_DIRECT + " / " + TAG_SOURCE_ZONE;

    // region Repository methods
    @Transactional(readOnly = true)
    @Override
    public Page<TagEntity> findAllByIdentityIn(@NonNull List<Identity> identities) {
        // RepositoryUtils.toInPredicate turns the identities into an id/uuid membership test. All
        // matches are fetched in one list and wrapped in a single PageImpl, so the page holds
        // every hit and its total equals the list size.
        QTagEntity tag = QTagEntity.tagEntity;

        return new PageImpl<>(
                Objects.requireNonNull(getQuerydsl())
                        .createQuery()
                        .select(tag)
                        .from(tag)
                        .where(RepositoryUtils.toInPredicate(identities, tag.id, tag.uuid))
                        .fetch());
    }

    @Transactional(readOnly = true)
    @Override
    public long countByZonesIn(@NonNull List<Identity> zoneIdentities) {
        QZoneEntity zone = QZoneEntity.zoneEntity;
        QTagEntity tag = QTagEntity.tagEntity;

        // The predicate tests the tag's zones collection by zone id or uuid, built through
        // RepositoryUtils.toInPredicate from the given identities.
        Predicate predicate = RepositoryUtils.toInPredicate(zoneIdentities, tag.zones.any().id, tag.zones.any().uuid);

        // The join to zones can yield one row per matching zone, so distinct makes the count be of
        // tags: a tag in two of the listed zones counts once.
        return from(tag).join(tag.zones, zone).where(predicate).distinct().fetchCount();
    }

    @Transactional(readOnly = true)
    @Override
    public long countDevicesAccountHasAccessTo(@NonNull Identity accountIdentity, @NonNull List<Identity> deviceIdentities) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        // Device rows are kept only when both the account-based device security condition from
        // QueryDslUtils and the id/uuid membership test hold. Only the account's numeric id is
        // passed, so its uuid has no effect here.
        JPQLQuery<?> devicesAccountHasAccessTo = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .from(device)
                .where(Expressions.allOf(
                        QueryDslUtils.deviceSecurityExpression(device, accountIdentity.getId()),
                        RepositoryUtils.toInPredicate(deviceIdentities, device.id, device.uuid)));

        // The result can be compared with the number of identities passed in to tell whether the
        // account may see all of them, though duplicates in the list count once in the query.
        return devicesAccountHasAccessTo.fetchCount();
    }

    @Transactional
    @Override
    public long updateStrippingPolicy(@NonNull List<Identity> identities, @NonNull BackupStrippingPolicy newPolicy) {
        QTagEntity tag = QTagEntity.tagEntity;

        // A JPQL bulk update runs straight against the table and returns the number of rows
        // changed. Under standard JPA, TagEntity instances already loaded in the current
        // persistence context keep their old policy value after it.
        return update(tag)
                .set(tag.stripSensitiveDataPolicy, newPolicy)
                .where(RepositoryUtils.toInPredicate(identities, tag.id, tag.uuid))
                .execute();
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<TagEntity> findById(Long id) {
        // fetchFirst returns null when no tag has the id, and Optional.ofNullable turns that into
        // an empty Optional.
        return Optional.ofNullable(from(QTagEntity.tagEntity)
                .where(QTagEntity.tagEntity.id.eq(id))
                .fetchFirst());
    }

    @Transactional(readOnly = true)
    @Override
    public TagEntity getById(Long id) {
        // Same query as findById, but the raw result is returned, so callers get null rather than
        // an exception when the id does not exist.
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(QTagEntity.tagEntity)
                .from(QTagEntity.tagEntity)
                .where(QTagEntity.tagEntity.id.eq(id))
                .fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<TagEntity> findByIdentity(@NonNull Identity identity) {

        log.debug("[findByIdentity] identity = '{}'", identity);

        QTagEntity tag = QTagEntity.tagEntity;
        // asWhere matches by id when the identity has one and by uuid only when it does not, so an
        // identity carrying both id 5 and some uuid finds tag 5 regardless of the uuid.
        TagEntity fetchedTag = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(tag)
                .from(tag)
                .where(asWhere(Collections.singleton(identity)))
                .fetchFirst();

        log.debug("[findByIdentity] returning = '{}'", fetchedTag);
        return Optional.ofNullable(fetchedTag);
    }

    @Override
    public Collection<TagEntity> findAllByZone(@NonNull ZoneEntity zone) {
        // The fetch join loads each tag's zones collection in the same query. Joining can repeat a
        // tag once per zone row, and distinct collapses those repeats.
        return from(QTagEntity.tagEntity)
                .leftJoin(QTagEntity.tagEntity.zones, QZoneEntity.zoneEntity)
                .fetchJoin()
                .where(QTagEntity.tagEntity.zones.any().eq(zone))
                .distinct()
                .fetch();
    }

    /**
     * Exact, case-sensitive name match. fetchFirst returns null when no tag has the name.
     */
    @Transactional(readOnly = true)
    @Override
    public TagEntity findByName(String name) {

        return from(QTagEntity.tagEntity)
                .where(QTagEntity.tagEntity.name.eq(name))
                .fetchFirst();
    }


    /**
     * Loads all tags sorted by name, ascending, in one query with no paging.
     */
    @Transactional(readOnly = true)
    @Override
    public Iterable<TagEntity> findAllByOrderByNameAsc() {
        return from(QTagEntity.tagEntity)
                .orderBy(QTagEntity.tagEntity.name.asc())
                .fetch();
    }

    /**
     * Keeps tags whose pushPresets collection contains a preset with the given id, collected into
     * a set so each tag appears once.
     */
    @Override
    public Set<TagEntity> findByPushPresetId(@NonNull Long pushPresetId) {
        return Sets.newHashSet(from(QTagEntity.tagEntity)
                .where(QTagEntity.tagEntity.pushPresets.any().id.eq(pushPresetId))
                .fetch());
    }

    /**
     * Loads every tag row and collects them into a HashSet, so the result has no defined order.
     */
    @Transactional(readOnly = true)
    @Override
    public Set<TagEntity> findAll() {
        return new HashSet<>(from(QTagEntity.tagEntity).fetch());
    }

    /**
     * Only the name column is selected, so tag entities are not loaded, and the HashSet keeps each
     * distinct name once.
     */
    @Transactional(readOnly = true)
    @Override
    public Set<String> findAllTagNames() {
        QTagEntity tag = QTagEntity.tagEntity;

        return new HashSet<>(Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select((Expression<String>) tag.name)
                .from(tag)
                .orderBy(tag.name.asc())
                .fetch());
    }

    @Transactional(readOnly = true)
    @Override
    public boolean isAccountTagged(SystemAccountEntity account) {
        QSystemAccountToTagEntity systemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;

        // Counts link rows between the account and any tag; the account entity is compared by
        // identity in the query.
        long count = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(systemAccountToTag)
                .from(systemAccountToTag)
                .where(systemAccountToTag.account.eq(account))
                .fetchCount();

        // Any count above zero means the account has at least one tag link.
        return count != 0;
    }

    @Transactional(readOnly = true)
    @Override
    public Collection<TagEntity> findAllNotBoundTagsForUsername(String username) {
        QTagEntity tag = QTagEntity.tagEntity;
        QSystemAccountToTagEntity systemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;

        // First query: the tags linked to the account with this exact username, loaded as entities
        // through the account-to-tag link table.
        List<TagEntity> insideSelect = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(tag)
                .from(tag)
                .join(tag.accounts, systemAccountToTag)
                .join(systemAccountToTag.account, systemAccount)
                .where(systemAccount.username.eq(username))
                .fetch();

        // Second query: every tag not in the list from the first query, so the two runs together
        // give the tags that account is not linked to.
        return getQuerydsl()
                .createQuery()
                .select(tag)
                .from(tag)
                .where(tag.notIn(insideSelect))
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public List<TagModel> getTagsByCommand(
            List<String> names,
            List<String> backupStrippingPolicies,
            Boolean fetchUsageStatistics,
            List<Integer> taggedDevicesDirectlyCounts,
            List<Integer> taggedDevicesByZoneCounts,
            List<Integer> pushPresetsCounts,
            Pageable pageable,
            Long accountId) {
        QTagEntity tag = QTagEntity.tagEntity;

        // The select shape depends on fetchUsageStatistics via buildListExpression, and the where
        // clause comes from createTagQueryCondition. Paging takes only offset and page size from
        // the pageable, while order is always by tag id ascending, so page boundaries stay stable
        // across calls.
        List<TagModel> result = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(buildListExpression(fetchUsageStatistics))
                .from(tag)
                .where(createTagQueryCondition(names,
                        backupStrippingPolicies,
                        fetchUsageStatistics,
                        taggedDevicesDirectlyCounts,
                        taggedDevicesByZoneCounts,
                        pushPresetsCounts,
                        accountId))
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .orderBy(tag.id.asc())
                .fetch();

        log.debug("[getTagsByCommand] returning = '{}'", result);
        return result;
    }

    /**
     * Counts with the same condition builder as getTagsByCommand, so the total matches the number
     * of rows across all pages; the pageable is not applied to the count.
     */
    @Override
    @Transactional(readOnly = true)
    public long getTagsCountByCommand(
            List<String> names,
            List<String> backupStrippingPolicies,
            Boolean fetchUsageStatistics,
            List<Integer> taggedDevicesDirectlyCounts,
            List<Integer> taggedDevicesByZoneCounts,
            List<Integer> pushPresetsCounts,
            Pageable pageable, Long accountId) {

        QTagEntity tag = QTagEntity.tagEntity;

        long count = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(tag)
                .from(tag)
                .where(createTagQueryCondition(names,
                        backupStrippingPolicies,
                        fetchUsageStatistics,
                        taggedDevicesDirectlyCounts,
                        taggedDevicesByZoneCounts,
                        pushPresetsCounts,
                        accountId))
                .fetchCount();

        log.debug("[getTagsCountByCommand] returning = '{}'", count);
        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public int countDirectlyTaggedDevices(@NonNull TagEntity tag) {
        // A separately aliased tag is used so the join path names it apart from any other tag
        // alias in the session's queries.
        QTagEntity qSubTag = new QTagEntity("devicesTaggedDirectlyTag");
        QDeviceEntity qSubDevice = QDeviceEntity.deviceEntity;

        // The count aggregate has no group by and so returns one row, which is 0 when the tag has
        // no devices, so fetchFirst gives a value to unbox into int.
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.getId()))
                .fetchFirst();
    }

    @Override
    @Transactional(readOnly = true)
    public int countByZoneTaggedDevices(@NonNull TagEntity tag) {
        QTagEntity qSubTag = new QTagEntity("byZoneTaggedDevicesTag");
        QDeviceEntity qSubDevice = QDeviceEntity.deviceEntity;
        QZoneEntity qSubZone = QZoneEntity.zoneEntity;

        // Walks tag to zones to devices. The count is of device ids over joined rows and is not
        // distinct, so a device in two zones that both carry this tag adds 2.
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.zones, qSubZone)
                .join(qSubZone.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.getId()))
                .fetchFirst();
    }

    @Override
    @Transactional(readOnly = true)
    public int countTaggedPushPresets(@NonNull TagEntity tag) {
        QPushPresetEntity pushPreset = QPushPresetEntity.pushPresetEntity;

        // Counts push presets whose tagTargets collection contains this tag's id, again as a
        // single aggregate row.
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(pushPreset.id.count().intValue())
                .from(pushPreset)
                .where(pushPreset.tagTargets.any().id.eq(tag.getId()))
                .fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public List<TagEntity> getTags(@NonNull TagFilter filter) {
        // Runs the query built by buildTagFilterQuery, including paging and sorting when the
        // filter carries a pageable.
        return buildTagFilterQuery(filter).fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public int countTags(@NonNull TagFilter filter) {
        JPQLQuery<TagEntity> query = buildTagFilterQuery(filter);
        // Counts the same query that getTags would fetch. Math.toIntExact throws
        // ArithmeticException if the count exceeds the int range.
        return Math.toIntExact(query.fetchCount());
    }

    @Override
    @Transactional(readOnly = true)
    public List<TagProjection> getProjection(@NonNull ProjectTagCommand command) {
        // Runs the projection query built by buildQuery, which returns TagProjection beans filled
        // only with the columns the descriptor asks for.
        return buildQuery(command).fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public int countProjection(@NonNull ProjectTagCommand command) {
        JPQLQuery<TagProjection> query = buildQuery(command);
        // Counts the same projection query as getProjection, with Math.toIntExact throwing if the
        // count exceeds the int range.
        return Math.toIntExact(query.fetchCount());
    }

    @Transactional(readOnly = true)
    @Override
    public List<TagEntity> findByNames(@NonNull Collection<String> names) {
        QTagEntity qTag = QTagEntity.tagEntity;

        // Exact name membership. An empty collection is passed straight to the in clause, and
        // names with no matching tag are not reported.
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(qTag)
                .from(qTag)
                .where(qTag.name.in(names))
                .fetch();
    }

    // endregion

    // region Filtering methods

    private static boolean fitsLong(String text) {
        // Long.valueOf throws NumberFormatException for text outside the long range, for example
        // "9223372036854775808", so this returns false for it and true for "9223372036854775807".
        try {
            Long.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean fitsInt(String text) {
        // Same check for the int range: "2147483647" gives true, "2147483648" gives false.
        try {
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds a constructor projection for TagModel made of five tag columns followed by one nested
     * TagUsageStatisticsModel. TagModel therefore always gets six constructor arguments, whatever
     * the flag.
     */
    private Expression<TagModel> buildListExpression(Boolean fetchUsageStatistics) {
        QTagEntity qTag = QTagEntity.tagEntity;

        Collection<Expression<?>> selectExpression = new ArrayList<>();
        Collection<Expression<?>> statisticsExpression = new ArrayList<>();

        selectExpression.add(qTag.id);
        selectExpression.add(qTag.uuid);
        selectExpression.add(qTag.createTime);
        selectExpression.add(qTag.name);
        selectExpression.add(qTag.stripSensitiveDataPolicy);

        // Boolean.TRUE.equals treats null the same as false. Only an explicit true adds the three
        // correlated count subqueries, which cost one subquery each per returned tag.
        if (Boolean.TRUE.equals(fetchUsageStatistics)) {
            // --- DIRECTLY_TAGGED_DEVICES_COUNT
            SimpleExpression<Integer> devicesTaggedDirectlyExpression = Expressions.as(
                    countDirectlyTaggedDevices(qTag), "directlyTaggedDevicesCount");
            statisticsExpression.add(devicesTaggedDirectlyExpression);
            // --- DIRECTLY_TAGGED_DEVICES_COUNT

            // --- BY_ZONE_TAGGED_DEVICES_COUNT
            SimpleExpression<Integer> byZoneTaggedDevicesCountExpression = Expressions.as(
                    countByZoneTaggedDevices(qTag), "byZoneTaggedDevicesCount");
            statisticsExpression.add(byZoneTaggedDevicesCountExpression);
            // --- BY_ZONE_TAGGED_DEVICES_COUNT

            // --- PUSH_PRESETS_COUNT
            SimpleExpression<Integer> appliedOnPushPresetsCountExpression = Expressions.as(
                    countTaggedPushPresets(qTag), "pushPresetsCount");
            statisticsExpression.add(appliedOnPushPresetsCountExpression);
            // --- PUSH_PRESETS_COUNT
        }

        // When statistics are off the list is empty, so TagUsageStatisticsModel is built with its
        // no-argument constructor. When they are on, it gets the three counts in the order
        // directly tagged, by zone, push presets.
        ConstructorExpression<TagUsageStatisticsModel> statisticsConstructorExpression =
                Projections.constructor(TagUsageStatisticsModel.class, statisticsExpression.toArray(new Expression[0]));
        selectExpression.add(statisticsConstructorExpression);

        // Argument order must match a TagModel constructor: id, uuid, createTime, name, stripping
        // policy, statistics.
        return Projections.constructor(TagModel.class, selectExpression.toArray(new Expression[0]));
    }

    private BooleanBuilder createTagQueryCondition(
            List<String> names,
            List<String> backupStrippingPolicies,
            Boolean fetchUsageStatistics,
            List<Integer> taggedDevicesDirectlyCounts,
            List<Integer> taggedDevicesByZoneCounts,
            List<Integer> pushPresetsCounts,
            Long accountId) {

        // Every filter below is ORed into this builder, and only the account restriction is ANDed
        // on at the end. For names ["ab"] and counts [0], a tag matches if its name contains "ab"
        // in any case or its count is 0, and it must then pass the account check.
        BooleanBuilder searchExpression = new BooleanBuilder();
        QTagEntity tag = QTagEntity.tagEntity;

        // Each name adds a case-insensitive substring test, so names ["a", "b"] match tags whose
        // name contains either letter.
        if (CollectionUtils.isNotEmpty(names)) {
            names.forEach(name -> searchExpression.or(tag.name.containsIgnoreCase(name)));
        }

        // Each policy string is compared to the enum constant names exactly and case-sensitively.
        // A string that names no constant gives an empty list for that in test.
        if (Objects.nonNull(backupStrippingPolicies) && !backupStrippingPolicies.isEmpty()) {
            // policies are matched by enum name instead of being written into the query text
            backupStrippingPolicies.forEach(policy ->
                    searchExpression.or(tag.stripSensitiveDataPolicy.in(
                            Arrays.stream(BackupStrippingPolicy.values())
                                    .filter(value -> value.name().equals(policy))
                                    .collect(Collectors.toList()))));
        }

        // --- DIRECTLY_TAGGED_DEVICES_COUNT
        if (Boolean.TRUE.equals(fetchUsageStatistics) && CollectionUtils.isNotEmpty(taggedDevicesDirectlyCounts)) {

            // The count filters take effect only when fetchUsageStatistics is true; otherwise the
            // count lists are ignored even when they are not empty.
            JPQLQuery<Integer> countQuery = countDirectlyTaggedDevices(tag);

            // One correlated subquery is reused for every value, giving count = v1 OR count = v2
            // and so on, ORed with the other filters.
            taggedDevicesDirectlyCounts.forEach(count -> searchExpression.or(countQuery.eq(count)));
        }
        // --- DIRECTLY_TAGGED_DEVICES_COUNT

        // --- BY_ZONE_TAGGED_DEVICES_COUNT
        if (Boolean.TRUE.equals(fetchUsageStatistics) && CollectionUtils.isNotEmpty(taggedDevicesByZoneCounts)) {

            // Same pattern for the count of devices reached through the tag's zones.
            JPQLQuery<Integer> countQuery = countByZoneTaggedDevices(tag);

            taggedDevicesByZoneCounts.forEach(count -> searchExpression.or(countQuery.eq(count)));
        }
        // --- BY_ZONE_TAGGED_DEVICES_COUNT

        // --- PUSH_PRESETS_COUNT
        if (Boolean.TRUE.equals(fetchUsageStatistics) && CollectionUtils.isNotEmpty(pushPresetsCounts)) {

            // Same pattern for the count of push presets that target the tag.
            JPQLQuery<Integer> countQuery = countTaggedPushPresets(tag);

            pushPresetsCounts.forEach(count -> searchExpression.or(countQuery.eq(count)));
        }
        // --- PUSH_PRESETS_COUNT

        if (Objects.nonNull(accountId)) {
            // and() wraps everything ORed so far as one group, so the account check applies to
            // every matching branch. With no other filters the builder holds only this check.
            searchExpression.and(tagSecurityExpression(tag, accountId));
        }

        // If nothing was added, the builder is empty and the where call adds no condition, so
        // every tag matches.
        return searchExpression;
    }

    private BooleanExpression asWhere(@NonNull Set<Identity> identities) {
        // Identities with an id are matched by id. Only those without an id contribute their uuid,
        // so [id 3, uuid u (no id)] becomes id in {3} OR uuid in {u}.
        return Expressions.anyOf(
                QTagEntity.tagEntity.id.in(identities
                        .stream()
                        .map(Identity::getId)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet())),
                QTagEntity.tagEntity.uuid.in(identities
                        .stream()
                        .filter(identity -> Objects.isNull(identity.getId()))
                        .map(Identity::getUuid)
                        .collect(Collectors.toSet()))
        );
    }

    private JPQLQuery<TagEntity> buildTagFilterQuery(TagFilter filter) {
        // A dedicated "tag0" alias keeps the outer tag apart from the default tag alias used
        // inside tagSecurityExpression and the named aliases in the count subqueries, which
        // correlate back to it by id.
        QTagEntity qTag = new QTagEntity("tag0");
        // For each column, the descriptor says whether to select it (fetch) and whether the
        // free-text search is tried against it (searchable). A column that is not fetched is also
        // never searched here.
        TagEntityDescriptor descriptor = filter.getEntityDescriptor();

        Collection<Expression<?>> selectExpression = new ArrayList<>();
        BooleanBuilder searchExpression = new BooleanBuilder();

        // --- ID
        if (descriptor.getId().isFetch()) {
            // Selected expressions are later mapped onto TagEntity bean properties by name, so
            // only fetched columns are set on the returned entities.
            selectExpression.add(qTag.id);

            if (descriptor.getId().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    // StringUtils.isNumeric accepts only digits, so "-1", "1.5" and "" never match
                    // here. A digit string beyond the Long range, such as one with 20 digits,
                    // is skipped, as no id can equal it.
                    if (StringUtils.isNumeric(search) && fitsLong(search)) {
                        searchExpression.or(qTag.id.eq(Long.valueOf(search)));
                    }
                });
            }
        }
        // --- ID

        // --- NAME
        if (descriptor.getName().isFetch()) {
            selectExpression.add(qTag.name);

            if (descriptor.getName().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    // An empty search adds no name test; otherwise it is a case-insensitive
                    // substring test, ORed with the other searchable columns.
                    if (StringUtils.isNotEmpty(search)) {
                        searchExpression.or(qTag.name.containsIgnoreCase(search));
                    }
                });
            }
        }
        // --- NAME

        // --- CREATE_TIME
        if (descriptor.getCreateTime().isFetch()) {
            selectExpression.add(qTag.createTime);

            if (descriptor.getCreateTime().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    // The create time matches only when the search is a whole number equal to the
                    // stored long value, with the same digit and range checks as the id.
                    if (StringUtils.isNumeric(search) && fitsLong(search)) {
                        searchExpression.or(qTag.createTime.eq(Long.valueOf(search)));
                    }
                });
            }
        }
        // --- CREATE_TIME

        // --- STRIP_SENSITIVE_DATA_POLICY
        if (descriptor.getStripSensitiveDataPolicy().isFetch()) {
            // The policy is always compared against enum constants chosen in memory, so no free
            // text reaches the policy column itself.
            selectExpression.add(qTag.stripSensitiveDataPolicy);

            if (descriptor.getStripSensitiveDataPolicy().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    if (StringUtils.isNotEmpty(search)) {
                        // Constants whose toString contains the search in any case are collected,
                        // so a search that occurs in two constant texts matches tags with either
                        // policy.
                        searchExpression.or(qTag.stripSensitiveDataPolicy.in(
                                Arrays.stream(BackupStrippingPolicy.values())
                                        .filter(policy -> StringUtils.containsIgnoreCase(policy.toString(), search))
                                        .collect(Collectors.toList())));
                    }
                });
            }
        }
        // --- STRIP_SENSITIVE_DATA_POLICY

        // --- DIRECTLY_TAGGED_DEVICES_COUNT
        if (descriptor.getDirectlyTaggedDevicesCount().isFetch()) {
            // The count subquery is correlated to "tag0" by id and is used both as a selected
            // column and as the search target.
            JPQLQuery<Integer> countQuery = countDirectlyTaggedDevices(qTag);
            // The alias must equal the bean property name, since Projections.bean fills properties
            // by alias.
            SimpleExpression<Integer> devicesTaggedDirectlyExpression = Expressions.as(countQuery,
                    "directlyTaggedDevicesCount");
            selectExpression.add(devicesTaggedDirectlyExpression);

            if (descriptor.getDirectlyTaggedDevicesCount().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    if (StringUtils.isNumeric(search) && fitsInt(search)) {
                        // Digit strings above 2147483647, for example "3000000000", are skipped,
                        // as no count can equal them. A search of "12" returns tags whose count
                        // here is 12, ORed with any other searchable field that matches "12".
                        searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                    }
                });
            }
        }
        // --- DIRECTLY_TAGGED_DEVICES_COUNT

        // --- BY_ZONE_TAGGED_DEVICES_COUNT
        if (descriptor.getByZoneTaggedDevicesCount().isFetch()) {
            // Same shape for the count of devices reached through the tag's zones.
            final JPQLQuery<Integer> countQuery = countByZoneTaggedDevices(qTag);
            SimpleExpression<Integer> byZoneTaggedDevicesCountExpression = Expressions.as(countQuery,
                    "byZoneTaggedDevicesCount");
            selectExpression.add(byZoneTaggedDevicesCountExpression);

            if (descriptor.getByZoneTaggedDevicesCount().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    if (StringUtils.isNumeric(search) && fitsInt(search)) {
                        searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                    }
                });
            }
        }
        // --- BY_ZONE_TAGGED_DEVICES_COUNT

        // --- ACCOUNTS_COUNT
        if (descriptor.getAccountsCount().isFetch()) {
            // Counts link rows between accounts and this tag, selected as accountsCount.
            final JPQLQuery<Integer> countQuery = countTaggedAccounts(qTag);
            SimpleExpression<Integer> appliedOnAccountsCountExpression = Expressions.as(countQuery,
                    "accountsCount");
            selectExpression.add(appliedOnAccountsCountExpression);

            if (descriptor.getAccountsCount().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    if (StringUtils.isNumeric(search) && fitsInt(search)) {
                        searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                    }
                });
            }
        }
        // --- ACCOUNTS_COUNT

        // --- PUSH_PRESETS_COUNT
        if (descriptor.getPushPresetsCount().isFetch()) {
            // Counts push presets that target this tag, selected as pushPresetsCount.
            JPQLQuery<Integer> countQuery = countTaggedPushPresets(qTag);
            SimpleExpression<Integer> appliedOnPushPresetsCountExpression = Expressions.as(countQuery,
                    "pushPresetsCount");
            selectExpression.add(appliedOnPushPresetsCountExpression);

            if (descriptor.getPushPresetsCount().isSearchable()) {
                filter.getSearch().ifPresent(search -> {
                    if (StringUtils.isNumeric(search) && fitsInt(search)) {
                        searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                    }
                });
            }
        }
        // --- PUSH_PRESETS_COUNT

        // --- SOURCE
        if (descriptor.getSource().isFetch()
                && Objects.nonNull(filter.getReduce().getDeviceReduction().getDevice())) {
            // The source column needs a device to compare against, so it is only built under a
            // device reduction. That reduction is always applied below, which limits the rows to
            // tags that reach the device.
            TagFilter.DeviceReduction deviceReduction = filter.getReduce().getDeviceReduction();

            // The case expression labels each row "Direct / Zone", "Zone" or "Direct" relative to
            // the reduction device.
            SimpleExpression<String> source = Expressions.as(tagSourceExpression(qTag, deviceReduction.getDevice().getId()), "source");
            selectExpression.add(source);

            if (descriptor.getSource().isSearchable()) {
                // The case expression is rebuilt and tested as a string, so a search "zone"
                // matches rows labelled "Zone" and "Direct / Zone".
                filter.getSearch()
                        .ifPresent(search -> searchExpression.or(
                                Expressions.asString(tagSourceExpression(qTag, deviceReduction.getDevice().getId())).containsIgnoreCase(search)
                        ));
            }
        }
        // --- SOURCE

        QBean<TagEntity> tag = Projections.bean(TagEntity.class,
                selectExpression.toArray(new Expression[0]));

        // Each later where call is ANDed with the search condition and with the others. Querydsl
        // keeps the clauses as metadata, so calling where after paging still applies before the
        // limit.
        final JPQLQuery<TagEntity> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(tag)
                .from(qTag)
                .where(searchExpression);

        // With a device given, isAppliedDirectly keeps only tags placed on the device itself;
        // otherwise tags reaching it directly or through any of its zones are kept.
        if (Objects.nonNull(filter.getReduce().getDeviceReduction().getDevice())) {
            TagFilter.DeviceReduction deviceReduction = filter.getReduce().getDeviceReduction();

            if (deviceReduction.isAppliedDirectly()) {
                query.where(isTagAppliedOnDeviceDirectly(qTag, deviceReduction.getDevice().getId()));
            } else {
                query.where(isTagAppliedOnDevice(qTag, deviceReduction.getDevice().getId()));
            }
        }
        // Keeps only tags placed on the given zone.
        if (Objects.nonNull(filter.getReduce().getZoneReduction().getZone())) {
            query.where(isTagAppliedOnZone(qTag, filter.getReduce().getZoneReduction().getZone().getId()));
        }

        // isNotAppliedDirectly drops only tags placed on the device itself, so tags reaching it
        // through a zone still pass; otherwise both direct and zone-based tags are dropped.
        if (Objects.nonNull(filter.getExclude().getDeviceExclusion().getDevice())) {
            TagFilter.DeviceExclusion deviceExclusion = filter.getExclude().getDeviceExclusion();

            if (deviceExclusion.isNotAppliedDirectly()) {
                query.where(isTagNotAppliedOnDeviceDirectly(qTag, deviceExclusion.getDevice().getId()));
            } else {
                query.where(isTagNotAppliedOnDevice(qTag, deviceExclusion.getDevice().getId()));
            }
        }
        // Drops tags linked to the given account.
        if (Objects.nonNull(filter.getExclude().getAccountExclusion().getAccount())) {
            query.where(isTagNotAppliedOnAccount(qTag, filter.getExclude().getAccountExclusion().getAccount().getId()));
        }
        // Drops tags placed on the given zone.
        if (Objects.nonNull(filter.getExclude().getZoneExclusion().getZone())) {
            query.where(isTagNotAppliedOnZone(qTag, filter.getExclude().getZoneExclusion().getZone().getId()));
        }

        // Paging and sort are only applied when the filter has a pageable, so without one every
        // matching row comes back.
        filter.getPageable().ifPresent(pageable -> applyPageable(pageable, query));

        // When an access restriction is set, it narrows the result to tags the restricting account
        // may see; see tagSecurityExpression.
        if (filter.getAccessRestriction().hasRestriction()) {
            query.where(tagSecurityExpression(qTag, filter.getAccessRestriction().getAccount().getId()));
        }

        return query;
    }

    private JPQLQuery<TagProjection> buildQuery(ProjectTagCommand command) {
        // Same "tag0" alias as the filter query, for the same reason: subqueries correlate to it
        // and must not share its alias.
        QTagEntity qTag = new QTagEntity("tag0");

        JPQLQuery<TagProjection> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(buildProjectionExpression(command, qTag))
                .from(qTag)
                .where(buildSearchExpression(command, qTag));

        // These steps only add where conditions, each ANDed with the search, so their order does
        // not change the result.
        applyReduce(command, query, qTag);
        applyExclude(command, query, qTag);
        applyAccessRestriction(command, query, qTag);

        // Paging is applied last and only when a pageable is present.
        command.getPageable().ifPresent(pageable -> applyPageable(pageable, query));

        return query;
    }

    /**
     * Unlike buildTagFilterQuery, selection here is decided by fetch flags alone; searchability is
     * handled separately in buildSearchExpression.
     */
    private Expression<TagProjection> buildProjectionExpression(ProjectTagCommand command, QTagEntity qTag) {
        TagProjectionDescriptor descriptor = command.getProjectionDescriptor();

        Collection<Expression<?>> selectExpression = new ArrayList<>();

        // Each fetched column is mapped by name onto a TagProjection bean property, so unfetched
        // properties keep whatever the bean has by default.
        if (descriptor.getId().isFetch()) {
            selectExpression.add(qTag.id);
        }

        if (descriptor.getName().isFetch()) {
            selectExpression.add(qTag.name);
        }

        if (descriptor.getCreateTime().isFetch()) {
            selectExpression.add(qTag.createTime);
        }

        if (descriptor.getStripSensitiveDataPolicy().isFetch()) {
            selectExpression.add(qTag.stripSensitiveDataPolicy);
        }

        // --- DIRECTLY_TAGGED_DEVICES_COUNT
        if (descriptor.getDirectlyTaggedDevicesCount().isFetch()) {
            JPQLQuery<Integer> countQuery = countDirectlyTaggedDevices(qTag);
            SimpleExpression<Integer> devicesTaggedDirectlyExpression = Expressions.as(countQuery,
                    "directlyTaggedDevicesCount");
            selectExpression.add(devicesTaggedDirectlyExpression);
        }
        // --- DIRECTLY_TAGGED_DEVICES_COUNT

        // --- BY_ZONE_TAGGED_DEVICES_COUNT
        if (descriptor.getByZoneTaggedDevicesCount().isFetch()) {
            final JPQLQuery<Integer> countQuery = countByZoneTaggedDevices(qTag);
            SimpleExpression<Integer> byZoneTaggedDevicesCountExpression = Expressions.as(countQuery,
                    "byZoneTaggedDevicesCount");
            selectExpression.add(byZoneTaggedDevicesCountExpression);
        }
        // --- BY_ZONE_TAGGED_DEVICES_COUNT

        // --- ACCOUNTS_COUNT
        if (descriptor.getAccountsCount().isFetch()) {
            final JPQLQuery<Integer> countQuery = countTaggedAccounts(qTag);
            SimpleExpression<Integer> appliedOnAccountsCountExpression = Expressions.as(countQuery,
                    "accountsCount");
            selectExpression.add(appliedOnAccountsCountExpression);
        }
        // --- ACCOUNTS_COUNT

        // --- PUSH_PRESETS_COUNT
        if (descriptor.getPushPresetsCount().isFetch()) {
            JPQLQuery<Integer> countQuery = countTaggedPushPresets(qTag);
            SimpleExpression<Integer> appliedOnPushPresetsCountExpression = Expressions.as(countQuery,
                    "pushPresetsCount");
            selectExpression.add(appliedOnPushPresetsCountExpression);
        }
        // --- PUSH_PRESETS_COUNT

        // --- SOURCE
        if (descriptor.getSource().isFetch()
                && Objects.nonNull(command.getReduce().getDeviceReduction().getDeviceId())) {
            // Source is selected only when a device reduction id exists, and applyReduce always
            // applies that reduction, so each labelled row is a tag that reaches the device.
            ProjectTagCommand.DeviceReduction deviceReduction = command.getReduce().getDeviceReduction();

            SimpleExpression<String> source = Expressions.as(tagSourceExpression(qTag, deviceReduction.getDeviceId()), "source");
            selectExpression.add(source);
        }
        // --- SOURCE

        return Projections.bean(TagProjection.class, selectExpression.toArray(new Expression[0]));
    }

    /**
     * The free-text search is tried against every searchable column and the results are ORed.
     * Searchability is independent of fetch here, so a column can be searched without being
     * selected.
     */
    private Predicate buildSearchExpression(ProjectTagCommand command, QTagEntity qTag) {
        BooleanBuilder searchExpression = new BooleanBuilder();
        TagProjectionDescriptor descriptor = command.getProjectionDescriptor();

        // --- ID
        if (descriptor.getId().isSearchable()) {
            // A search of "42" matches id 42. "-42" or "4.2" fail StringUtils.isNumeric, and digit
            // strings beyond the long range fail fitsLong, so they add no id test.
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNumeric(search) && fitsLong(search)) {
                    searchExpression.or(qTag.id.eq(Long.valueOf(search)));
                }
            });
        }
        // --- ID

        // --- NAME
        if (descriptor.getName().isSearchable()) {
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNotEmpty(search)) {
                    searchExpression.or(qTag.name.containsIgnoreCase(search));
                }
            });
        }
        // --- NAME

        // --- CREATE_TIME
        if (descriptor.getCreateTime().isSearchable()) {
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNumeric(search) && fitsLong(search)) {
                    searchExpression.or(qTag.createTime.eq(Long.valueOf(search)));
                }
            });
        }
        // --- CREATE_TIME

        // --- STRIP_SENSITIVE_DATA_POLICY
        if (descriptor.getStripSensitiveDataPolicy().isSearchable()) {
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNotEmpty(search)) {
                    // Unlike the filter query, the policy is turned into a string inside the query
                    // and tested there, case-insensitively, against the search.
                    searchExpression.or(qTag.stripSensitiveDataPolicy.stringValue().containsIgnoreCase(search));
                }
            });
        }
        // --- STRIP_SENSITIVE_DATA_POLICY

        // --- DIRECTLY_TAGGED_DEVICES_COUNT
        if (descriptor.getDirectlyTaggedDevicesCount().isSearchable()) {
            // The count subquery is built before the Optional check, but it is only added to the
            // builder when the search is a whole number in int range.
            JPQLQuery<Integer> countQuery = countDirectlyTaggedDevices(qTag);
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNumeric(search) && fitsInt(search)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                }
            });
        }
        // --- DIRECTLY_TAGGED_DEVICES_COUNT

        // --- BY_ZONE_TAGGED_DEVICES_COUNT
        if (descriptor.getByZoneTaggedDevicesCount().isSearchable()) {
            JPQLQuery<Integer> countQuery = countByZoneTaggedDevices(qTag);
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNumeric(search) && fitsInt(search)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                }
            });
        }
        // --- BY_ZONE_TAGGED_DEVICES_COUNT

        // --- ACCOUNTS_COUNT
        if (descriptor.getAccountsCount().isSearchable()) {
            final JPQLQuery<Integer> countQuery = countTaggedAccounts(qTag);
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNumeric(search) && fitsInt(search)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                }
            });
        }
        // --- ACCOUNTS_COUNT

        // --- PUSH_PRESETS_COUNT
        if (descriptor.getPushPresetsCount().isSearchable()) {
            JPQLQuery<Integer> countQuery = countTaggedPushPresets(qTag);
            command.getSearch().ifPresent(search -> {
                if (StringUtils.isNumeric(search) && fitsInt(search)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(search)));
                }
            });
        }
        // --- PUSH_PRESETS_COUNT

        // --- SOURCE
        if (descriptor.getSource().isSearchable()
                && Objects.nonNull(command.getReduce().getDeviceReduction().getDeviceId())) {
            ProjectTagCommand.DeviceReduction deviceReduction = command.getReduce().getDeviceReduction();
            // The source label is searched only under a device reduction, since the case
            // expression needs a device id.
            command.getSearch()
                    .ifPresent(search -> searchExpression.or(
                            Expressions.asString(tagSourceExpression(qTag, deviceReduction.getDeviceId())).containsIgnoreCase(search)
                    ));
        }
        // --- SOURCE

        return searchExpression.getValue();
    }

    /**
     * Each condition here is ANDed onto the query. The device branch chooses direct-only or
     * direct-or-zone matching; zone and push preset ids are each ANDed one by one.
     */
    private void applyReduce(ProjectTagCommand command, JPQLQuery<TagProjection> query, QTagEntity qTag) {
        ProjectTagCommand.Reduce reduce = command.getReduce();

        // --- DEVICE
        if (Objects.nonNull(reduce.getDeviceReduction().getDeviceId())) {
            ProjectTagCommand.DeviceReduction deviceReduction = reduce.getDeviceReduction();

            // With isAppliedDirectly, only tags on the device itself are kept; otherwise tags
            // reaching it through one of its zones count too.
            if (deviceReduction.isAppliedDirectly()) {
                query.where(isTagAppliedOnDeviceDirectly(qTag, deviceReduction.getDeviceId()));
            } else {
                query.where(isTagAppliedOnDevice(qTag, deviceReduction.getDeviceId()));
            }
        }
        // --- DEVICE

        // -- ZONE
        if (reduce.getZoneReduction().hasReduction()) {
            // One where per id means a tag must be on every listed zone: ids [3, 7] keep only tags
            // placed on both zone 3 and zone 7.
            for (Long id : reduce.getZoneReduction().getIds()) {
                query.where(isTagAppliedOnZone(qTag, id));
            }
        }
        // --- ZONE

        // --- PUSH_PRESET

        if (reduce.getPushPresetReduction().hasReduction()) {
            // Likewise, a tag must target every listed push preset to be kept.
            for (Long id : reduce.getPushPresetReduction().getIds()) {
                query.where(isTagAppliedOnPushPreset(qTag, id));
            }
        }

        // --- PUSH_PRESET
    }

    /**
     * Each exclusion is ANDed on. Device exclusion either ignores or also drops zone-based tags,
     * while account, zone and push preset ids each drop tags linked to any one of them.
     */
    private void applyExclude(ProjectTagCommand command, JPQLQuery<TagProjection> query, QTagEntity qTag) {
        ProjectTagCommand.Exclude exclude = command.getExclude();

        // --- DEVICE
        if (Objects.nonNull(exclude.getDeviceExclusion().getDeviceId())) {
            ProjectTagCommand.DeviceExclusion deviceExclusion = exclude.getDeviceExclusion();

            // isNotAppliedDirectly drops only tags on the device itself; otherwise tags reaching
            // it directly or through one of its zones are both dropped.
            if (deviceExclusion.isNotAppliedDirectly()) {
                query.where(isTagNotAppliedOnDeviceDirectly(qTag, deviceExclusion.getDeviceId()));
            } else {
                query.where(isTagNotAppliedOnDevice(qTag, deviceExclusion.getDeviceId()));
            }
        }
        // --- DEVICE

        // --- ACCOUNT
        if (exclude.getAccountExclusion().hasExclusion()) {
            // One notIn per account id, so a tag linked to any listed account is excluded.
            for (Long id : exclude.getAccountExclusion().getIds()) {
                query.where(isTagNotAppliedOnAccount(qTag, id));
            }
        }
        // --- ACCOUNT

        // --- ZONE
        if (exclude.getZoneExclusion().hasExclusion()) {
            // One notIn per zone id, so a tag on any listed zone is excluded.
            for (Long id : command.getExclude().getZoneExclusion().getIds()) {
                query.where(isTagNotAppliedOnZone(qTag, id));
            }
        }
        // --- ZONE

        // --- PUSH_PRESET
        if (exclude.getPushPresetExclusion().hasExclusion()) {
            // One notIn per push preset id, so a tag targeted by any listed preset is excluded.
            for (Long id : exclude.getPushPresetExclusion().getIds()) {
                query.where(isTagNotAppliedOnPushPreset(qTag, id));
            }
        }
        // --- PUSH_PRESET
    }

    /**
     * Adds the account-based visibility condition only when the command carries a restriction.
     */
    private void applyAccessRestriction(ProjectTagCommand command, JPQLQuery<TagProjection> query, QTagEntity qTag) {
        if (command.getAccessRestriction().hasRestriction()) {
            query.where(tagSecurityExpression(qTag, command.getAccessRestriction().getAccountId()));
        }
    }

    private void applyPageable(Pageable pageable, JPQLQuery<?> query) {
        // Limit and offset come from the page size and the page's absolute offset; page 2 of size
        // 20 gives offset 40, limit 20.
        query.limit(pageable.getPageSize());
        query.offset(pageable.getOffset());

        Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList<>();
        // Each Spring sort order becomes a Querydsl OrderSpecifier. Direction names ASC and DESC
        // map onto Order constants of the same name, and the property name is used as a bare path,
        // so sort "name" orders by name.
        pageable.getSort()
                .iterator()
                .forEachRemaining(order -> orderSpecifiers.add(
                        new OrderSpecifier<>(Order.valueOf(order.getDirection().name()),
                                Expressions.stringPath(order.getProperty()))));

        // Sort orders keep the sequence given in the pageable, so the first one is the primary key
        // of the ordering.
        query.orderBy(orderSpecifiers.toArray(new OrderSpecifier[0]));
    }

    /**
     * Keeps a tag if the account has no tag links at all, or if the tag is one of the account's
     * linked tags. An account with no links sees every tag; an account linked to tags 1 and 2 sees
     * only those.
     */
    BooleanExpression tagSecurityExpression(@NonNull QTagEntity tag, @NonNull Long accountId) {
        return tag.in(JPAExpressions
                .selectFrom(QTagEntity.tagEntity)
                .where(Expressions.anyOf(
                        accountNotTagged(accountId),
                        tag.in(tagsAppliedOnAccount(accountId)))));
    }

    /**
     * Returns true if given account {@code id} is not tagged, meaning it does not have any effect to the tag security
     *
     * @param accountId account id
     * @return boolean expression yes/no, true = account not tagged
     */
    private BooleanExpression accountNotTagged(Long accountId) {
        QSystemAccountToTagEntity sat = QSystemAccountToTagEntity.systemAccountToTagEntity;

        return JPAExpressions.select(sat.count())
                .from(sat)
                .where(sat.account.id.eq(accountId))
                .eq(0L);
    }

    /**
     * Subquery over tags joined through the account-to-tag links to the account with the given id,
     * yielding the tags linked to it.
     */
    private JPQLQuery<TagEntity> tagsAppliedOnAccount(Long accountId) {
        QTagEntity tag = QTagEntity.tagEntity;
        QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;
        QSystemAccountToTagEntity accountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;

        return JPAExpressions.selectFrom(tag)
                .innerJoin(tag.accounts, accountToTag)
                .innerJoin(accountToTag.account, systemAccount)
                .where(systemAccount.id.eq(accountId));
    }

    /**
     * Returns all tags directly applied to device with given {@code deviceId}
     *
     * @param deviceId device id
     * @return all tags directly applied to the device
     */
    private JPQLQuery<Long> getDeviceDirectTags(long deviceId) {
        // Named alias so this inner tag join does not collide with the outer tag alias it is
        // compared against.
        QTagEntity tag = new QTagEntity("deviceDirectTag");

        return JPAExpressions.select(tag.id)
                .from(QDeviceEntity.deviceEntity)
                .join(QDeviceEntity.deviceEntity.tags, tag)
                .where(QDeviceEntity.deviceEntity.id.eq(deviceId));
    }

    /**
     * Returns all tags from zones applied to device with given {@code deviceId}
     *
     * @param deviceId device id
     * @return all tags applied to device through zone- based assignment
     */
    private JPQLQuery<Long> getDeviceZoneTags(long deviceId) {
        QTagEntity tag = new QTagEntity("deviceZoneTag");
        QDeviceEntity device = new QDeviceEntity("zoneDevice");

        // Starts from zones that contain the device and collects the tags placed on those zones,
        // so a tag on two of the device's zones appears twice, which does not affect in/notIn
        // tests.
        return JPAExpressions.select(tag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, tag)
                .join(QZoneEntity.zoneEntity.devices, device)
                .where(device.id.eq(deviceId));
    }

    /**
     * Returns all tags applied on zone by given {@code id}
     *
     * @param zoneId zone id
     * @return all tags directly applied to the zone
     */
    private JPQLQuery<Long> getZoneTags(long zoneId) {
        // Named alias keeps this zone tag join apart from the outer tag.
        QTagEntity tag = new QTagEntity("zoneTag");

        return JPAExpressions.select(tag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, tag)
                .where(QZoneEntity.zoneEntity.id.eq(zoneId));
    }

    /**
     * Returns all tags applied on push preset by given {@code id}
     *
     * @param pushPresetId push preset id
     * @return all tags directly applied to the push preset
     */

    private JPQLQuery<Long> getPushPresetTags(long pushPresetId) {
        // Collects ids of tags that the push preset targets, with its own alias for the same
        // reason.
        QTagEntity tag = new QTagEntity("pushPresetTag");

        return JPAExpressions.select(tag.id)
                .from(QPushPresetEntity.pushPresetEntity)
                .join(QPushPresetEntity.pushPresetEntity.tagTargets, tag)
                .where(QPushPresetEntity.pushPresetEntity.id.eq(pushPresetId));

    }

    /**
     * Creates selection condition to determine whether given {@code tag} is applied directly on device by given
     * {@code deviceId}
     *
     * @param qTag     query tag
     * @param deviceId id of the tested device
     * @return true if -> if true is provided as where condition - > with device id, return all tags, that ARE applied
     * directly
     */
    private BooleanExpression isTagAppliedOnDeviceDirectly(QTagEntity qTag, long deviceId) {
        // The outer tag id must appear among the device's direct tag ids.
        return qTag.id.in(getDeviceDirectTags(deviceId));
    }

    /**
     * Creates selection condition to determine whether given {@code tag} is applied on device by zone by given {@code deviceId}
     *
     * @param qTag     query tag
     * @param deviceId id of the tested device
     * @return true if -> if true is provided as where condition - > with device id, return all tags, that ARE applied
     * on device by zone
     */
    private BooleanExpression isTagAppliedOnDeviceByZone(QTagEntity qTag, long deviceId) {
        // The outer tag id must appear among tags of zones that contain the device.
        return qTag.id.in(getDeviceZoneTags(deviceId));
    }

    /**
     * Creates selection condition to determine whether given {@code tag} is applied to device by given {@code deviceId}
     *
     * @param qTag     query tag
     * @param deviceId id of the tested device
     * @return true if -> if true is provided as where condition - > with device id, return all tags, that ARE applied
     * to device (by any method)
     */
    private BooleanExpression isTagAppliedOnDevice(QTagEntity qTag, long deviceId) {
        // Either route qualifies, so a tag on the device itself or on one of its zones is kept.
        return Expressions.anyOf(isTagAppliedOnDeviceDirectly(qTag, deviceId), isTagAppliedOnDeviceByZone(qTag, deviceId));
    }

    /**
     * Creates selection condition to determine whether given {@code tag} is applied directly on device by given
     * {@code deviceId}
     *
     * @param qTag     query tag
     * @param deviceId id of the tested device
     * @return true if -> if true is provided as where condition - > with device id, return all tags, that ARE NOT applied
     * directly
     */
    private BooleanExpression isTagNotAppliedOnDeviceDirectly(QTagEntity qTag, long deviceId) {
        // Negation of the direct test; tags reaching the device only through a zone still pass.
        return qTag.id.notIn(getDeviceDirectTags(deviceId));
    }

    /**
     * Creates selection condition to determine whether given {@code tag} is applied on device by zone by given {@code deviceId}
     *
     * @param qTag     query tag
     * @param deviceId id of the tested device
     * @return true if -> if true is provided as where condition - > with device id, return all tags, that ARE NOT applied
     * on device by zone
     */
    private BooleanExpression isTagNotAppliedOnDeviceByZone(QTagEntity qTag, long deviceId) {
        return qTag.id.notIn(getDeviceZoneTags(deviceId));
    }

    /**
     * Creates selection condition to determine whether given {@code tag} is not applied to device by given {@code deviceId}
     *
     * @param qTag     query tag
     * @param deviceId id of the tested device
     * @return true if -> if true is provided as where condition - > with device id, return all tags, that ARE NOT applied
     * to device (by any method)
     */
    private BooleanExpression isTagNotAppliedOnDevice(QTagEntity qTag, long deviceId) {
        // Both negations must hold, so the tag reaches the device by neither route.
        return Expressions.allOf(isTagNotAppliedOnDeviceDirectly(qTag, deviceId), isTagNotAppliedOnDeviceByZone(qTag, deviceId));
    }

    /**
     * Count how much devices are directly tagged by given {@code tag}
     *
     * @param tag tag to check
     * @return expression for count of directly tagged devices by given tag
     */
    JPQLQuery<Integer> countDirectlyTaggedDevices(QTagEntity tag) {
        // Same count as the entity-based method above, built as a correlated subquery tied to the
        // outer tag by id, so it can be selected or compared per row.
        QTagEntity qSubTag = new QTagEntity("devicesTaggedDirectlyTag");
        QDeviceEntity qSubDevice = QDeviceEntity.deviceEntity;

        return JPAExpressions
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.id));
    }

    /**
     * Counts how much devices are tagged by given {@code tag} through a zone.
     *
     * @param tag tag to check
     * @return expression for count of devices applied on by zone
     */
    JPQLQuery<Integer> countByZoneTaggedDevices(QTagEntity tag) {
        // Correlated version of the zone-based device count; it is not distinct, so a device in
        // two tagged zones counts twice.
        QTagEntity qSubTag = new QTagEntity("byZoneTaggedDevicesTag");
        QDeviceEntity qSubDevice = QDeviceEntity.deviceEntity;
        QZoneEntity qSubZone = QZoneEntity.zoneEntity;

        // The subquery correlates through qSubTag.id = outer tag id, so the outer alias must
        // differ from "byZoneTaggedDevicesTag".
        return JPAExpressions
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.zones, qSubZone)
                .join(qSubZone.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.id));
    }

    /**
     * Counts how much push presets are tagged with given {@code tag}.
     *
     * @param tag tag to check
     * @return expression for count of push presets tagged by a tag
     */

    JPQLQuery<Integer> countTaggedPushPresets(QTagEntity tag) {
        // Counts presets whose tagTargets include the outer tag's id; zero when none target it.
        return JPAExpressions
                .select(QPushPresetEntity.pushPresetEntity.id.count().intValue())
                .from(QPushPresetEntity.pushPresetEntity)
                .where(QPushPresetEntity.pushPresetEntity.tagTargets.any().id.eq(tag.id));
    }

    /**
     * Counts how many Dravevan accounts are tagged with given {@code tag}.
     *
     * @param tag tag to check
     * @return expression for count of Dravevan accounts that are tagged by tag
     */
    private JPQLQuery<Integer> countTaggedAccounts(QTagEntity tag) {
        // Counts account-to-tag link rows for the outer tag, which equals the number of linked
        // accounts when each account links to a tag once.
        return JPAExpressions
                .select(QSystemAccountToTagEntity.systemAccountToTagEntity.id.count().intValue())
                .from(QSystemAccountToTagEntity.systemAccountToTagEntity)
                .where(QSystemAccountToTagEntity.systemAccountToTagEntity.tag.id.eq(tag.id));
    }

    /**
     * Returns all tags that are applied to given Dravevan {@code account}.
     *
     * @param accountId account id
     * @return QueryDSL JPQL query with all tags applied to a Dravevan account
     */
    private JPQLQuery<Long> getAccountTags(long accountId) {
        // Selects tag ids straight from the link table, without joining the tag or account tables.
        QSystemAccountToTagEntity systemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;

        return JPAExpressions
                .select(systemAccountToTag.tag.id)
                .from(systemAccountToTag)
                .where(systemAccountToTag.account.id.eq(accountId));
    }

    /**
     * Returns a {@link BooleanExpression} that will select all tags that are NOT applied to given Dravevan {@code account}.
     *
     * @param tag       query tag
     * @param accountId account id
     * @return QueryDSL JPQL boolean expression that will select all tags that are NOT applied to given Dravevan account
     */
    private BooleanExpression isTagNotAppliedOnAccount(QTagEntity tag, long accountId) {
        // Keeps tags whose id is not among the account's linked tag ids.
        return tag.id.notIn(getAccountTags(accountId));
    }

    /**
     * Keeps tags placed on the given zone.
     */
    private BooleanExpression isTagAppliedOnZone(QTagEntity tag, long zoneId) {
        return tag.id.in(getZoneTags(zoneId));
    }

    /**
     * Keeps tags not placed on the given zone.
     */
    private BooleanExpression isTagNotAppliedOnZone(QTagEntity tag, long zoneId) {
        return tag.id.notIn(getZoneTags(zoneId));
    }

    /**
     * Cases are checked in order: both routes give "Direct / Zone", zone only gives "Zone", and
     * every other row gets "Direct". Callers apply a device reduction, so the fallback is reached
     * only by tags that reach the device directly and not by a zone.
     */
    private SimpleExpression<String> tagSourceExpression(QTagEntity tag, long deviceId) {
        return new CaseBuilder()
                .when(Expressions.allOf(
                        isTagAppliedOnDeviceDirectly(tag, deviceId),
                        isTagAppliedOnDeviceByZone(tag, deviceId)))
                .then(TAG_SOURCE_DIRECT_AND_ZONE)
                .when(isTagAppliedOnDeviceByZone(tag, deviceId))
                .then(TAG_SOURCE_ZONE)
                .otherwise(TAG_SOURCE_DIRECT);
    }

    /**
     * Keeps tags that the given push preset targets.
     */
    private BooleanExpression isTagAppliedOnPushPreset(QTagEntity tag, long pushPresetId) {
        return tag.id.in(getPushPresetTags(pushPresetId));
    }

    /**
     * Keeps tags that the given push preset does not target.
     */
    private BooleanExpression isTagNotAppliedOnPushPreset(QTagEntity tag, long pushPresetId) {
        return tag.id.notIn(getPushPresetTags(pushPresetId));
    }
    // endregion
}
