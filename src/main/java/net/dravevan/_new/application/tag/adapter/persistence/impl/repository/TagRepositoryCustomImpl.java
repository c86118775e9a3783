/*
 * Runs Querydsl JPQL queries against tags: lookups by identity, by names or by an entity set, a
 * bulk update of the sensitive-data stripping policy, per-tag usage counts, and three
 * list-and-count paths driven by a TagListCommand, a TagFilter or a ProjectTagCommand. Each list
 * path selects only the requested fields and ORs a search across the searchable fields. It then
 * ANDs on reductions, exclusions and an account security condition, and finally applies paging and
 * sorting. Each count method builds its query through the same builder as its list, so the count
 * and the list use the same conditions. Correlated count subqueries come from TagQueryDSLUtils and
 * serve both as selected columns and as search targets.
 */
package net.dravevan._new.application.tag.adapter.persistence.impl.repository;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.ConstructorExpression;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.tag.domain.TagModel;
import net.dravevan._new.application.tag.domain.TagUsageStatisticsModel;
import net.dravevan._new.application.tag.use_case.tag_list.TagListCommand;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QPushPreset;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.Tag;
import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.TagProjectionDescriptor;
import net.dravevan.data.repository.tag.TagProjection;
import net.dravevan.service.tag.dto.TagEntityDescriptor;
import net.dravevan.service.tag.dto.TagFilter;
import net.dravevan.service.tag.query.TagQueryDSLUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

/**
 * Supplies the query bodies for TagRepositoryCustom; the class has no fields of its own, and each
 * public method builds a fresh query through the superclass's Querydsl helper.
 */
@Slf4j
@SuppressWarnings("unused")
public class TagRepositoryCustomImpl extends QuerydslRepositorySupport implements TagRepositoryCustom {

