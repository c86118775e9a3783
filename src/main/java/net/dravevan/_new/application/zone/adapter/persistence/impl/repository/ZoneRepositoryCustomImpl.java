/*
 * Implements the custom zone queries on top of `QuerydslRepositorySupport`. One pair of methods
 * filters by `ZoneListCommand` through `createZoneQueryCondition`. The other pair filters by
 * `ZoneFilter` through `buildZoneSearchPredicate` and the account security expression. In each
 * pair the list and count methods apply identical conditions, so a page and its total stay
 * consistent. The bulk update and delete run as JPQL statements, so `Zone` entities already loaded
 * in the persistence context do not see their changes.
 */
package net.dravevan._new.application.zone.adapter.persistence.impl.repository;

import com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.QueryResults;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.jpa.JPQLQuery;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListCommand;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.Zone;
import net.dravevan.data.schema.job.sync.preset.QSyncPreset;
import net.dravevan.data.schema.job.sync.preset.QSyncRule;
import net.dravevan.service.zone.dto.ZoneFilter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.other.logging.LogLevel;

import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static net.dravevan.business.database.search.QueryDslUtils.accountNotTagged;
import static net.dravevan.business.database.search.QueryDslUtils.zonesTaggedBySameTagsAsAccount;
import static net.dravevan.schema.QZone.zone;