    /**
     * QuerydslRepositorySupport needs the domain class; getQuerydsl() and update() work only after
     * the framework has injected the entity manager into the superclass.
     */
    public TagRepositoryCustomImpl() {
        super(Tag.class);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<Tag> findByIdentity(@NonNull Identity identity) {
        // Wraps the single identity in a set so asWhere can choose between id and uuid. fetchOne
        // yields null when no tag matches, which becomes an empty Optional, and Querydsl raises an
        // exception if more than one row matches.
        log.debug("[findByIdentity] identity = '{}'", identity);

        QTag tag = QTag.tag;

        Tag fetchedTag = getQuerydsl().createQuery()
                .select(tag)
                .from(tag)
                .where(asWhere(Collections.singleton(identity)))
                .fetchOne();

        log.debug("[findByIdentity] returning = '{}'", fetchedTag);
        return Optional.ofNullable(fetchedTag);
    }

    @Override
    @Transactional(readOnly = true)
    public List<TagModel> getTagsByCommand(TagListCommand command) {
        log.debug("[getTagsByCommand] filter = '{}'", command);

        QTag tag = QTag.tag;

        // Pages with the command's Pageable offset and size but does not read its sort; rows are
        // always ordered by ascending id. For example, page index 2 of size 20 gives offset 40 and
        // returns rows 41 to 60 by id.
        List<TagModel> result = getQuerydsl().createQuery()
                .select(buildListExpression(command))
                .from(tag)
                .where(createTagQueryCondition(command))
                .offset(command.getPageable().getOffset())
                .limit(command.getPageable().getPageSize())
                .orderBy(tag.id.asc())
                .fetch();

        log.debug("[getTagsByCommand] returning = '{}'", result);
        return result;
    }

    @Override
    public Integer getTagsCountByCommand(TagListCommand command) {
        log.debug("[getTagsCountByCommand] filter = '{}'", command);

        QTag tag = QTag.tag;

        // Uses the same condition builder as getTagsByCommand, so the total matches the listed
        // rows. Math.toIntExact throws ArithmeticException instead of wrapping if the count
        // exceeds Integer.MAX_VALUE.
        int count = Math.toIntExact(getQuerydsl().createQuery()
                .select(tag)
                .from(tag)
                .where(createTagQueryCondition(command))
                .fetchCount());

        log.debug("[getTagsCountByCommand] returning = '{}'", count);
        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Tag> findAllTagsIn(@NonNull Collection<Tag> tags) {
        QTag tag = QTag.tag;

        // Compares whole entities, so the IN is resolved on tag identifiers; tags absent from the
        // database are simply missing from the result, which comes back in no guaranteed order.
        return getQuerydsl().createQuery()
                .select(tag)
                .from(tag)
                .where(tag.in(tags))
                .fetch();
    }

    @Transactional
    @Override
    public void updateStripingPolicy(@NonNull List<Tag> tags, @NonNull BackupStrippingPolicy newPolicy) {
        QTag tag = QTag.tag;
        // Runs as one bulk JPQL UPDATE rather than through loaded entities, so Tag instances
        // already held in the persistence context keep their previous policy value until they are
        // reloaded.
        update(tag)
                .set(tag.stripSensitiveDataPolicy, newPolicy)
                .where(tag.in(tags))
                .execute();
    }

    @Transactional(readOnly = true)
    @Override
    public int countDirectlyTaggedDevices(@NonNull Tag tag) {
        QTag qSubTag = new QTag("devicesTaggedDirectlyTag");
        QDevice qSubDevice = QDevice.device;

        // A count without GROUP BY always yields one row, so fetchFirst returns 0 for a tag with
        // no devices. The separately named tag alias keeps this root apart from the default
        // QTag.tag.
        return getQuerydsl().createQuery()
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.getId()))
                .fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public int countByZoneTaggedDevices(@NonNull Tag tag) {
        QTag qSubTag = new QTag("byZoneTaggedDevicesTag");
        QDevice qSubDevice = QDevice.device;
        QZone qSubZone = QZone.zone;

        // Walks from the tag to its zones and on to their devices, and counts join rows rather
        // than distinct devices. A device sitting in two zones that both carry the tag therefore
        // adds 2.
        return getQuerydsl().createQuery()
                .select(qSubDevice.id.count().intValue())
                .from(qSubTag)
                .join(qSubTag.zones, qSubZone)
                .join(qSubZone.devices, qSubDevice)
                .where(qSubTag.id.eq(tag.getId()))
                .fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public int countTaggedPushPresets(@NonNull Tag tag) {
        QPushPreset pushPreset = QPushPreset.pushPreset;

        // any() turns the tag-target collection into an existence test, so each push preset counts
        // once, however its targets are stored.
        return getQuerydsl().createQuery()
                .select(pushPreset.id.count().intValue())
                .from(pushPreset)
                .where(pushPreset.tagTargets.any().id.eq(tag.getId()))
                .fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public List<Tag> getTags(@NonNull TagFilter filter) {
        // The returned Tag objects are plain beans filled by QBean, not managed entities; only the
        // fields the descriptor marks for fetching are set.
        return buildTagFilterQuery(filter).fetch();
    }

    @Transactional(readOnly = true)
    @Override
    public int countTags(@NonNull TagFilter filter) {
        // Counts over exactly the query getTags builds, so search, reductions, exclusions and the
        // access restriction all apply to the total.
        JPQLQuery<Tag> query = buildTagFilterQuery(filter);

        return Math.toIntExact(query.fetchCount());
    }

    @Transactional(readOnly = true)
    @Override
    public List<TagProjection> getProjection(@NonNull ProjectTagCommand command) {
        // Results are TagProjection beans holding only the fields that the command's projection
        // descriptor asks to fetch.
        return buildQuery(command).fetch();
    }

    @Transactional(readOnly = true)
    @Override
    public int countProjection(@NonNull ProjectTagCommand command) {
        // Shares buildQuery with getProjection, so the count applies the same search, reduce,
        // exclude and access conditions.
        JPQLQuery<TagProjection> query = buildQuery(command);
        return Math.toIntExact(query.fetchCount());
    }

    @Transactional(readOnly = true)
    @Override
    public List<Tag> findByNames(@NonNull Collection<String> names) {
        QTag qTag = QTag.tag;

        // Exact matching through IN, unlike the containsIgnoreCase search used elsewhere;
        // requested names with no tag are simply absent from the result.
        return getQuerydsl().createQuery()
                .select(qTag)
                .from(qTag)
                .where(qTag.name.in(names))
                .fetch();
    }

    /**
     * Long.valueOf throws NumberFormatException on overflow as well as on bad format. After
     * StringUtils.isNumeric has passed, this therefore decides only whether the digits fit:
     * "9223372036854775807" passes, "9223372036854775808" fails.
     */
    private static boolean fitsLong(String text) {
        try {
            Long.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Same test for int range, guarding the Integer.valueOf calls on count searches: "2147483647"
     * passes, "2147483648" fails.
     */
    private static boolean fitsInt(String text) {
        try {
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds a TagModel constructor projection whose argument order must match a TagModel
     * constructor: id, uuid, createTime, name, policy, then the nested statistics object.
     */
    private Expression<TagModel> buildListExpression(TagListCommand command) {

        QTag qTag = QTag.tag;

        Collection<Expression<?>> selectExpression = new ArrayList<>();
        Collection<Expression<?>> statisticsExpression = new ArrayList<>();

        selectExpression.add(qTag.id);
        selectExpression.add(qTag.uuid);
        selectExpression.add(qTag.createTime);
        selectExpression.add(qTag.name);
        selectExpression.add(qTag.stripSensitiveDataPolicy);
        // Statistics are computed as correlated subqueries only on request. Otherwise the
        // statistics list stays empty and TagUsageStatisticsModel is built through its no-argument
        // constructor.
        if (command.getFetchUsageStatistics()) {
            SimpleExpression<Integer> devicesTaggedDirectlyExpression = Expressions.as(TagQueryDSLUtils.countDirectlyTaggedDevices(qTag), "directlyTaggedDevicesCount");
            statisticsExpression.add(devicesTaggedDirectlyExpression);

            SimpleExpression<Integer> byZoneTaggedDevicesCountExpression = Expressions.as(TagQueryDSLUtils.countByZoneTaggedDevices(qTag), "byZoneTaggedDevicesCount");
            statisticsExpression.add(byZoneTaggedDevicesCountExpression);

            SimpleExpression<Integer> appliedOnPushPresetsCountExpression = Expressions.as(TagQueryDSLUtils.countTaggedPushPresets(qTag), "pushPresetsCount");
            statisticsExpression.add(appliedOnPushPresetsCountExpression);
        }
        // The nested projection is added in both cases, so TagModel always receives a statistics
        // object as its last argument, either empty or holding the three counts in the order
        // directly, by zone, push presets.
        ConstructorExpression<TagUsageStatisticsModel> statisticsConstructorExpression = Projections.constructor(
                TagUsageStatisticsModel.class,
                statisticsExpression.toArray(new Expression<?>[0])
        );

        selectExpression.add(statisticsConstructorExpression);

        return Projections.constructor(TagModel.class, selectExpression.toArray(new Expression<?>[0]));
    }

    /**
     * Every filter clause is ORed into one group, and only the account condition is ANDed onto it.
     * If the command sets no filters, the builder stays empty and the query has no restriction at
     * all.
     */
    private BooleanBuilder createTagQueryCondition(TagListCommand command) {
        BooleanBuilder searchExpression = new BooleanBuilder();
        QTag tag = QTag.tag;

        if (CollectionUtils.isNotEmpty(command.getNames())) {
            // Each name becomes a case-insensitive substring clause ORed with every other clause
            // in the builder, not only with the other names. Names ["ab","cd"] plus policy
            // ["full"] match a tag whose name contains ab or cd, or whose policy text contains
            // full.
            command.getNames().forEach(name -> searchExpression.or(tag.name.containsIgnoreCase(name)));
        }

        if (!Objects.isNull(command.getBackupStrippingPolicies()) && !command.getBackupStrippingPolicies().isEmpty()) {
            command.getBackupStrippingPolicies().forEach(policy -> searchExpression.or(tag.stripSensitiveDataPolicy.stringValue().containsIgnoreCase(policy)));
        }

        // Count filters are read only when fetchUsageStatistics is set. One correlated subquery is
        // built per kind of count and compared against each requested value, so counts [0, 2]
        // match tags with 0 or 2 directly tagged devices.
        if (command.getFetchUsageStatistics() && CollectionUtils.isNotEmpty(command.getTaggedDevicesDirectlyCounts())) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countDirectlyTaggedDevices(tag);
            command.getTaggedDevicesDirectlyCounts().forEach(count -> searchExpression.or(countQuery.eq(count)));
        }

        if (command.getFetchUsageStatistics() && CollectionUtils.isNotEmpty(command.getTaggedDevicesByZoneCounts())) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countByZoneTaggedDevices(tag);
            command.getTaggedDevicesByZoneCounts().forEach(count -> searchExpression.or(countQuery.eq(count)));
        }

        if (command.getFetchUsageStatistics() && CollectionUtils.isNotEmpty(command.getPushPresetsCounts())) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countTaggedPushPresets(tag);
            command.getPushPresetsCounts().forEach(count -> searchExpression.or(countQuery.eq(count)));
        }

        // The security condition is ANDed onto the whole OR group, so it limits every match. When
        // no other clause exists, the builder ends up holding only this condition.
        if (!Objects.isNull(command.getCommandExecutor()) && !Objects.isNull(((CommandExecutor) command.getCommandExecutor()).getAccountId())) {
            searchExpression.and(QueryDslUtils.tagSecurityExpression(tag, ((CommandExecutor) command.getCommandExecutor()).getAccountId()));
        }

        return searchExpression;
    }

    /**
     * Create {@link BooleanExpression} matching the given set of {@link Identity}s. Uses internal id and/or uuid values of identities based on what
     * is present in each {@code identity} object.
     *
     * @param identities {@link Set} of {@link Identity}
     * @return {@link BooleanExpression}
     */
    private BooleanExpression asWhere(@NonNull Set<Identity> identities) {

        // Identities that carry an id are matched by id alone, and their uuid is not consulted;
        // only identities whose id is null contribute their uuid. For example, {id 5} and {uuid u,
        // id null} give id IN (5) OR uuid IN (u).
        return Expressions.anyOf(
                QTag.tag.id.in(identities.stream().map(Identity::getId).filter(Objects::nonNull).collect(Collectors.toSet())),
                QTag.tag.uuid.in(identities.stream().filter(id -> Objects.isNull(id.getId())).map(Identity::getUuid).collect(Collectors.toSet()))
        );
    }

    /**
     * Builds the TagFilter query. The select list and the OR search group are filled field by
     * field from the entity descriptor; device and zone reductions, the exclusions, paging and the
     * account restriction are then added to the query.
     */
    private JPQLQuery<Tag> buildTagFilterQuery(TagFilter filter) {
        // This separately named path is the root passed to every TagQueryDSLUtils helper below, so
        // all correlated subqueries refer to the same outer tag.
        QTag qTag = new QTag("tag0");
        TagEntityDescriptor descriptor = filter.getEntityDescriptor();
        Collection<Expression<?>> selectExpression = new ArrayList<>();
        BooleanBuilder searchExpression = new BooleanBuilder();

        // A field is searched only when it is both fetched and searchable, and all search clauses
        // are ORed. With id and name searchable, the text "42" matches id 42 or any name
        // containing 42.
        if (descriptor.getId().isFetch()) {
            selectExpression.add(qTag.id);

            // isNumeric rejects empty and signed text, and fitsLong rejects overflow, so the
            // Long.valueOf below cannot throw. The text "007" passes and matches id 7.
            if (filter.getSearch().isPresent() && descriptor.getId().isSearchable() && StringUtils.isNumeric(filter.getSearch().get()) && fitsLong(filter.getSearch().get())) {
                searchExpression.or(qTag.id.eq(Long.valueOf(filter.getSearch().get())));
            }
        }

        if (descriptor.getName().isFetch()) {
            selectExpression.add(qTag.name);

            if (filter.getSearch().isPresent() && descriptor.getName().isSearchable() && StringUtils.isNotEmpty(filter.getSearch().get())) {
                searchExpression.or(qTag.name.containsIgnoreCase(filter.getSearch().get()));
            }
        }

        if (descriptor.getCreateTime().isFetch()) {
            selectExpression.add(qTag.createTime);

            if (filter.getSearch().isPresent() && descriptor.getCreateTime().isSearchable() && StringUtils.isNumeric(filter.getSearch().get()) && fitsLong(filter.getSearch().get())) {
                searchExpression.or(qTag.createTime.eq(Long.valueOf(filter.getSearch().get())));
            }
        }

        if (descriptor.getStripSensitiveDataPolicy().isFetch()) {
            selectExpression.add(qTag.stripSensitiveDataPolicy);

            if (filter.getSearch().isPresent() && descriptor.getStripSensitiveDataPolicy().isSearchable() && StringUtils.isNotEmpty(filter.getSearch().get())) {
                searchExpression.or(qTag.stripSensitiveDataPolicy.stringValue().containsIgnoreCase(filter.getSearch().get()));
            }
        }

        // The alias given to each count must equal a Tag property name, because QBean fills bean
        // properties by expression alias; the same subquery object also serves as the search
        // target.
        if (descriptor.getDirectlyTaggedDevicesCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countDirectlyTaggedDevices(qTag);
            SimpleExpression<Integer> devicesTaggedDirectlyExpression = Expressions.as(countQuery, "directlyTaggedDevicesCount");
            selectExpression.add(devicesTaggedDirectlyExpression);

            if (filter.getSearch().isPresent() && descriptor.getDirectlyTaggedDevicesCount().isSearchable() && StringUtils.isNumeric(filter.getSearch().get()) && fitsInt(filter.getSearch().get())) {
                // isNumeric does not bound the length, so a digit string above Integer.MAX_VALUE
                // (for example "3000000000") is skipped here, as no count can equal it.
                searchExpression.or(countQuery.eq(Integer.valueOf(filter.getSearch().get())));
            }
        }

        if (descriptor.getByZoneTaggedDevicesCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countByZoneTaggedDevices(qTag);
            SimpleExpression<Integer> byZoneTaggedDevicesCountExpression = Expressions.as(countQuery, "byZoneTaggedDevicesCount");
            selectExpression.add(byZoneTaggedDevicesCountExpression);

            if (filter.getSearch().isPresent() && descriptor.getByZoneTaggedDevicesCount().isSearchable() && StringUtils.isNumeric(filter.getSearch().get()) && fitsInt(filter.getSearch().get())) {
                searchExpression.or(countQuery.eq(Integer.valueOf(filter.getSearch().get())));
            }
        }

        if (descriptor.getAccountsCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countTaggedAccounts(qTag);
            SimpleExpression<Integer> appliedOnAccountsCountExpression = Expressions.as(countQuery, "accountsCount");
            selectExpression.add(appliedOnAccountsCountExpression);

            if (filter.getSearch().isPresent() && descriptor.getAccountsCount().isSearchable() && StringUtils.isNumeric(filter.getSearch().get()) && fitsInt(filter.getSearch().get())) {
                searchExpression.or(countQuery.eq(Integer.valueOf(filter.getSearch().get())));
            }
        }

        if (descriptor.getPushPresetsCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countTaggedPushPresets(qTag);
            SimpleExpression<Integer> appliedOnPushPresetsCountExpression = Expressions.as(countQuery, "pushPresetsCount");
            selectExpression.add(appliedOnPushPresetsCountExpression);

            if (filter.getSearch().isPresent() && descriptor.getPushPresetsCount().isSearchable() && StringUtils.isNumeric(filter.getSearch().get()) && fitsInt(filter.getSearch().get())) {
                searchExpression.or(countQuery.eq(Integer.valueOf(filter.getSearch().get())));
            }
        }

        // The source expression needs a device id, so it is selected, and searched, only when the
        // filter reduces to a device. It is built once for the aliased select and again for the
        // search.
        if (descriptor.getSource().isFetch() && !Objects.isNull(filter.getReduce().getDeviceReduction().getDevice())) {

            final TagFilter.DeviceReduction deviceReduction = filter.getReduce().getDeviceReduction();

            SimpleExpression<String> source = Expressions.as(
                    TagQueryDSLUtils.tagSourceExpression(qTag, deviceReduction.getDevice().getId()), "source"
            );
            selectExpression.add(source);

            if (filter.getSearch().isPresent() && descriptor.getSource().isSearchable()) {
                searchExpression.or(Expressions.asString(
                        TagQueryDSLUtils.tagSourceExpression(qTag, deviceReduction.getDevice().getId())
                ).containsIgnoreCase(filter.getSearch().get()));
            }
        }

        // QBean fills Tag properties named by each expression's path or alias; properties that are
        // not selected keep their defaults.
        QBean<Tag> tag = Projections.bean(Tag.class, selectExpression.toArray(new Expression<?>[0]));

        // The where calls below are ANDed with this OR group, so the search only narrows the set
        // that the reductions and exclusions leave.
        JPQLQuery<Tag> query = getQuerydsl().createQuery()
                .select(tag)
                .from(qTag)
                .where(searchExpression);

        if (!Objects.isNull(filter.getReduce().getDeviceReduction().getDevice())) {
            final TagFilter.DeviceReduction deviceReduction = filter.getReduce().getDeviceReduction();

            // The appliedDirectly flag selects the direct-only device helper; otherwise the
            // general device helper from TagQueryDSLUtils decides whether the tag applies.
            if (deviceReduction.isAppliedDirectly()) {
                query.where(TagQueryDSLUtils.isTagAppliedOnDeviceDirectly(qTag, deviceReduction.getDevice().getId()));
            } else {
                query.where(TagQueryDSLUtils.isTagAppliedOnDevice(qTag, deviceReduction.getDevice().getId()));
            }
        }

        if (!Objects.isNull(filter.getReduce().getZoneReduction().getZone())) {
            query.where(TagQueryDSLUtils.isTagAppliedOnZone(qTag, filter.getReduce().getZoneReduction().getZone().getId()));
        }

        // Exclusions are ANDed like the reductions. The isNotAppliedDirectly flag picks the
        // direct-only device helper, and otherwise the general one is used.
        if (!Objects.isNull(filter.getExclude().getDeviceExclusion().getDevice())) {
            final TagFilter.DeviceExclusion deviceExclusion = filter.getExclude().getDeviceExclusion();

            if (deviceExclusion.isNotAppliedDirectly()) {
                query.where(TagQueryDSLUtils.isTagNotAppliedOnDeviceDirectly(qTag, deviceExclusion.getDevice().getId()));
            } else {
                query.where(TagQueryDSLUtils.isTagNotAppliedOnDevice(qTag, deviceExclusion.getDevice().getId()));
            }
        }

        if (!Objects.isNull(filter.getExclude().getAccountExclusion().getAccount())) {
            query.where(TagQueryDSLUtils.isTagNotAppliedOnAccount(qTag, filter.getExclude().getAccountExclusion().getAccount().getId()));
        }

        if (!Objects.isNull(filter.getExclude().getZoneExclusion().getZone())) {
            query.where(TagQueryDSLUtils.isTagNotAppliedOnZone(qTag, filter.getExclude().getZoneExclusion().getZone().getId()));
        }

        // For a PageRequest the offset is page times size, so page 3 of size 25 skips 75 rows.
        // Spring's ASC and DESC direction names map onto Querydsl's Order constants of the same
        // name. Each sort property becomes a bare string path rather than a path under tag0.
        if (filter.getPageable().isPresent()) {
            Pageable pageable = filter.getPageable().get();

            query.limit(pageable.getPageSize());
            query.offset(pageable.getOffset());

            Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList<>();
            pageable.getSort().iterator().forEachRemaining(order -> {
                orderSpecifiers.add(new OrderSpecifier(Order.valueOf(order.getDirection().name()), Expressions.stringPath(order.getProperty())));
            });
            query.orderBy(orderSpecifiers.toArray(new OrderSpecifier<?>[0]));
        }

        // This condition is ANDed like every other where call, so its place in the chain does not
        // change which rows match.
        if (filter.getAccessRestriction().hasRestriction()) {
            query.where(QueryDslUtils.tagSecurityExpression(qTag, filter.getAccessRestriction().getAccount().getId()));
        }

        return query;
    }

    /**
     * Same overall shape as buildTagFilterQuery, but split into steps and working with ids instead
     * of entities, including lists of zone, account and push-preset ids. Every condition is ANDed,
     * so the step order does not affect matching, and paging is applied last to the complete
     * query.
     */
    private JPQLQuery<TagProjection> buildQuery(ProjectTagCommand command) {

        QTag qTag = new QTag("tag0");

        JPQLQuery<TagProjection> query = getQuerydsl().createQuery()
                .select(buildProjectionExpression(command, qTag))
                .from(qTag)
                .where(buildSearchExpression(command, qTag));

        applyReduce(command, query, qTag);
        applyExclude(command, query, qTag);
        applyAccessRestriction(command, query, qTag);
        applyPageable(command, query);

        return query;
    }

    /**
     * Decides only what is selected. Unlike buildTagFilterQuery, searching is decided separately,
     * so a field can be searched without being fetched, because buildSearchExpression checks
     * isSearchable alone.
     */
    private Expression<TagProjection> buildProjectionExpression(ProjectTagCommand command, QTag qTag) {

        TagProjectionDescriptor descriptor = command.getProjectionDescriptor();

        Collection<Expression<?>> selectExpression = new ArrayList<>();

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

        if (descriptor.getDirectlyTaggedDevicesCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countDirectlyTaggedDevices(qTag);
            SimpleExpression<Integer> devicesTaggedDirectlyExpression = Expressions.as(countQuery, "directlyTaggedDevicesCount");
            selectExpression.add(devicesTaggedDirectlyExpression);
        }

        if (descriptor.getByZoneTaggedDevicesCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countByZoneTaggedDevices(qTag);
            SimpleExpression<Integer> byZoneTaggedDevicesCountExpression = Expressions.as(countQuery, "byZoneTaggedDevicesCount");
            selectExpression.add(byZoneTaggedDevicesCountExpression);
        }

        if (descriptor.getAccountsCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countTaggedAccounts(qTag);
            SimpleExpression<Integer> appliedOnAccountsCountExpression = Expressions.as(countQuery, "accountsCount");
            selectExpression.add(appliedOnAccountsCountExpression);
        }

        if (descriptor.getPushPresetsCount().isFetch()) {
            JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countTaggedPushPresets(qTag);
            SimpleExpression<Integer> appliedOnPushPresetsCountExpression = Expressions.as(countQuery, "pushPresetsCount");
            selectExpression.add(appliedOnPushPresetsCountExpression);
        }

        // The source column needs the reduction's device id, so it is left out of the select
        // whenever no device reduction is given.
        if (descriptor.getSource().isFetch() && !Objects.isNull(command.getReduce().getDeviceReduction().getDeviceId())) {
            final ProjectTagCommand.DeviceReduction deviceReduction = command.getReduce().getDeviceReduction();

            SimpleExpression<String> source = Expressions.as(
                    TagQueryDSLUtils.tagSourceExpression(qTag, deviceReduction.getDeviceId()), "source"
            );
            selectExpression.add(source);
        }

        return Projections.bean(TagProjection.class, selectExpression.toArray(new Expression<?>[0]));
    }

    /**
     * Holds the OR group of search clauses; without search text, or with no searchable field that
     * accepts the text, nothing is added.
     */
    private Predicate buildSearchExpression(ProjectTagCommand command, QTag qTag) {
        BooleanBuilder searchExpression = new BooleanBuilder();

        if (command.getSearch().isPresent()) {
            final String searchText = command.getSearch().get();
            final TagProjectionDescriptor descriptor = command.getProjectionDescriptor();

            // Numeric text that fits a long is compared with the id and the create time.
            // Non-numeric text such as "abc" reaches only the name, policy and source clauses.
            if (descriptor.getId().isSearchable() && StringUtils.isNumeric(searchText) && fitsLong(searchText)) {
                searchExpression.or(qTag.id.eq(Long.valueOf(searchText)));
            }

            if (descriptor.getName().isSearchable() && StringUtils.isNotEmpty(searchText)) {
                searchExpression.or(qTag.name.containsIgnoreCase(searchText));
            }

            if (descriptor.getCreateTime().isSearchable() && StringUtils.isNumeric(searchText) && fitsLong(searchText)) {
                searchExpression.or(qTag.createTime.eq(Long.valueOf(searchText)));

            }

            if (descriptor.getStripSensitiveDataPolicy().isSearchable() && StringUtils.isNotEmpty(searchText)) {
                searchExpression.or(qTag.stripSensitiveDataPolicy.stringValue().containsIgnoreCase(searchText));
            }

            // Numeric text is compared with every searchable count at once. Depending on which
            // counts are searchable, "3" matches any tag with 3 direct devices, 3 zone devices, 3
            // accounts or 3 push presets.
            if (descriptor.getDirectlyTaggedDevicesCount().isSearchable()) {
                JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countDirectlyTaggedDevices(qTag);
                if (StringUtils.isNumeric(searchText) && fitsInt(searchText)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(searchText)));
                }
            }


            if (descriptor.getByZoneTaggedDevicesCount().isSearchable()) {
                JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countByZoneTaggedDevices(qTag);
                if (StringUtils.isNumeric(searchText) && fitsInt(searchText)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(searchText)));
                }
            }


            if (descriptor.getAccountsCount().isSearchable()) {
                JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countTaggedAccounts(qTag);
                if (StringUtils.isNumeric(searchText) && fitsInt(searchText)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(searchText)));
                }
            }