public class ZoneRepositoryCustomImpl extends QuerydslRepositorySupport implements ZoneRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(ZoneRepositoryCustomImpl.class);

    /**
     * Passes `Zone.class` as the domain type. The EntityManager is injected after construction, so
     * `getQuerydsl()`, `update()` and `delete()` work only once Spring has wired the bean.
     */
    public ZoneRepositoryCustomImpl() {
        super(Zone.class);
    }

    @Override
    @Transactional
    public void disableDebugModeAndDeviceOutputLogging() {
        QZone qZone = QZone.zone;

        // Has no where clause, so every zone row is updated in a single statement.
        update(qZone)
                .set(qZone.logLevel, LogLevel.INFO)
                .set(qZone.collectDeviceOutput, false)
                .execute();
    }

    @Override
    @Transactional
    public Set<Long> getSyncPresetsAffectedByZoneDeletion(@NonNull Long zoneId) {
        // `any()` becomes an existence check on the preset's rules, so each preset id appears once
        // even if several of its rules target the zone. The ids must be read before the delete
        // below, because afterwards no rule would match.
        List<Long> affectingSyncPresetIds = getQuerydsl().createQuery()
                .select(QSyncPreset.syncPreset.id)
                .from(QSyncPreset.syncPreset)
                .where(QSyncPreset.syncPreset.syncRules.any().toZone.id.eq(zoneId))
                .fetch();

        // We must ensure that any and all references to to be removed zone has been removed
        if (!affectingSyncPresetIds.isEmpty()) {
            // Runs only when at least one preset referenced the zone through a rule.
            delete(QSyncRule.syncRule).where(QSyncRule.syncRule.toZone.id.eq(zoneId)).execute();
        }

        return Sets.newHashSet(affectingSyncPresetIds);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<Long> getAccessibleZones(@NonNull Long accountId) {
        QZone zoneTable = QZone.zone;

        // `anyOf` ORs the two conditions, and the `HashSet` removes any repeated ids.
        return new HashSet<>(getQuerydsl().createQuery()
                .select(zoneTable.id)
                .from(zoneTable)
                .where(
                        anyOf(
                                // No tags means can see all
                                accountNotTagged(accountId),
                                // Filter zones to be visible
                                zoneTable.in(zonesTaggedBySameTagsAsAccount(accountId))
                        )
                )
                .fetch());
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<Zone> findByIdentity(@NonNull Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);

        QZone q = QZone.zone;

        Zone zoneToReturn = null;

        // The id takes precedence over the uuid. When both are null, no query runs and an empty
        // Optional is returned. `fetchOne` throws if more than one row matches.
        if (Objects.nonNull(identity.getId())) {

            // find by id
            zoneToReturn = getQuerydsl().createQuery()
                    .select(q)
                    .from(q)
                    .where(q.id.eq(identity.getId()))
                    .fetchOne();

        } else if (Objects.nonNull(identity.getUuid())) {

            // find by uuid
            zoneToReturn = getQuerydsl().createQuery()
                    .select(q)
                    .from(q)
                    .where(q.uuid.eq(identity.getUuid()))
                    .fetchOne();
        }

        log.debug("[findByIdentity] returning = '{}'", zoneToReturn);

        return Optional.ofNullable(zoneToReturn);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Zone> getZonesByCommand(@NonNull ZoneListCommand command) {
        log.debug("[getZonesByFilter] filter = '{}'", command);

        QZone q = QZone.zone;

        // The offset comes from the Pageable, e.g. page 2 of size 20 gives offset 40 and limit 20.
        // Only ascending id order is applied, which keeps the page boundaries stable across calls.
        List<Zone> result = getQuerydsl().createQuery()
                .select(q)
                .from(q)
                .where(createZoneQueryCondition(command))
                .offset(command.getPageable().getOffset())
                .limit(command.getPageable().getPageSize())
                .orderBy(q.id.asc())
                .fetch();

        log.debug("[getZonesByFilter] returning = '{}'", result);

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public Integer getZonesCountByCommand(@NonNull ZoneListCommand command) {
        log.debug("[getZonesCountByFilter] filter = '{}'", command);

        QZone q = QZone.zone;

        // Uses the same condition as `getZonesByCommand` without paging. `toIntExact` throws
        // `ArithmeticException` if the count exceeds `Integer.MAX_VALUE`.
        int count = Math.toIntExact(getQuerydsl().createQuery()
                .select(q)
                .from(q)
                .where(createZoneQueryCondition(command))
                .fetchCount());

        log.debug("[getZonesCountByFilter] returning = '{}'", count);

        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public long fetchDevicesCountForZone(@NonNull Long zoneId) {
        QDevice qDevice = QDevice.device;
        QZone qZone = QZone.zone;

        // The inner join with the id restriction in ON keeps only devices whose zone is `zoneId`.
        // Devices without a zone drop out.
        return getQuerydsl().createQuery().from(qDevice)
                .innerJoin(qDevice.zone, qZone)
                .on(qZone.id.eq(zoneId))
                .fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public long fetchTagsCountForZone(@NonNull Long zoneId) {
        QTag qTag = QTag.tag;
        QZone qZone = QZone.zone;

        // Joins through the tag-to-zones association, so only tags linked to the given zone are
        // counted.
        return getQuerydsl().createQuery().from(qTag)
                .innerJoin(qTag.zones, qZone)
                .on(qZone.id.eq(zoneId))
                .fetchCount();
    }


    @Override
    @Transactional(readOnly = true)
    public boolean hasAccessToDefaultZone(@NonNull Long accountId) {
        long c = getQuerydsl().createQuery().from(zone)
                .where(QueryDslUtils.zoneSecurityExpression(zone, accountId)
                        .and(zone.isDefault.eq(true)))
                .fetchCount();

        // True only when exactly one visible zone is default; zero or several matches give false.
        return c == 1;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Zone> getZones(@NonNull ZoneFilter filter) {
        QZone q = zone;

        JPQLQuery<Zone> query = getQuerydsl().createQuery()
                .select(q).from(q);

        // Each `where` call is ANDed, so each excluded zone adds its own id inequality. An empty
        // exclusion set adds nothing.
        for (Zone exclusion : filter.getExcludeZones()) {
            query.where(q.id.ne(exclusion.getId()));
        }

        if (filter.getSearch().isPresent()) {
            // An empty search string gives a null predicate, which Querydsl's `where` skips, so no
            // search restriction is added.
            query.where(buildZoneSearchPredicate(filter.getSearch().get()));
        }

        if (filter.getAccessRestriction().hasRestriction()) {
            query.where(QueryDslUtils.zoneSecurityExpression(q, filter.getAccessRestriction().getAccount().getId()));
        }

        if (filter.getPageable().isPresent()) {
            Pageable p = filter.getPageable().get();
            // The sort is set before limit and offset, so the database orders the rows before it
            // slices out the page.
            query.orderBy(QueryDslUtils.convert(q, p).toArray(new OrderSpecifier[0]));
            query.limit(p.getPageSize());
            query.offset(p.getOffset());

            QueryResults<Zone> result = query.fetchResults();
            List<Zone> zones = result.getResults();
            return zones;

        }
        // Without a Pageable, all matching zones are returned with no ORDER BY, so the row order
        // is left to the database.
        List<Zone> zones = query.fetch();
        return zones;
    }

    @Override
    @Transactional(readOnly = true)
    public int countZones(@NonNull ZoneFilter filter) {

        QZone q = zone;

        JPQLQuery<Zone> query = getQuerydsl().createQuery()
                .select(q).from(q);

        // Mirrors the conditions of `getZones` exactly, leaving out only paging, so the count
        // matches the unpaged list.
        for (Zone exclusion : filter.getExcludeZones()) {
            query.where(q.id.ne(exclusion.getId()));
        }

        if (filter.getSearch().isPresent()) {
            query.where(buildZoneSearchPredicate(filter.getSearch().get()));
        }

        if (filter.getAccessRestriction().hasRestriction()) {
            query.where(QueryDslUtils.zoneSecurityExpression(q, filter.getAccessRestriction().getAccount().getId()));
        }

        return Math.toIntExact(query.fetchCount());
    }

    @Override
    @Transactional(readOnly = true)
    public Zone fetchZoneForDeviceComponent(Long id) {
        QZone qZone = QZone.zone;

        Predicate whereClause;
        if (id == null) {
            log.debug("Fetching default zone");
            whereClause = qZone.isDefault.isTrue();
        } else {
            log.debug("Fetching zone with id '{}'", id);
            whereClause = qZone.id.eq(id);
        }

        // `Projections.bean` builds a new `Zone` through its setters for id, uuid and number. The
        // result is a detached bean with every other field at its default. It is null when nothing
        // matches, and `fetchOne` throws if several default zones exist.
        Zone zone = getQuerydsl().createQuery()
                .select(Projections.bean(Zone.class, qZone.id, qZone.uuid, qZone.number))
                .from(qZone)
                .where(whereClause)
                .fetchOne();

        return zone;
    }

    /**
     * ORs the values within each list and ANDs across groups. For example, names ["ab","cd"] with
     * `isDefault` true gives (name ilike '%ab%' OR name ilike '%cd%') AND isDefault = true. A null
     * group is skipped. An empty name, number or description list leaves its builder empty, and
     * `and` ignores an empty builder, so that group adds no restriction.
     */
    private BooleanBuilder createZoneQueryCondition(ZoneListCommand command) {

        QZone q = QZone.zone;

        BooleanBuilder b = new BooleanBuilder();

        if (Objects.nonNull(command.getNames())) {
            BooleanBuilder nameBuilder = new BooleanBuilder();

            command.getNames().stream().map(q.name::containsIgnoreCase)
                    .forEach(nameBuilder::or);

            b.and(nameBuilder);
        }
        if (Objects.nonNull(command.getNumbers())) {
            BooleanBuilder numbersBuilder = new BooleanBuilder();

            command.getNumbers().stream().map(q.number::containsIgnoreCase)
                    .forEach(numbersBuilder::or);

            b.and(numbersBuilder);
        }
        if (Objects.nonNull(command.getDescriptions())) {
            BooleanBuilder descriptionsBuilder = new BooleanBuilder();

            command.getDescriptions().stream().map(q.description::containsIgnoreCase)
                    .forEach(descriptionsBuilder::or);

            b.and(descriptionsBuilder);
        }
        if (Objects.nonNull(command.getIsDefault())) {
            b.and(q.isDefault.eq(command.getIsDefault()));
        }
        if (Objects.nonNull(command.getProxyTypes())) {
            // Each search text is matched as a case-insensitive substring of the enum captions.
            // The collector's supplier always returns this same set, so matches from all texts
            // accumulate in it.
            Set<ProxyType> searchedProxyTypes = Sets.newHashSetWithExpectedSize(ProxyType.values().length);

            for (String searchText : command.getProxyTypes()) {
                Arrays.stream(ProxyType.values())
                        .filter(t -> StringUtils.containsIgnoreCase(t.getCaption(), searchText))
                        .collect(Collectors.toCollection(() -> searchedProxyTypes));
            }

            // When search texts are given but no caption matches, the empty IN lets no zone pass.
            if (!command.getProxyTypes().isEmpty()) {
                b.and(q.proxyType.in(searchedProxyTypes));
            }
        }
        return b;
    }

    /**
     * Unlike the command filter, `contains` here is case-sensitive. The proxy type is matched on
     * its string form, not its caption.
     */
    private Predicate buildZoneSearchPredicate(String v) {
        BooleanBuilder booleanBuilder = new BooleanBuilder();

        if (!StringUtils.isEmpty(v)) {
            booleanBuilder.or(QZone.zone.name.contains(v));
            booleanBuilder.or(QZone.zone.number.contains(v));
            booleanBuilder.or(QZone.zone.description.contains(v));
            booleanBuilder.or(QZone.zone.proxyType.stringValue().contains(v));
        }

        // Returns null when `v` is empty, because nothing was added to the builder.
        return booleanBuilder.getValue();
    }
}