            if (descriptor.getPushPresetsCount().isSearchable()) {
                JPQLQuery<Integer> countQuery = TagQueryDSLUtils.countTaggedPushPresets(qTag);
                if (StringUtils.isNumeric(searchText) && fitsInt(searchText)) {
                    searchExpression.or(countQuery.eq(Integer.valueOf(searchText)));
                }
            }


            // The source search runs for any present text, including empty text, as long as a
            // device reduction supplies the id that the source expression needs.
            if (descriptor.getSource().isSearchable() && !Objects.isNull(command.getReduce().getDeviceReduction().getDeviceId())) {
                final ProjectTagCommand.DeviceReduction deviceReduction = command.getReduce().getDeviceReduction();
                searchExpression.or(Expressions.asString(
                        TagQueryDSLUtils.tagSourceExpression(qTag, deviceReduction.getDeviceId())
                ).containsIgnoreCase(searchText));
            }
        }

        // getValue() is null when no clause was added, for example when the command carries no
        // search text.
        return searchExpression.getValue();
    }

    /**
     * Adds the reduction conditions; the device check uses its direct or general helper depending
     * on appliedDirectly.
     */
    private void applyReduce(ProjectTagCommand command, JPQLQuery<TagProjection> query, QTag qTag) {
        final ProjectTagCommand.Reduce reduce = command.getReduce();

        if (!Objects.isNull(reduce.getDeviceReduction().getDeviceId())) {
            final ProjectTagCommand.DeviceReduction deviceReduction = reduce.getDeviceReduction();

            if (deviceReduction.isAppliedDirectly()) {
                query.where(TagQueryDSLUtils.isTagAppliedOnDeviceDirectly(qTag, deviceReduction.getDeviceId()));
            } else {
                query.where(TagQueryDSLUtils.isTagAppliedOnDevice(qTag, deviceReduction.getDeviceId()));
            }
        }

        // Each id adds its own AND condition, so a tag must be applied on every listed zone. Ids
        // [3, 7] keep only tags applied on both zone 3 and zone 7.
        if (reduce.getZoneReduction().hasReduction()) {
            for (Long id : reduce.getZoneReduction().getIds()) {
                query.where(TagQueryDSLUtils.isTagAppliedOnZone(qTag, id));
            }
        }

        // Push-preset reductions follow the same rule: one AND condition per id, so all listed
        // presets must carry the tag.
        if (reduce.getPushPresetReduction().hasReduction()) {
            for (Long id : reduce.getPushPresetReduction().getIds()) {
                query.where(TagQueryDSLUtils.isTagAppliedOnPushPreset(qTag, id));
            }
        }
    }

    /**
     * Each excluded id adds its own AND condition, so a tag survives only when it is on none of
     * the listed accounts, zones or push presets, and not on the excluded device.
     */
    private void applyExclude(ProjectTagCommand command, JPQLQuery<TagProjection> query, QTag qTag) {
        final ProjectTagCommand.Exclude exclude = command.getExclude();

        if (!Objects.isNull(exclude.getDeviceExclusion().getDeviceId())) {
            final ProjectTagCommand.DeviceExclusion deviceExclusion = exclude.getDeviceExclusion();

            if (deviceExclusion.isNotAppliedDirectly()) {
                query.where(TagQueryDSLUtils.isTagNotAppliedOnDeviceDirectly(qTag, deviceExclusion.getDeviceId()));
            } else {
                query.where(TagQueryDSLUtils.isTagNotAppliedOnDevice(qTag, deviceExclusion.getDeviceId()));
            }
        }

        // hasExclusion gates the loop, so an account exclusion without ids adds nothing.
        if (exclude.getAccountExclusion().hasExclusion()) {
            for (Long id : exclude.getAccountExclusion().getIds()) {
                query.where(TagQueryDSLUtils.isTagNotAppliedOnAccount(qTag, id));
            }
        }

        if (exclude.getZoneExclusion().hasExclusion()) {
            for (Long id : command.getExclude().getZoneExclusion().getIds()) {
                query.where(TagQueryDSLUtils.isTagNotAppliedOnZone(qTag, id));
            }
        }

        if (exclude.getPushPresetExclusion().hasExclusion()) {
            for (Long id : exclude.getPushPresetExclusion().getIds()) {
                query.where(TagQueryDSLUtils.isTagNotAppliedOnPushPreset(qTag, id));
            }
        }
    }

    private void applyAccessRestriction(ProjectTagCommand command, JPQLQuery<TagProjection> query, QTag qTag) {
        // Restricts results to tags the account may see by ANDing the shared security expression
        // from QueryDslUtils.
        if (command.getAccessRestriction().hasRestriction()) {
            query.where(QueryDslUtils.tagSecurityExpression(qTag, command.getAccessRestriction().getAccountId()));
        }
    }

    private void applyPageable(ProjectTagCommand command, JPQLQuery<TagProjection> query) {
        // Mirrors the paging in buildTagFilterQuery. Limit, offset and order are stored separately
        // on the query, so the order of these calls does not change the generated JPQL.
        if (command.getPageable().isPresent()) {
            Pageable pageable = command.getPageable().get();

            query.limit(pageable.getPageSize());
            query.offset(pageable.getOffset());

            Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList<>();

            pageable.getSort().iterator().forEachRemaining(order -> {
                orderSpecifiers.add(new OrderSpecifier(Order.valueOf(order.getDirection().name()), Expressions.stringPath(order.getProperty())));
            });

            query.orderBy(orderSpecifiers.toArray(new OrderSpecifier<?>[0]));
        }
    }

}
